// Stand-in for the MoPub ad SDK's rewarded videos: one shared listener; a non-empty ad unit loads,
// and a loaded ad plays through to a successful reward.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId, MediationSettings... settings) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, "No ads found.");
            return;
        }
        // Any non-empty id counts as loaded at once and success is reported before this returns,
        // whereas the MoPub SDK fetches an ad over the network and reports later.
        loaded.add(adUnitId);
        if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, "Video playback error.");
            return;
        }
        if (listener == null) return;
        listener.onRewardedVideoStarted(adUnitId);
        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
        listener.onRewardedVideoClosed(adUnitId);
    }
}
