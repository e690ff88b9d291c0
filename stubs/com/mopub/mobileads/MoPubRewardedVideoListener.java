// Stand-in for the MoPub ad SDK's rewarded video listener.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    /**
     * MoPub passes a MoPubErrorCode here; this stub passes a String.
     */
    void onRewardedVideoLoadFailure(String adUnitId, String error);

    void onRewardedVideoStarted(String adUnitId);

    void onRewardedVideoPlaybackError(String adUnitId, String error);

    void onRewardedVideoClosed(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
