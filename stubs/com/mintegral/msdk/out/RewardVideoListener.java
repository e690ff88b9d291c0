// Stand-in for the Mintegral ad SDK's rewarded video listener.
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onShowFail(String errorMsg);

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
