// Stand-in for the Mintegral ad SDK's rewarded video: it loads once the SDK is initialized and the
// unit id is set, and a loaded ad plays through, closing with the reward it was given, if any.
package com.mintegral.msdk.out;

import android.app.Activity;

public class MTGRewardVideoHandler {
    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded = false;
    private String rewardName;
    private float rewardAmount;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub the result is reported at once, before load returns, unlike the Mintegral SDK,
     * which loads over the network.
     */
    public void load() {
        if (!MIntegralSDKFactory.getMIntegralSDK().isInitialized()) {
            listener.onVideoLoadFail("SDK is not initialized.");
        } else if (unitId == null || unitId.isEmpty()) {
            listener.onVideoLoadFail("Unit id is empty.");
        } else {
            loaded = true;
            listener.onVideoLoadSuccess(unitId);
        }
    }

    public boolean isReady() {
        return loaded;
    }

    public void show(String rewardId, String userId) {
        if (!loaded) {
            listener.onShowFail("No ad is loaded.");
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onAdClose(rewardName != null, rewardName, rewardAmount);
    }
}
