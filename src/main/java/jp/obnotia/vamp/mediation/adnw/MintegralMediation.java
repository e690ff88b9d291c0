/*
 * Serves rewarded video ads through whichever of two related ad SDK families is on the classpath,
 * reaching every SDK class by reflection so neither is needed at compile time. configure picks the
 * family once and stores the IDs. The first loadAd then gets the SDK object, reports targeting and
 * consent, initializes the SDK, creates the reward video handler and attaches a
 * RewardVideoListener; every loadAd ends by asking the handler to load. isReady and showAd need
 * that handler, so they throw CallBeforeAllocException until loadAd has run. SDK callbacks come
 * back through RewardVideoListener, which turns them into MediationResult notifications on this
 * instance.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import jp.obnotia.vamp.MediationResult;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.util.ErrorDetail;
import jp.obnotia.vamp.util.VampLog;

import org.json.JSONObject;

public class MintegralMediation extends RewardedAd
{
    /**
     * App ID from the ad spec, or a placeholder in test mode; passed together with appKey when the
     * SDK builds its configuration map.
     */
    private String  appId;
    /**
     * Taken from the appId argument of configure, not from the ad spec.
     */
    private String  appKey;
    /**
     * Passed to the handler when it is created; load-success callbacks naming any other unit are
     * ignored.
     */
    private String  unitId;
    /**
     * Null until the first loadAd. Once set, later loadAd calls skip SDK setup, and isReady and
     * showAd check it before use.
     */
    private Object  rewardVideoHandler;
    /**
     * Set by configure: true selects the com.mintegral class names in loadAd and false the
     * com.mobvista ones, so configure must run before loadAd.
     */
    private boolean useMintegralSdk;

    @Override
    final void configure(String appId, JSONObject adSpec)
    {
        // In test mode the ad spec is ignored and fixed placeholder IDs are used, while the app
        // key still comes from the argument.
        if (testMode) {
            this.appId = "YOUR_MINTEGRAL_APP_ID";
            this.unitId = "YOUR_MINTEGRAL_UNIT_ID";
        } else {
            this.appId = adSpec.optString("appId");
            this.unitId = adSpec.optString("unitId");

            if (this.appId != null) this.appId = this.appId.trim();
            if (this.unitId != null) this.unitId = this.unitId.trim();
        }
        this.appKey = appId;
        if (this.appKey != null) this.appKey = this.appKey.trim();

        // When both SDKs are present the Mintegral one is chosen; if only the older one exists
        // this is false and loadAd uses the com.mobvista names.
        this.useMintegralSdk = isMintegralSdkPresent();
    }

    @Override
    final boolean isSdkAvailable()
    {
        // Either SDK family is enough, since loadAd can drive both.
        return isMintegralSdkPresent() || isMobvistaSdkPresent();
    }

    @Override
    final boolean isOsVersionSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    final void prepare()
    {
    }

    @Override
    final boolean loadAd() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        // Each class name is taken from the family chosen in configure; a class that cannot be
        // found throws ClassNotFoundException to the caller.
        Class<?> sdkFactory = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.out.MIntegralSDKFactory"
                : "com.mobvista.msdk.out.MobVistaSDKFactory");
        Class<?> rewardVideoHandlerClass = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.out.MTGRewardVideoHandler"
                : "com.mobvista.msdk.out.MVRewardVideoHandler");
        Class<?> rewardVideoListener = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.out.RewardVideoListener"
                : "com.mobvista.msdk.out.RewardVideoListener");
        Class<?> mobvistaUser = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.MIntegralUser"
                : "com.mobvista.msdk.MobVistaUser");
        Class<?> mobvistaSdk = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.MIntegralSDK"
                : "com.mobvista.msdk.MobVistaSDK");
        Class<?> mobvistaConstants = Class.forName(useMintegralSdk
                ? "com.mintegral.msdk.MIntegralConstans"
                : "com.mobvista.msdk.MobVistaConstans");

        // The static DEBUG flag is written on every load, so a change to debugMode takes effect at
        // the next loadAd.
        mobvistaConstants.getField("DEBUG").setBoolean(null, debugMode);

        int genderType = -1;
        // Only the first load does SDK setup; later calls reuse the existing handler and go
        // straight to load().
        if (this.rewardVideoHandler == null) {
            Object sdk = sdkFactory
                    .getMethod(useMintegralSdk ? "getMIntegralSDK" : "getMobVistaSDK")
                    .invoke(null);
            if (targeting != null) {
                Object tempUser = mobvistaUser.getConstructor().newInstance();
                Class<?> user = Class
                        .forName(useMintegralSdk ? "com.mintegral.msdk.MIntegralUser"
                                : "com.mobvista.msdk.MobVistaUser");
                // MALE maps to 1 and FEMALE to 2; any other gender leaves genderType at -1, so
                // setGender is not called.
                switch (targeting.getGender()) {
                    case MALE:
                        genderType = 1;
                        break;
                    case FEMALE:
                        genderType = 2;
                        break;
                    default:
                        break;
                }
                if (genderType != -1)
                    user.getMethod("setGender", int.class).invoke(tempUser, genderType);
                if (targeting.getBirthday() != null) {
                    Calendar birthday = Calendar.getInstance();
                    birthday.setTime(targeting.getBirthday());
                    Calendar today = Calendar.getInstance();
                    // Age in whole years. For a birthday on July 19 1990 and today being May 30
                    // 2020, the result is 30 - 1 = 29.
                    int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                    if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                            || today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))
                        age--;
                    user.getMethod("setAge", int.class).invoke(tempUser, age);
                }
                // The user object is reported whenever targeting exists, even if neither gender
                // nor birthday was set on it.
                mobvistaSdk.getMethod("reportUser", mobvistaUser).invoke(sdk, tempUser);
            }

            // Consent reporting is best effort: any reflection failure is logged as a warning and
            // setup continues.
            try {
                // Nothing is sent while consent is UNKNOWN. ACCEPTED sends the IS_SWITCH_ON
                // constant, and any other known status sends IS_SWITCH_OFF, both under
                // AUTHORITY_ALL_INFO.
                if (VAMPPrivacySettings.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
                    Method privateInfoType = mobvistaSdk
                            .getMethod("setUserPrivateInfoType", Context.class, String.class, int.class);

                    String privateInfo = (String) mobvistaConstants.getField("AUTHORITY_ALL_INFO").get(null);

                    String consent = VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED ?
                            "IS_SWITCH_ON" : "IS_SWITCH_OFF";
                    // The field is static, so the object passed to getInt is ignored.
                    int privateInfoVal = mobvistaConstants.getField(consent).getInt(consent);
                    privateInfoType.invoke(sdk, activity, privateInfo, privateInfoVal);
                }
            } catch (Exception e) {
                VampLog.warn(formatLog(e.getMessage(), (Object[]) null));
            }

            // The SDK builds the configuration map from appId and appKey, and the map is passed
            // straight to init along with the activity.
            Map<String, String> map = (Map<String, String>) sdk.getClass()
                    .getMethod(useMintegralSdk ? "getMTGConfigurationMap" : "getMVConfigurationMap", String.class, String.class)
                    .invoke(sdk, this.appId, this.appKey);
            sdk.getClass().getMethod("init", Map.class, Context.class).invoke(sdk, map, activity);
            // The handler is bound to the activity and unitId when it is created, and it is not
            // rebuilt on later loads.
            this.rewardVideoHandler = rewardVideoHandlerClass
                    .getConstructor(Activity.class, String.class)
                    .newInstance(activity, this.unitId);

            // The listener is registered a single time, right after the handler is created.
            Object proxyObj = createProxy(rewardVideoListener, new RewardVideoListener());
            rewardVideoHandlerClass
                    .getMethod("setRewardVideoListener", rewardVideoListener)
                    .invoke(this.rewardVideoHandler, proxyObj);
        }
        // Returns true as soon as the load request is issued; the outcome arrives later through
        // RewardVideoListener.
        rewardVideoHandlerClass.getMethod("load").invoke(this.rewardVideoHandler);
        return true;
    }

    @Override
    final boolean isReady()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            CallBeforeAllocException
    {
        // No handler exists before the first loadAd, so asking for readiness then is an error.
        if (this.rewardVideoHandler == null)
            throw new RewardedAd.CallBeforeAllocException();

        return (Boolean) rewardVideoHandler.getClass()
                .getMethod("isReady")
                .invoke(rewardVideoHandler);
    }

    @Override
    final void showAd()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException,
            CallBeforeAllocException
    {
        if (this.rewardVideoHandler == null) throw new CallBeforeAllocException();

        // Both string arguments of show are passed empty.
        this.rewardVideoHandler.getClass().getMethod("show", String.class, String.class).invoke(rewardVideoHandler, "", "");
    }

    @Override
    final void release()
    {
    }

    @Override
    public final String getAdNetworkName()
    {
        return "Mintegral";
    }

    @Override
    public final boolean usesStaticListener()
    {
        return false;
    }

    /**
     * All six classes used by loadAd must load for this to return true; a single missing class
     * makes it false.
     */
    private static boolean isMintegralSdkPresent()
    {
        try {
            Class.forName("com.mintegral.msdk.out.MIntegralSDKFactory");
            Class.forName("com.mintegral.msdk.MIntegralSDK");
            Class.forName("com.mintegral.msdk.out.MTGRewardVideoHandler");
            Class.forName("com.mintegral.msdk.out.RewardVideoListener");
            Class.forName("com.mintegral.msdk.MIntegralUser");
            Class.forName("com.mintegral.msdk.MIntegralConstans");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Same check as above for the com.mobvista class names.
     */
    private static boolean isMobvistaSdkPresent() {
        try {
            Class.forName("com.mobvista.msdk.out.MobVistaSDKFactory");
            Class.forName("com.mobvista.msdk.MobVistaSDK");
            Class.forName("com.mobvista.msdk.out.MVRewardVideoHandler");
            Class.forName("com.mobvista.msdk.out.RewardVideoListener");
            Class.forName("com.mobvista.msdk.MobVistaUser");
            Class.forName("com.mobvista.msdk.MobVistaConstans");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Serves as the InvocationHandler given to createProxy for the SDK's listener interface, so
     * each listener method the SDK calls arrives in invoke with its arguments.
     */
    class RewardVideoListener implements InvocationHandler
    {
        private MintegralMediation mediation = MintegralMediation.this;

        @Override
        public Object invoke(Object rewardVideoListener, Method method, Object[] objects)
        {
            String methodName = method.getName();
            VampLog.debug(mediation.formatLog(String.format("%s called", methodName), objects));
            // The method name is first mapped to a small code, and that code then picks the
            // action; unknown names get -1, match no case below and return null.
            byte callback;
            switch (methodName) {
                case "onVideoLoadSuccess":
                    callback = 0;
                    break;
                case "onVideoLoadFail":
                    callback = 1;
                    break;
                case "onAdShow":
                    callback = 2;
                    break;
                case "onShowFail":
                    callback = 3;
                    break;
                case "onAdClose":
                    callback = 4;
                    break;
                case "onVideoAdClicked":
                    callback = 5;
                    break;
                default:
                    callback = -1;
                    break;
            }

            switch (callback) {
                case 0:
                    // A load success that names a different unit ID is ignored; objects[0] is
                    // expected to be a String.
                    if (!((String) objects[0]).equals(mediation.unitId))
                        return null;
                    mediation.notifyResult(new MediationResult(128, "Mintegral"));
                    break;

                case 1:
                    // The SDK's failure message becomes the error detail; load failures are not
                    // filtered by unit.
                    String errorMsg = (String) objects[0];
                    mediation.notifyResult(new MediationResult(
                            256,
                            "Mintegral",
                            VAMPError.ADNETWORK_ERROR, new ErrorDetail().append(errorMsg))
                    );
                    break;

                case 2:
                    mediation.notifyResult(new MediationResult(64, "Mintegral"));
                    break;

                case 3:
                    errorMsg = (String) objects[0];
                    mediation.notifyResult(new MediationResult(
                            16,
                            "Mintegral",
                            VAMPError.ADNETWORK_ERROR, new ErrorDetail().append(errorMsg))
                    );

                    break;

                case 4:
                    ErrorDetail errorDetail = new ErrorDetail();
                    // objects[0] is unboxed as the reward flag. When it is true, objects[1] is
                    // read as the reward type and objects[2] as a Float amount; for type coin and
                    // amount 10 the detail holds type:coin and amount:10.0.
                    boolean reward = (boolean) objects[0];
                    if (reward) {
                        String resultType = (String) objects[1];
                        float amount = (float) objects[2];
                        errorDetail.append("type:" + resultType);
                        errorDetail.append("amount:" + String.valueOf(amount));
                        mediation.notifyResult(new MediationResult(
                                12,
                                "Mintegral", errorDetail)
                        );
                    } else {
                        // Closing without a reward reports USER_CANCEL.
                        mediation.notifyResult(new MediationResult(
                                24,
                                "Mintegral",
                                VAMPError.USER_CANCEL)
                        );
                    }
                    break;

                case 5:
                    // Clicks are only logged; no result is sent.
                    VampLog.debug("onVideoAdClicked called.");
                    break;

            }
            return null;
        }
    }
}
