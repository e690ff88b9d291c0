/*
 * Drives the ADGNICocos2dx ad bridge the way the game's native code would, inside a Robolectric
 * AppActivity. The Game subclass overrides receiveAdMessage to record each event as "message
 * locationId", so each test compares the whole ordered list of events. Banner views are found by
 * position: the bridge's layout is the last child of the content view, and the ADG view is that
 * layout's first child. Private SDK state, such as started flags and listeners, is read through
 * StandIns.get. Some tests call listener methods directly in place of the ad network.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import static org.cocos2dx.cpp.StandIns.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The bridge's jobs, called as the game's native code calls them, with the game hearing the events. */
@RunWith(RobolectricTestRunner.class)
public class ADGNICocos2dxTest {

    /**
     * Records every event the bridge would send to native code, in arrival order. For example,
     * loading location 10001 adds "ADGReceiveAd 10001".
     */
    static class Game extends ADGNICocos2dx {
        final List<String> messages = new ArrayList<>();

        @Override
        public void receiveAdMessage(String message, String locationId) {
            messages.add(message + " " + locationId);
        }
    }

    private AppActivity activity;
    private Game game;

    /**
     * Each test gets a new activity and a new Game, so recorded messages never carry over between
     * tests.
     */
    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
        game = new Game();
    }

    /**
     * Relies on the most recently added content child being the bridge's layout. This only holds
     * after startADG has added it; in frameSizeAndScale each new bridge adds a new layout, so this
     * always picks the latest one.
     */
    private RelativeLayout adLayout() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private ADG banner() {
        return (ADG) adLayout().getChildAt(0);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the view reports its own preferred size, for
     * example "300x250" for a RECT banner at scale 1.0.
     */
    private static String size(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void bannerIsLaidOverTheGameAndReportsItsEvents() {
        // The horizontal word CENTER and the vertical word BOTTOM are combined into a single
        // gravity on the layout, and RECT at scale 1.0 measures 300x250.
        game.setParamsADG("10001", "RECT", "CENTER", "BOTTOM", 0, 0, 1.0);
        game.startADG();
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, adLayout().getGravity());
        assertEquals("300x250", size(banner()));

        // Loading reports ADGReceiveAd and a click reports ADGOpenUrl, each tagged with the
        // location id that setParamsADG gave.
        game.loadADG();
        banner().performClick();
        assertEquals(Arrays.asList("ADGReceiveAd 10001", "ADGOpenUrl 10001"), game.messages);
    }

    @Test
    public void bannerControls() throws Exception {
        game.setParamsADG("10001", "SP", "LEFT", "TOP", 0, 0, 1.0);
        game.startADG();
        ADG ad = banner();
        // The expected list holds two receipts: one from this load and one after resumeADG.
        // pauseADG only clears the ad's private started flag and adds no message.
        game.loadADG();
        game.pauseADG();
        assertEquals(false, get(ad, "started"));
        game.resumeADG();
        assertEquals(true, get(ad, "started"));
        assertEquals(Arrays.asList("ADGReceiveAd 10001", "ADGReceiveAd 10001"), game.messages);

        game.hideADG();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        game.showADG();
        assertEquals(View.VISIBLE, ad.getVisibility());

        // changeLocationADG replaces the layout's gravity. Margins, by contrast, land on the ADG
        // view's own RelativeLayout params.
        game.changeLocationADG("RIGHT", "BOTTOM");
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, adLayout().getGravity());
        game.changeMarginADG(1, 2, 3, 4);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals("1 2 3 4", params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " " + params.bottomMargin);
        // SP is 320x50 at scale 1.0, so a scale of 2 doubles both sides to 640x100.
        game.setScaleADG(2f);
        assertEquals("640x100", size(ad));

        // After finishADG the view is hidden and stopped, and a click no longer reports anything:
        // the message count stays at the two receipts from earlier.
        game.finishADG();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(false, get(ad, "started"));
        ad.performClick();
        assertEquals(2, game.messages.size());
    }

    @Test
    public void interstitialShowsOnceLoadedAndReportsItsClose() {
        // The whole interstitial round trip. A show before any load reports onCloseInterstitial,
        // which is why that message comes first. The load then reports ADGReceiveAd, the second
        // show opens a dialog, and dismissing it reports ADGCloseInterstitial.
        game.setParamsInterADG("20002", 1, 1, 80, true, true);
        game.readyInterADG();
        game.showInterADG();
        game.loadInterADG();
        game.setFullScreenInterADG(true);
        game.showInterADG();
        // The dialog that the second show opened is taken as the latest dialog Robolectric
        // recorded.
        Dialog placeholder = ShadowDialog.getLatestDialog();
        assertTrue(placeholder.isShowing());
        game.dismissInterADG();
        assertFalse(placeholder.isShowing());
        assertEquals(Arrays.asList("onCloseInterstitial 20002", "ADGReceiveAd 20002", "ADGCloseInterstitial 20002"),
                game.messages);
    }

    /**
     * The screen is 360x640 dp at xxhdpi, which is 1080x1920 pixels. The bridge must report 360
     * and 640, not pixels, and it reports 0 until readyInterADG has run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenSizeIsInDp() {
        // Built with the static factory rather than Game, so none of its events are recorded.
        ADGNICocos2dx ag = ADGNICocos2dx.initInterADG("20002", 0, 0, 0, false, false);
        assertEquals(0f, ag.getNativeWidthADG(), 0f);
        ag.readyInterADG();
        assertEquals(360f, ag.getNativeWidthADG(), 0f);
        assertEquals(640f, ag.getNativeHeightADG(), 0f);
    }

    @Test
    public void geolocationSettingIsHandedOn() throws Exception {
        // The flag is handed straight to ADGSettings' private static field, which StandIns.get
        // reads by passing the class.
        ADGNICocos2dx.setGeolocationEnabled(true);
        assertEquals(true, get(ADGSettings.class, "geolocationEnabled"));
        ADGNICocos2dx.setGeolocationEnabled(false);
        assertEquals(false, get(ADGSettings.class, "geolocationEnabled"));
    }

    /**
     * Words the bridge does not know fall back to LEFT or TOP. For example, vertical CENTER gives
     * RIGHT|TOP, and MIDDLE, MIDDLE gives LEFT|TOP, while horizontal CENTER is understood.
     */
    @Test
    public void gravityWords() {
        ADGNICocos2dx ag = ADGNICocos2dx.initADG("10001", "SP", "LEFT", "TOP", 0, 0, 1.0);
        ag.startADG();
        String[][] words = {{"LEFT", "TOP"}, {"CENTER", "BOTTOM"}, {"RIGHT", "CENTER"}, {"MIDDLE", "MIDDLE"}};
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.CENTER | Gravity.BOTTOM, Gravity.RIGHT | Gravity.TOP,
                Gravity.LEFT | Gravity.TOP};
        for (int i = 0; i < words.length; i++) {
            ag.changeLocationADG(words[i][0], words[i][1]);
            assertEquals(words[i][0] + " " + words[i][1], gravities[i], adLayout().getGravity());
        }
    }

    @Test
    public void frameSizeAndScale() {
        // Each row is size, width, height, scale and expected size. LARGE gives 320x100. FREE uses
        // the given 200x60 only when both sides are set; with width 0 it falls back to 320x50. A
        // scale of 1.005 still measures 320x50, and 1.5 gives 480x75.
        String[][] cases = {
                {"LARGE", "0", "0", "1.0", "320x100"},
                {"FREE", "200", "60", "1.0", "200x60"},
                {"FREE", "0", "60", "1.0", "320x50"},
                {"SP", "0", "0", "1.005", "320x50"},
                {"SP", "0", "0", "1.5", "480x75"},
        };
        for (String[] c : cases) {
            ADGNICocos2dx ag = ADGNICocos2dx.initADG("10001", c[0], "LEFT", "TOP",
                    Integer.parseInt(c[1]), Integer.parseInt(c[2]), Double.parseDouble(c[3]));
            ag.startADG();
            assertEquals(Arrays.toString(c), c[4], size(banner()));
            // No native method is registered here: the event is logged and dropped.
            ag.loadADG();
        }
    }

    @Test
    public void marginsChangedBeforeStartAreNotKept() {
        game.setParamsADG("10001", "SP", "LEFT", "TOP", 0, 0, 1.0);
        game.readyInterADG();
        game.changeMarginADG(5, 5, 5, 5);
        game.startADG();
        assertEquals(0, ((RelativeLayout.LayoutParams) banner().getLayoutParams()).leftMargin);
    }

    /**
     * The order of these codes pairs one to one with the expected message lists in failureCodes.
     * For example, NEED_CONNECTION gives ADGNeedConnection and RECEIVED_FILLER gives
     * ADGReceiveFiller.
     */
    private static final ADGErrorCode[] CODES = {ADGErrorCode.NEED_CONNECTION, ADGErrorCode.UNKNOWN,
            ADGErrorCode.COMMUNICATION_ERROR, ADGErrorCode.TEMPLATE_FAILED, ADGErrorCode.RECEIVED_FILLER,
            ADGErrorCode.NO_AD, ADGErrorCode.EXCEED_LIMIT};

    /**
     * Feeds each code to the listener as the ad network would. It returns Game's own list, not a
     * copy, so the list also holds any earlier messages.
     */
    private List<String> failEach(ADGListener listener) {
        for (ADGErrorCode code : CODES) {
            listener.onFailedToReceiveAd(code);
        }
        return game.messages;
    }

    @Test
    public void failureCodes() throws Exception {
        game.setParamsADG("10001", "SP", "LEFT", "TOP", 0, 0, 1.0);
        game.startADG();
        // The banner's listener is pulled out of the ADG view's private "listener" field, so no
        // network is involved.
        assertEquals(Arrays.asList("ADGNeedConnection 10001", "ADGFailedToReceiveAd 10001", "ADGReceiveAd 10001",
                "ADGReceiveAd 10001", "ADGReceiveFiller 10001", "ADGExceedErrorLimit 10001", "ADGExceedErrorLimit 10001"),
                failEach((ADGListener) get(banner(), "listener")));

        // The list is cleared so the interstitial's messages are compared on their own. That
        // listener is reached through the bridge's private "interstitial" field.
        game.messages.clear();
        game.setParamsInterADG("20002", 0, 0, 0, false, false);
        game.readyInterADG();
        assertEquals(Arrays.asList("ADGNeedConnection 20002", "ADGFailedToReceiveAd 20002", "ADGReceiveAd 20002",
                "ADGReceiveAd 20002", "ADGReceiveFiller 20002", "ADGExceedErrorLimit 20002", "ADGExceedErrorLimit 20002"),
                failEach((ADGListener) get(get(game, "interstitial"), "listener")));
    }
}
