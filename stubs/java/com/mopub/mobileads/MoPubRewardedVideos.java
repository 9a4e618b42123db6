/* Stand-in for MoPub's older rewarded-video entry points (not served): the same ads as MoPubRewardedAds. */
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedAds.has(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedAds.show(adUnitId);
    }
}
