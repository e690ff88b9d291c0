/*
 * Serves rewarded video ads through the MoPub SDK, reached entirely by reflection. The SDK is
 * initialized in prepare or on demand in loadAd. When initialization has to start there, the load
 * waits for MoPubInitializationListener's onInitializationFinished; otherwise loadRewardedVideo
 * runs at once. The rewarded-video listener is registered on a static SDK class, so
 * loadRewardedVideo and showAd each register a fresh MoPubRewardedVideoListener, and release
 * clears it. That listener filters callbacks by adUnitId and turns them into MediationResult
 * notifications.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jp.obnotia.vamp.MediationResult;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.util.ErrorDetail;
import jp.obnotia.vamp.util.VampLog;

import org.json.JSONObject;

public class MoPubMediation extends RewardedAd
{
    /**
     * The trimmed SDK key is used as the ad unit ID. It configures SDK initialization and
     * identifies the unit for loading, showing, readiness checks and callback filtering.
     */
    private String adUnitId;

    @Override
    final void configure(String sdkKey, JSONObject adSpec)
    {
        // Test mode uses a placeholder unit and ignores the key.
        if (testMode) {
            adUnitId = "YOUR_MOPUB_AD_UNIT_ID";
            return;
        }

        adUnitId = sdkKey;
        if (adUnitId != null) adUnitId = adUnitId.trim();
    }

    @Override
    final boolean isSdkAvailable()
    {
        // Every class the reflective calls below look up must load; any missing one makes this
        // false.
        try {
            Class.forName("com.mopub.common.MoPub");
            Class.forName("com.mopub.common.SdkConfiguration");
            Class.forName("com.mopub.common.SdkConfiguration$Builder");
            Class.forName("com.mopub.common.SdkInitializationListener");
            Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
            Class.forName("com.mopub.mobileads.MoPubRewardedVideoListener");
            Class.forName("com.mopub.common.MoPubReward");
            Class.forName("com.mopub.common.logging.MoPubLog");
            Class.forName("com.mopub.common.MediationSettings");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    final boolean isOsVersionSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    final void prepare()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        // Starting initialization here means a later loadAd can find the SDK already initialized
        // and load at once.
        initializeSdk();
    }

    @Override
    final boolean loadAd()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        // If initialization only started now, the load is left to MoPubInitializationListener,
        // which calls loadRewardedVideo when initialization finishes.
        boolean initializing = initializeSdk();
        if (!initializing) loadRewardedVideo();
        // Returns true in both cases; the load outcome arrives later through the rewarded-video
        // listener.
        return true;
    }

    @Override
    final boolean isReady()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException
    {
        Class<?> moPub = Class.forName("com.mopub.common.MoPub");
        Class<?> rewardedVideos = Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
        // hasRewardedVideo is only asked once isSdkInitialized returns true, because the && stops
        // at a false first operand.
        boolean isInit = (Boolean) moPub.getMethod("isSdkInitialized")
                .invoke(null);
        return isInit && (Boolean) rewardedVideos.getMethod("hasRewardedVideo", String.class)
                .invoke(null, adUnitId);
    }

    @Override
    final void showAd()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException
    {
        Class<?> rewardedVideos = Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
        Class<?> listener = Class.forName("com.mopub.mobileads.MoPubRewardedVideoListener");
        // The listener is registered again right before showing, because it is held statically and
        // release may have cleared it to null.
        Object mopubListener = createProxy(listener, new MoPubRewardedVideoListener());
        rewardedVideos.getMethod("setRewardedVideoListener", listener)
                .invoke(null, mopubListener);
        rewardedVideos.getMethod("showRewardedVideo", String.class)
                .invoke(null, adUnitId);
    }

    @Override
    final void release()
    {
        try {
            Class<?> moPub = Class.forName("com.mopub.common.MoPub");
            Class<?> rewardedVideos = Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
            boolean initialized = (Boolean) moPub.getMethod("isSdkInitialized")
                    .invoke(null);
            // The static listener is cleared only when the SDK reports it is initialized; any
            // failure here is logged, never thrown.
            if (initialized) {
                rewardedVideos.getMethod("setRewardedVideoListener",
                        Class.forName("com.mopub.mobileads.MoPubRewardedVideoListener"))
                        .invoke(null, (Object) null);
            }
        } catch (Exception e) {
            VampLog.warn(formatLog(e.getMessage(), (Object[]) null));
        }
    }

    @Override
    public final String getAdNetworkName()
    {
        return "MoPub";
    }

    @Override
    public final boolean usesStaticListener()
    {
        // True because the rewarded-video listener is set on the static MoPubRewardedVideos class
        // rather than on a per-instance object.
        return true;
    }

    /**
     * Handles SdkInitializationListener calls; only onInitializationFinished acts, and it starts
     * the load that loadAd deferred.
     */
    class MoPubInitializationListener implements InvocationHandler
    {
        private MoPubMediation mediation = MoPubMediation.this;

        @Override
        public Object invoke(Object object, Method method, Object[] objects)
        {
            String methodName = method.getName();
            VampLog.debug(mediation.formatLog(String.format("%s called", methodName), objects));
            switch (methodName) {
                case "onInitializationFinished":
                    mediation.loadRewardedVideo();
                    break;
                default:
                    break;

            }
            return null;
        }
    }

    /**
     * Dispatches rewarded-video listener calls by method name. Each handled callback ignores
     * events for other ad units and logs a warning when the first argument has an unexpected type.
     */
    class MoPubRewardedVideoListener implements InvocationHandler
    {
        private MoPubMediation mediation = MoPubMediation.this;

        @Override
        public Object invoke(Object o, Method method, Object[] objects)
        {
            String methodName = method.getName();
            VampLog.debug(mediation.formatLog(String.format("%s called", methodName), objects));
            byte callback;
            // Clicks map to 4, but no case below handles 4, so like unknown names they only get
            // the debug log.
            switch (methodName) {
                case "onRewardedVideoLoadSuccess":
                    callback = 0; break;
                case "onRewardedVideoLoadFailure":
                    callback = 1; break;
                case "onRewardedVideoStarted":
                    callback = 2; break;
                case "onRewardedVideoPlaybackError":
                    callback = 3; break;
                case "onRewardedVideoClicked":
                    callback = 4; break;
                case "onRewardedVideoClosed":
                    callback = 5; break;
                case "onRewardedVideoCompleted":
                    callback = 6; break;
                default:
                    callback = -1; break;
            }

            switch (callback) {
                case 0:
                    if (objects[0] instanceof String) {
                        if (!((String) objects[0]).equals(mediation.adUnitId)) return null;

                        mediation.notifyResult(new MediationResult(128, "MoPub"));
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                case 1:
                    if (objects[0] instanceof String) {
                        String adUnitId = (String) objects[0];
                        // objects[1] is the SDK's error, used only through its string form.
                        String errorCode = objects[1].toString();
                        if (!adUnitId.equals(mediation.adUnitId)) return null;

                        // Only an error whose text is exactly "No ads found." becomes NO_ADSTOCK;
                        // every other error is ADNETWORK_ERROR.
                        VAMPError error = errorCode.equals("No ads found.")
                                ? VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;
                        mediation.notifyResult(new MediationResult(
                                256,
                                "MoPub",
                                error, new ErrorDetail().append("MoPubErrorCode:" + errorCode.toString()))
                        );
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                case 2:
                    if (objects[0] instanceof String) {
                        if (!((String) objects[0]).equals(mediation.adUnitId)) return null;

                        mediation.notifyResult(new MediationResult(64, "MoPub"));
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                case 3:
                    if (objects[0] instanceof String) {
                        String adUnitId = (String) objects[0];
                        Object error = objects[1];
                        if (!adUnitId.equals(mediation.adUnitId)) return null;

                        mediation.notifyResult(new MediationResult(
                                16,
                                "MoPub",
                                VAMPError.ADNETWORK_ERROR, new ErrorDetail().append("MoPubErrorCode:" + error.toString()))
                        );
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                case 5:
                    if (objects[0] instanceof String) {
                        if (!((String) objects[0]).equals(mediation.adUnitId)) return null;

                        mediation.notifyResult(new MediationResult(8, "MoPub"));
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                case 6:
                    // Completion carries a Set of unit IDs rather than a single one, so this unit
                    // is found by a membership test.
                    if (objects[0] instanceof Set) {
                        Set adUnitIds = (Set) objects[0];
                        Object reward = objects[1];
                        if (!adUnitIds.contains(mediation.adUnitId)) return null;

                        ErrorDetail errorDetail = new ErrorDetail();
                        boolean result;
                        // isSuccessful is read by reflection; if that fails, the warning is logged
                        // and no result is sent.
                        try {
                            Class<?> mopubReward = Class.forName("com.mopub.common.MoPubReward");
                            result = (boolean) mopubReward.getMethod("isSuccessful").invoke(reward);
                            errorDetail.append("isSuccessful:" + result);
                        } catch (Exception e) {
                            VampLog.warn(e.getMessage());
                            return null;
                        }
                        // A successful reward reports a plain result with the detail, and an
                        // unsuccessful one reports USER_CANCEL with the same detail.
                        if (result) {
                            mediation.notifyResult(new MediationResult(
                                    4,
                                    "MoPub", errorDetail)
                            );
                        } else {
                            mediation.notifyResult(new MediationResult(
                                    16,
                                    "MoPub",
                                    VAMPError.USER_CANCEL, errorDetail)
                            );
                        }
                    } else {
                        VampLog.warn(mediation.formatLog(methodName, objects));
                    }
                    break;

                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Registers a new listener and then requests a load for adUnitId; errors are logged rather
     * than thrown, and this also runs from the initialization callback.
     */
    private void loadRewardedVideo()
    {
        try {
            Class<?> rewardedVideos = Class.forName("com.mopub.mobileads.MoPubRewardedVideos");
            Class<?> listener = Class.forName("com.mopub.mobileads.MoPubRewardedVideoListener");
            Class<?> settings = Class.forName("com.mopub.common.MediationSettings");
            Object mopubListener = createProxy(listener, new MoPubRewardedVideoListener());
            rewardedVideos.getMethod("setRewardedVideoListener", listener)
                    .invoke(null, mopubListener);

            // loadRewardedVideo takes a MediationSettings array as its second parameter. The empty
            // array serves both to look the method up by its array type and to pass no settings.
            Object medSettings = Array.newInstance(settings, 0);
            rewardedVideos.getMethod("loadRewardedVideo", String.class, medSettings.getClass())
                    .invoke(null, adUnitId, medSettings);
        } catch (Exception e) {
            VampLog.warn(formatLog(e.getMessage(), (Object[]) null));
        }
    }

    // Returns true when SDK initialization was started, false when it was already initialized.
    private boolean initializeSdk()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        Class<?> mopub = Class.forName("com.mopub.common.MoPub");
        Class<?> config = Class.forName("com.mopub.common.SdkConfiguration");
        Class<?> configBuilder = Class.forName("com.mopub.common.SdkConfiguration$Builder");
        Class<?> listener = Class.forName("com.mopub.common.SdkInitializationListener");
        Class<?> log = Class.forName("com.mopub.common.logging.MoPubLog");
        Method isSdkInitialized = mopub.getMethod("isSdkInitialized");

        // The MoPub logger level follows debugMode on every call: ALL when debugging, OFF
        // otherwise.
        String loggerName = (String) log.getField("LOGGER_NAMESPACE").get(null);
        Logger logger = LogManager.getLogManager().getLogger(loggerName);
        logger.setLevel(debugMode ? Level.ALL : Level.OFF);

        // Initialization starts only when the SDK is not yet initialized. The builder gets
        // adUnitId, and the proxied MoPubInitializationListener triggers the deferred load when
        // initialization finishes.
        if (!(boolean) isSdkInitialized.invoke(null)) {
            Object builder = configBuilder.getConstructor(String.class).newInstance(adUnitId);
            Object sdkConfig = configBuilder.getMethod("build").invoke(builder);
            Object mopubListener = createProxy(listener, new MoPubInitializationListener());
            mopub.getMethod("initializeSdk", Context.class, config, listener)
                    .invoke(null, activity, sdkConfig, mopubListener);
            return true;
        }

        return false;
    }
}
