/*
 * Plays the mediation core for the MoPub and Mintegral rewarded-ad adapters. core() gives an
 * adapter an activity and a resultListener that appends each result's toString(), and the tests
 * compare the whole list after driving configure, prepare, loadAd, showAd and release. The stub
 * SDKs keep static or singleton state that every test shares. For that reason MoPub's initialized
 * flag and Mintegral's privacy map are reset before each test, and the global consent status is
 * reset after each one. SDK callbacks are fired by hand through the listener each adapter
 * registers, read with StandIns.get.
 */
package jp.obnotia.vamp.mediation.adnw;

import static org.cocos2dx.cpp.StandIns.get;
import static org.cocos2dx.cpp.StandIns.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPPrivacySettings.ConsentStatus;
import jp.obnotia.vamp.VAMPTargeting;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapters' lifecycles, with the test playing the mediation core and hearing every result. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private final List<String> results = new ArrayList<>();
    /**
     * The one shared SDK instance from the factory, the same object the adapters use, so its state
     * can be inspected after a load.
     */
    private final MIntegralSDK mintegralSdk = MIntegralSDKFactory.getMIntegralSDK();

    /**
     * Without this reset, a MoPub initialization or privacy values written in one test would still
     * be present in the next.
     */
    @Before
    public void freshSdks() throws Exception {
        set(MoPub.class, "sdkInitialized", false);
        ((Map<?, ?>) get(mintegralSdk, "privateInfo")).clear();
    }

    @After
    public void resetConsent() {
        VAMPPrivacySettings.setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /**
     * testMode is set ahead of configure, and configure receives the key plus JSON holding the app
     * and unit ids.
     */
    private MintegralMediation mintegral(boolean testMode) throws Exception {
        MintegralMediation mintegral = core(new MintegralMediation());
        mintegral.testMode = testMode;
        mintegral.configure("key", new JSONObject("{\"appId\": \"app\", \"unitId\": \"unit\"}"));
        return mintegral;
    }

    /**
     * Sets the two fields the core would set. It returns the same adapter typed as its subclass so
     * calls can be chained.
     */
    private <T extends RewardedAd> T core(T ad) {
        ad.activity = Robolectric.setupActivity(AppActivity.class);
        ad.resultListener = result -> results.add(result.toString());
        return ad;
    }

    @Test
    public void moPubLifecycle() throws Exception {
        MoPubMediation mopub = core(new MoPubMediation());
        // debugMode also opens the com.mopub java.util.logging logger to Level.ALL, as the later
        // assertion checks.
        mopub.debugMode = true;
        mopub.configure(" unit-1 ", null);
        assertTrue(mopub.isSdkAvailable());
        assertTrue(mopub.isOsVersionSupported());
        mopub.prepare();
        assertTrue(mopub.loadAd());
        assertTrue(mopub.isReady());
        mopub.showAd();
        // A shown ad is used up: isReady turns false until another load.
        assertFalse(mopub.isReady());
        mopub.release();
        assertEquals("[128 MoPub, 128 MoPub, 64 MoPub, 4 MoPub [isSuccessful:true], 8 MoPub]", results.toString());
        assertEquals(Level.ALL, Logger.getLogger("com.mopub").getLevel());
        // release clears the listener that the adapter registered with MoPubRewardedVideos.
        assertNull(get(MoPubRewardedVideos.class, "listener"));
    }

    @Test
    public void moPubFailuresOtherAdUnitsAndUnearnedRewards() throws Exception {
        MoPubMediation mopub = core(new MoPubMediation());
        // A blank ad unit id fails the load with NO_ADSTOCK and "No ads found." instead of
        // throwing.
        mopub.configure(" ", null);
        mopub.loadAd();
        mopub.configure("unit-1", null);
        // Showing with nothing loaded reports ADNETWORK_ERROR with "Video playback error.".
        mopub.showAd();
        // The listener the adapter registered is fetched so SDK events can be fed in by hand.
        MoPubRewardedVideoListener sdk = (MoPubRewardedVideoListener) get(MoPubRewardedVideos.class, "listener");
        sdk.onRewardedVideoLoadFailure("unit-1", "Network failure.");
        // An event for another ad unit is ignored and adds no entry. An unearned reward for this
        // unit is reported as USER_CANCEL with isSuccessful:false.
        sdk.onRewardedVideoStarted("unit-2");
        sdk.onRewardedVideoCompleted(Collections.singleton("unit-1"), new MoPubReward(false));
        assertEquals("[256 MoPub NO_ADSTOCK [MoPubErrorCode:No ads found.],"
                + " 16 MoPub ADNETWORK_ERROR [MoPubErrorCode:Video playback error.],"
                + " 256 MoPub ADNETWORK_ERROR [MoPubErrorCode:Network failure.],"
                + " 16 MoPub USER_CANCEL [isSuccessful:false]]", results.toString());
    }

    @Test
    public void mintegralLifecycle() throws Exception {
        MintegralMediation mintegral = core(new MintegralMediation());
        // Surrounding spaces are trimmed from every id: the SDK ends up configured with appId
        // "app" and appKey "key", and the handler with unit "unit".
        mintegral.configure(" key ", new JSONObject("{\"appId\": \" app \", \"unitId\": \" unit \"}"));
        assertTrue(mintegral.isSdkAvailable());
        assertTrue(mintegral.isOsVersionSupported());
        mintegral.prepare();
        assertTrue(mintegral.loadAd());
        assertTrue(mintegral.isReady());
        // The stub handler closes with a reward only when rewardName is set, so the reward is
        // written into it by reflection before the show.
        Object handler = get(mintegral, "rewardVideoHandler");
        set(handler, "rewardName", "coin");
        set(handler, "rewardAmount", 10f);
        mintegral.showAd();
        assertFalse(mintegral.isReady());
        // A second show with nothing loaded gets the handler's onShowFail, which is reported as
        // ADNETWORK_ERROR "No ad is loaded.".
        mintegral.showAd();
        mintegral.release();
        assertEquals("[128 Mintegral, 64 Mintegral, 12 Mintegral [type:coin, amount:10.0],"
                + " 16 Mintegral ADNETWORK_ERROR [No ad is loaded.]]", results.toString());
        Map<?, ?> configuration = (Map<?, ?>) get(mintegralSdk, "configuration");
        assertEquals("app key", configuration.get("appId") + " " + configuration.get("appKey"));
        assertEquals("unit", get(handler, "unitId"));
    }

    @Test
    public void mintegralNeedsALoadBeforeIsReadyAndShow() throws Exception {
        // Only configured, never loaded: both isReady and showAd must throw
        // CallBeforeAllocException.
        MintegralMediation mintegral = mintegral(false);
        try {
            mintegral.isReady();
            fail();
        } catch (RewardedAd.CallBeforeAllocException expected) {
        }
        try {
            mintegral.showAd();
            fail();
        } catch (RewardedAd.CallBeforeAllocException expected) {
        }
    }

    @Test
    public void mintegralSendsTargetingAndConsentOnTheFirstLoadOnly() throws Exception {
        Calendar twentyYearsAgo = Calendar.getInstance();
        twentyYearsAgo.add(Calendar.YEAR, -20);
        MintegralMediation mintegral = mintegral(false);
        mintegral.debugMode = true;
        // The birthday is twenty years before today, so the reported age is 20, and MALE is
        // reported as gender 1.
        mintegral.targeting = new VAMPTargeting().setGender(VAMPTargeting.Gender.MALE).setBirthday(twentyYearsAgo.getTime());
        VAMPPrivacySettings.setConsentStatus(ConsentStatus.ACCEPTED);
        mintegral.loadAd();
        // debugMode sets the static MIntegralConstans.DEBUG flag, which freshSdks does not reset.
        assertTrue(MIntegralConstans.DEBUG);
        Map<?, ?> privateInfo = (Map<?, ?>) get(mintegralSdk, "privateInfo");
        assertEquals("1 20 " + MIntegralConstans.IS_SWITCH_ON, get(get(mintegralSdk, "user"), "gender") + " "
                + get(get(mintegralSdk, "user"), "age") + " " + privateInfo.get(MIntegralConstans.AUTHORITY_ALL_INFO));

        // The same adapter's second load changes nothing: gender stays 1 and the consent switch
        // stays on despite DENIED.
        mintegral.targeting.setGender(VAMPTargeting.Gender.FEMALE);
        VAMPPrivacySettings.setConsentStatus(ConsentStatus.DENIED);
        mintegral.loadAd();
        assertEquals(1, get(get(mintegralSdk, "user"), "gender"));
        assertEquals(MIntegralConstans.IS_SWITCH_ON, privateInfo.get(MIntegralConstans.AUTHORITY_ALL_INFO));

        // A new adapter's first load does send DENIED, as IS_SWITCH_OFF.
        mintegral(false).loadAd();
        assertEquals(MIntegralConstans.IS_SWITCH_OFF, privateInfo.get(MIntegralConstans.AUTHORITY_ALL_INFO));

        privateInfo.clear();
        VAMPPrivacySettings.setConsentStatus(ConsentStatus.UNKNOWN);
        // With consent UNKNOWN, no privacy value is written at all.
        mintegral(false).loadAd();
        assertTrue(privateInfo.isEmpty());
    }

    @Test
    public void mintegralTestModeIdsAndAnUnrewardedClose() throws Exception {
        // In test mode the configured ids are replaced with the YOUR_MINTEGRAL_ placeholder ids.
        // Because no reward name is set, the close is reported as USER_CANCEL.
        MintegralMediation mintegral = mintegral(true);
        mintegral.loadAd();
        mintegral.showAd();
        assertEquals("[128 Mintegral, 64 Mintegral, 24 Mintegral USER_CANCEL]", results.toString());
        assertEquals("YOUR_MINTEGRAL_APP_ID", ((Map<?, ?>) get(mintegralSdk, "configuration")).get("appId"));
        assertEquals("YOUR_MINTEGRAL_UNIT_ID", get(get(mintegral, "rewardVideoHandler"), "unitId"));
    }
}
