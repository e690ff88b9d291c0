/*
 * Connects a Cocos2d-x game to ADG banner and interstitial ads. The game calls the public methods,
 * which post view work to the Activity's UI thread, and ad events come back through the native
 * receiveAdMessage as a message name plus a location ID. One instance holds the banner settings
 * (location ID, size name, alignment, pixel size, scale, margins) and the interstitial settings
 * (location ID, background, close button, span, click guard), filled by initADG, initInterADG or
 * the setParams methods. startADG builds the banner and readyInterADG builds the interstitial, and
 * finishADG tears both down. Only startADG and readyInterADG look up the Activity, so one of them
 * must run before any other method that posts to the UI thread.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ADGNICocos2dx {
    /**
     * Stays null until ensureActivity fills it from the Cocos2d-x context; neither constructor
     * assigns it.
     */
    private Activity activity;
    /**
     * Full-screen container that startADG adds to the content view and finishADG removes from it.
     */
    private RelativeLayout adLayout;
    private String adSize;
    /**
     * One params object shared by startADG and changeMarginADG, so a margin change edits the same
     * instance the ad view was added with.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    private String locationId;
    private ADG adView = null;
    /**
     * Pixel margins passed to setMargins. finishADG does not reset them, so a later startADG
     * reapplies the last values stored by changeMarginADG.
     */
    private int marginTop = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    /**
     * 1.0 means unscaled; startADG skips setAdScale for values within 0.01 of it.
     */
    private double adScale = 1.0d;
    private ADGInterstitial interstitial = null;
    /**
     * These interstitial settings are copied into the ADGInterstitial only when readyInterADG
     * runs, so later changes need another readyInterADG call.
     */
    private String interLocationId = null;
    private int backgroundType = 0;
    private int closeButtonType = 0;
    private int spanSize = 0;
    private boolean spanFlag = false;
    private boolean preventAccidentalClick = false;
    /**
     * width and height are read only when adSize is FREE.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Mapped to Gravity bits by horizontalGravity and verticalGravity, which throw on null.
     */
    private String horizontalAlign = null;
    private String verticalAlign = null;

    /**
     * The argument is not stored; activity is set later by ensureActivity.
     */
    public ADGNICocos2dx(Activity activity) {
        this.adLayoutParams = null;
    }

    public ADGNICocos2dx() {
        this.adLayoutParams = null;
    }

    /**
     * Builds an interstitial-only instance. Its banner fields keep their defaults, adSize among
     * them, which stays null.
     */
    public static ADGNICocos2dx initInterADG(String interLocationId, int backgroundType, int closeButtonType, int spanSize, boolean spanFlag, boolean preventAccidentalClick) {
        ADGNICocos2dx ag = new ADGNICocos2dx();
        ag.interLocationId = interLocationId;
        ag.backgroundType = backgroundType;
        ag.closeButtonType = closeButtonType;
        ag.spanSize = spanSize;
        ag.spanFlag = spanFlag;
        ag.preventAccidentalClick = preventAccidentalClick;
        return ag;
    }

    /**
     * Builds a banner-only instance. Like every instance, it has no Activity until startADG or
     * readyInterADG runs.
     */
    public static ADGNICocos2dx initADG(String locationId, String adSize, String hAlign, String vAlign, int width, int height, double scale) {
        ADGNICocos2dx ag = new ADGNICocos2dx();
        ag.locationId = locationId;
        ag.horizontalAlign = hAlign;
        ag.verticalAlign = vAlign;
        ag.adSize = adSize;
        ag.width = width;
        ag.height = height;
        ag.adScale = scale;
        return ag;
    }

    public static void showAdView() {
    }

    /**
     * The cast expects the Cocos2d-x context to be an Activity, and throws ClassCastException
     * otherwise.
     */
    private void ensureActivity() {
        if (this.activity == null) {
            this.activity = (Activity) Cocos2dxActivity.getContext();
        }
    }

    /**
     * Static pass-through to the SDK-wide setting, so it needs no instance.
     */
    public static void setGeolocationEnabled(boolean enabled) {
        ADGSettings.setGeolocationEnabled(enabled);
    }

    /**
     * Width in density-independent units from getDisplaySize; it is 0 while activity is still
     * null.
     */
    public float getNativeWidthADG() {
        return getDisplaySize(this.activity).x;
    }

    public float getNativeHeightADG() {
        return getDisplaySize(this.activity).y;
    }

    /**
     * Only stores values. A banner that startADG has already built does not change until startADG
     * runs again.
     */
    public void setParamsADG(String locationId, String adSize, String hAlign, String vAlign, int width, int height, double scale) {
        this.locationId = locationId;
        this.horizontalAlign = hAlign;
        this.verticalAlign = vAlign;
        this.adSize = adSize;
        this.width = width;
        this.height = height;
        this.adScale = scale;
    }

    public void setParamsInterADG(String interLocationId, int backgroundType, int closeButtonType, int spanSize, boolean spanFlag, boolean preventAccidentalClick) {
        this.interLocationId = interLocationId;
        this.backgroundType = backgroundType;
        this.closeButtonType = closeButtonType;
        this.spanSize = spanSize;
        this.spanFlag = spanFlag;
        this.preventAccidentalClick = preventAccidentalClick;
    }

    /**
     * ensureActivity runs on the calling thread before the post, so the Runnable can use activity.
     * Calls made later in order, such as loadADG, post to the same UI queue and therefore run
     * after this Runnable has created adView.
     */
    public void startADG() {
        ensureActivity();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adLayout = new RelativeLayout(ADGNICocos2dx.this.activity);
                int vGravity = ADGNICocos2dx.this.verticalGravity(ADGNICocos2dx.this.verticalAlign);
                int hGravity = ADGNICocos2dx.this.horizontalGravity(ADGNICocos2dx.this.horizontalAlign);
                ADGNICocos2dx.this.adLayout.setGravity(hGravity | vGravity);
                ADGNICocos2dx.this.adView = new ADG(ADGNICocos2dx.this.activity);
                ADGNICocos2dx.this.adView.setMiddleware(ADGConsts.ADGMiddleware.COCOS2DX);
                ADGNICocos2dx.this.adView.setLocationId(ADGNICocos2dx.this.locationId);
                ADG.AdFrameSize adFrameSize = ADG.AdFrameSize.SP;
                // FREE needs both sizes above zero. For example, FREE with width 320 and height 0
                // falls to the else branch, where no name matches, so the SP default is used. Any
                // unknown name also gives SP, and a null adSize throws here.
                if (ADGNICocos2dx.this.adSize.equals("FREE") && ADGNICocos2dx.this.width > 0 && ADGNICocos2dx.this.height > 0) {
                    ADGNICocos2dx.this.adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(ADGNICocos2dx.this.width, ADGNICocos2dx.this.height));
                } else {
                    if (ADGNICocos2dx.this.adSize.equals("SP")) {
                        adFrameSize = ADG.AdFrameSize.SP;
                    } else if (ADGNICocos2dx.this.adSize.equals("LARGE")) {
                        adFrameSize = ADG.AdFrameSize.LARGE;
                    } else if (ADGNICocos2dx.this.adSize.equals("RECT")) {
                        adFrameSize = ADG.AdFrameSize.RECT;
                    } else if (ADGNICocos2dx.this.adSize.equals("TABLET")) {
                        adFrameSize = ADG.AdFrameSize.TABLET;
                    }
                    ADGNICocos2dx.this.adView.setAdFrameSize(adFrameSize);
                    // Visibility is set only on this branch, not for FREE.
                    ADGNICocos2dx.this.adView.setVisibility(View.VISIBLE);
                }
                // Each callback forwards a message name together with the banner's location ID, so
                // the game can tell banner events from interstitial ones.
                ADGNICocos2dx.this.adView.setAdListener(new ADGListener() {
                    @Override
                    public void onReceiveAd() {
                        ADGNICocos2dx.this.sendAdMessage("ADGReceiveAd", ADGNICocos2dx.this.locationId);
                    }

                    @Override
                    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
                        // NO_AD and EXCEED_LIMIT both send ADGExceedErrorLimit. Codes that are not
                        // listed send nothing.
                        switch (code) {
                            case NEED_CONNECTION:
                                ADGNICocos2dx.this.sendAdMessage("ADGNeedConnection", ADGNICocos2dx.this.locationId);
                                return;
                            case UNKNOWN:
                                ADGNICocos2dx.this.sendAdMessage("ADGFailedToReceiveAd", ADGNICocos2dx.this.locationId);
                                return;
                            case COMMUNICATION_ERROR:
                            case TEMPLATE_FAILED:
                                // Transient failures: retry loading
                                if (ADGNICocos2dx.this.adView != null) {
                                    ADGNICocos2dx.this.adView.start();
                                }
                                return;
                            case RECEIVED_FILLER:
                                ADGNICocos2dx.this.sendAdMessage("ADGReceiveFiller", ADGNICocos2dx.this.locationId);
                                return;
                            case NO_AD:
                            case EXCEED_LIMIT:
                                ADGNICocos2dx.this.sendAdMessage("ADGExceedErrorLimit", ADGNICocos2dx.this.locationId);
                                return;
                            default:
                                return;
                        }
                    }

                    @Override
                    public void onClickAd() {
                        ADGNICocos2dx.this.sendAdMessage("ADGOpenUrl", ADGNICocos2dx.this.locationId);
                    }
                });
                // A full-screen layout is laid over the game view. Its gravity places the
                // wrap-content ad inside it.
                ADGNICocos2dx.this.activity.addContentView(ADGNICocos2dx.this.adLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Margins are applied only if one of them is positive. With marginTop -5 and the
                // rest 0 nothing is set, and the params keep zero margins.
                ADGNICocos2dx.this.adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (ADGNICocos2dx.this.marginTop > 0 || ADGNICocos2dx.this.marginLeft > 0 || ADGNICocos2dx.this.marginRight > 0 || ADGNICocos2dx.this.marginBottom > 0) {
                    ADGNICocos2dx.this.adLayoutParams.setMargins(ADGNICocos2dx.this.marginLeft, ADGNICocos2dx.this.marginTop, ADGNICocos2dx.this.marginRight, ADGNICocos2dx.this.marginBottom);
                }
                // For example, a scale of 1.005 leaves setAdScale uncalled, while 0.98 applies it.
                if (Math.abs(1.0d - ADGNICocos2dx.this.adScale) > 0.01d) {
                    ADGNICocos2dx.this.adView.setAdScale(ADGNICocos2dx.this.adScale);
                }
                // adView is added last, after its frame size, listener, params and scale are set.
                ADGNICocos2dx.this.adLayout.addView(ADGNICocos2dx.this.adView, ADGNICocos2dx.this.adLayoutParams);
            }
        });
    }

    /**
     * Both references are set to null here. After this, the calls that dereference adView or
     * interstitial without a check will throw until startADG or readyInterADG runs again.
     */
    public void finishADG() {
        // Uses activity directly without ensureActivity. adLayout is detached from the content
        // view it joined in startADG.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ADGNICocos2dx.this.adView != null) {
                    ADGNICocos2dx.this.adView.setVisibility(View.INVISIBLE);
                    ADGNICocos2dx.this.adView.stop();
                    ADGNICocos2dx.this.adView.setAdListener(null);
                    ADGNICocos2dx.this.adView = null;
                    ((ViewGroup) ADGNICocos2dx.this.adLayout.getParent()).removeView(ADGNICocos2dx.this.adLayout);
                }
                if (ADGNICocos2dx.this.interstitial != null) {
                    ADGNICocos2dx.this.interstitial.dismiss();
                    ADGNICocos2dx.this.interstitial.setAdListener(null);
                    ADGNICocos2dx.this.interstitial = null;
                }
            }
        });
    }

    /**
     * Calls setAdScale with no 0.01 threshold and leaves adScale unchanged, so a later startADG
     * uses the old scale.
     */
    public void setScaleADG(final float scale) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.setAdScale(scale);
            }
        });
    }

    /**
     * Changes only the container's gravity. horizontalAlign and verticalAlign keep their old
     * values, so a later startADG goes back to them.
     */
    public void changeLocationADG(final String hAlign, final String vAlign) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int vGravity = ADGNICocos2dx.this.verticalGravity(vAlign);
                int hGravity = ADGNICocos2dx.this.horizontalGravity(hAlign);
                ADGNICocos2dx.this.adLayout.setGravity(hGravity | vGravity);
            }
        });
    }

    /**
     * When there is no banner, nothing happens and the new margins are not stored either.
     * Otherwise the shared params are edited and set on adView again, so the view is laid out with
     * the new margins.
     */
    public void changeMarginADG(final int left, final int top, final int right, final int bottom) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ADGNICocos2dx.this.adView != null) {
                    ADGNICocos2dx.this.marginLeft = left;
                    ADGNICocos2dx.this.marginTop = top;
                    ADGNICocos2dx.this.marginRight = right;
                    ADGNICocos2dx.this.marginBottom = bottom;
                    ADGNICocos2dx.this.adLayoutParams.setMargins(ADGNICocos2dx.this.marginLeft, ADGNICocos2dx.this.marginTop, ADGNICocos2dx.this.marginRight, ADGNICocos2dx.this.marginBottom);
                    ADGNICocos2dx.this.adView.setLayoutParams(ADGNICocos2dx.this.adLayoutParams);
                }
            }
        });
    }

    /**
     * pauseADG and resumeADG map to stop and start. loadADG below issues the same start call as
     * resumeADG.
     */
    public void pauseADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.stop();
            }
        });
    }

    public void resumeADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.start();
            }
        });
    }

    public void loadADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.start();
            }
        });
    }

    /**
     * showADG and hideADG toggle VISIBLE and INVISIBLE; an INVISIBLE view keeps its space in the
     * layout.
     */
    public void showADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.adView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Creates a new ADGInterstitial from the stored settings and sets its listener, but does not
     * load it; loadInterADG does that.
     */
    public void readyInterADG() {
        ensureActivity();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.interstitial = new ADGInterstitial(ADGNICocos2dx.this.activity);
                ADGNICocos2dx.this.interstitial.setMiddleware(ADGConsts.ADGMiddleware.COCOS2DX);
                ADGNICocos2dx.this.interstitial.setLocationId(ADGNICocos2dx.this.interLocationId);
                ADGNICocos2dx.this.interstitial.setBackgroundType(ADGNICocos2dx.this.backgroundType);
                ADGNICocos2dx.this.interstitial.setCloseButtonType(ADGNICocos2dx.this.closeButtonType);
                ADGNICocos2dx.this.interstitial.setSpan(ADGNICocos2dx.this.spanSize, ADGNICocos2dx.this.spanFlag);
                ADGNICocos2dx.this.interstitial.setPreventAccidentalClick(ADGNICocos2dx.this.preventAccidentalClick);
                // Forwards events with interLocationId. Unlike the banner listener, it also
                // reports the close event.
                ADGNICocos2dx.this.interstitial.setAdListener(new ADGInterstitialListener() {
                    @Override
                    public void onReceiveAd() {
                        ADGNICocos2dx.this.sendAdMessage("ADGReceiveAd", ADGNICocos2dx.this.interLocationId);
                    }

                    @Override
                    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
                        switch (code) {
                            case NEED_CONNECTION:
                                ADGNICocos2dx.this.sendAdMessage("ADGNeedConnection", ADGNICocos2dx.this.interLocationId);
                                return;
                            case UNKNOWN:
                                ADGNICocos2dx.this.sendAdMessage("ADGFailedToReceiveAd", ADGNICocos2dx.this.interLocationId);
                                return;
                            // No message reaches the game for these codes. preload() is called
                            // again, as the banner does with start().
                            case COMMUNICATION_ERROR:
                            case TEMPLATE_FAILED:
                                // Transient failures: retry preloading
                                if (ADGNICocos2dx.this.interstitial != null) {
                                    ADGNICocos2dx.this.interstitial.preload();
                                }
                                return;
                            case RECEIVED_FILLER:
                                ADGNICocos2dx.this.sendAdMessage("ADGReceiveFiller", ADGNICocos2dx.this.interLocationId);
                                return;
                            // Uses the same mapping as the banner: both codes send
                            // ADGExceedErrorLimit, and codes that are not listed send nothing.
                            case NO_AD:
                            case EXCEED_LIMIT:
                                ADGNICocos2dx.this.sendAdMessage("ADGExceedErrorLimit", ADGNICocos2dx.this.interLocationId);
                                return;
                            default:
                                return;
                        }
                    }

                    @Override
                    public void onClickAd() {
                        ADGNICocos2dx.this.sendAdMessage("ADGOpenUrl", ADGNICocos2dx.this.interLocationId);
                    }

                    @Override
                    public void onCloseInterstitial() {
                        ADGNICocos2dx.this.sendAdMessage("ADGCloseInterstitial", ADGNICocos2dx.this.interLocationId);
                    }
                });
            }
        });
    }

    /**
     * The outcome reaches the game only through the listener set in readyInterADG.
     */
    public void loadInterADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.interstitial.preload();
            }
        });
    }

    /**
     * Applies to the current interstitial only and is not stored, so an interstitial made by a
     * later readyInterADG call does not get it.
     */
    public void setFullScreenInterADG(final boolean fullScreen) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.interstitial.setFullScreen(fullScreen);
            }
        });
    }

    /**
     * When show() returns false, the game gets the name onCloseInterstitial, which is not the
     * ADGCloseInterstitial name the listener sends on a normal close.
     */
    public void showInterADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ADGNICocos2dx.this.interstitial.show()) {
                    ADGNICocos2dx.this.sendAdMessage("onCloseInterstitial", ADGNICocos2dx.this.interLocationId);
                }
            }
        });
    }

    /**
     * Like the other interstitial calls except finishADG, it assumes readyInterADG has already
     * created the interstitial.
     */
    public void dismissInterADG() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADGNICocos2dx.this.interstitial.dismiss();
            }
        });
    }

    /**
     * Implemented in the game's native code through JNI; sendAdMessage is its only caller here.
     */
    public native void receiveAdMessage(String message, String locationId);

    /**
     * Returns the default display size in density-independent units, or (0, 0) when activity is
     * null.
     */
    private Point getDisplaySize(Activity activity) {
        Point size = new Point(0, 0);
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Below API level 13 the older getWidth and getHeight are used; from level 13 on,
            // getSize fills the Point.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                size.x = display.getWidth();
                size.y = display.getHeight();
            } else {
                display.getSize(size);
            }
            // Pixels are divided by density and truncated by the int cast, so 1080 px at density
            // 2.625 gives 411. The check skips the division when density is zero.
            float density = activity.getResources().getDisplayMetrics().density;
            if (density > 0.0f) {
                size.x = (int) (size.x / density);
                size.y = (int) (size.y / density);
            }
        }
        return size;
    }

    /**
     * Any other non-null string, including "CENTER", yields TOP. A null string throws.
     */
    private int verticalGravity(String gravityString) {
        return gravityString.equals("TOP") ? Gravity.TOP : gravityString.equals("BOTTOM") ? Gravity.BOTTOM : Gravity.TOP;
    }

    /**
     * Any other non-null string falls back to LEFT. CENTER is centred on both axes, but ORed with
     * a vertical value the vertical bits still win: CENTER | TOP gives horizontal centre at the
     * top, and CENTER | BOTTOM gives it at the bottom.
     */
    private int horizontalGravity(String gravityString) {
        return gravityString.equals("LEFT") ? Gravity.LEFT : gravityString.equals("CENTER") ? Gravity.CENTER : gravityString.equals("RIGHT") ? Gravity.RIGHT : Gravity.LEFT;
    }

    /**
     * Catches UnsatisfiedLinkError, thrown when the native method has no linked implementation. An
     * event that arrives without the native library is then logged under tag ADG instead of
     * escaping to the UI-thread callback.
     */
    private void sendAdMessage(final String method, final String locationId) {
        try {
            receiveAdMessage(method, locationId);
        } catch (UnsatisfiedLinkError e) {
            Log.d("ADG", Log.getStackTraceString(e));
        }
    }
}
