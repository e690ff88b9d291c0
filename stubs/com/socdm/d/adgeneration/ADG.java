// Stand-in for the ADG ad SDK's banner view: a solid block of the ad frame's size, scaled by the
// ad scale. start() reports an ad once a location id is set, else a failure; a click reports it.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ADG extends View {

    public enum AdFrameSize {
        SP(320, 50), LARGE(320, 100), RECT(300, 250), TABLET(728, 90), FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private ADGConsts.ADGMiddleware middleware;
    private String locationId;
    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private double adScale = 1.0d;
    private ADGListener listener;
    private boolean started = false;

    public ADG(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClickAd();
            }
        });
    }

    public void setMiddleware(ADGConsts.ADGMiddleware middleware) {
        this.middleware = middleware;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
        requestLayout();
    }

    public void setAdScale(double adScale) {
        this.adScale = adScale;
        requestLayout();
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        if (listener == null) return;
        // The result is decided at once from the location id alone, whereas the ADG SDK requests
        // an ad over the network and calls the listener later.
        if (locationId != null && !locationId.isEmpty()) {
            listener.onReceiveAd();
        } else {
            listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.UNKNOWN);
        }
    }

    public void stop() {
        started = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = getResources().getDisplayMetrics().density * (float) adScale;
        setMeasuredDimension(Math.round(adFrameSize.width * scale), Math.round(adFrameSize.height * scale));
    }
}
