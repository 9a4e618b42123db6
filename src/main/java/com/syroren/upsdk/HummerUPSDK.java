package com.syroren.upsdk;

import com.syroren.ads.HummerAds;

/**
 * The "optimised" ad checks; they answer from the same ads as HummerAds.
 */
public class HummerUPSDK {
    public static boolean isOptimizeRewardAdLoaded() {
        return HummerAds.isRewardedAdLoaded();
    }

    public static boolean isOptimizeInterstitialAdLoadedByName(String name) {
        return HummerAds.isInterstitialAdLoadedByName(name);
    }
}
