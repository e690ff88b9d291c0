// Stand-in for the ADG ad SDK's interstitial: preload() reports as the banner's start() does, show()
// opens a plain placeholder once an ad is loaded, and dismiss() or a tap on it closes it.
package com.socdm.d.adgeneration.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADGConsts;

public class ADGInterstitial {
    private final Activity activity;
    private ADGConsts.ADGMiddleware middleware;
    private String locationId;
    private int backgroundType;
    private int closeButtonType;
    private int spanSize;
    private boolean spanFlag;
    private boolean preventAccidentalClick;
    private boolean fullScreen = false;
    private ADGInterstitialListener listener;
    private boolean loaded = false;
    private Dialog dialog;

    public ADGInterstitial(Activity activity) {
        this.activity = activity;
    }

    public void setMiddleware(ADGConsts.ADGMiddleware middleware) {
        this.middleware = middleware;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setCloseButtonType(int closeButtonType) {
        this.closeButtonType = closeButtonType;
    }

    public void setSpan(int spanSize, boolean spanFlag) {
        this.spanSize = spanSize;
        this.spanFlag = spanFlag;
    }

    public void setPreventAccidentalClick(boolean preventAccidentalClick) {
        this.preventAccidentalClick = preventAccidentalClick;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setAdListener(ADGInterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        // The result is decided at once from the location id alone, whereas the ADG SDK fetches
        // the interstitial over the network.
        loaded = locationId != null && !locationId.isEmpty();
        if (listener == null) return;
        if (loaded) {
            listener.onReceiveAd();
        } else {
            listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.UNKNOWN);
        }
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // A plain block stands in for the ad, and the background type, close button type, span and
        // accidental-click settings stored above have no effect here, unlike in the ADG SDK.
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(25, 55, 150));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        float density = activity.getResources().getDisplayMetrics().density;
        dialog = new Dialog(activity, fullScreen
                ? android.R.style.Theme_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (300 * density),
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (250 * density)));
        dialog.show();
        return true;
    }

    public void dismiss() {
        if (dialog == null) return;
        dialog.dismiss();
        dialog = null;
        if (listener != null) listener.onCloseInterstitial();
    }
}
