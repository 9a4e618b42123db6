/*
 * Stand-in for MoPub's rewarded ads (not served): one listener for all units; a load fills when
 * an ad unit id is given and fails for an empty one; a show runs started, impression, completed
 * with a reward, closed.
 */
package com.mopub.mobileads;

import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubRewardedAds {
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static volatile MoPubRewardedAdListener listener;

    public static void setRewardedAdListener(MoPubRewardedAdListener newListener) {
        listener = newListener;
    }

    public static void loadRewardedAd(final String adUnitId) {
        MoPub.post(() -> {
            MoPubRewardedAdListener current = listener;
            if (TextUtils.isEmpty(adUnitId)) {
                if (current != null) {
                    current.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
                return;
            }
            LOADED.add(adUnitId);
            if (current != null) {
                current.onRewardedAdLoadSuccess(adUnitId);
            }
        });
    }

    static boolean has(String adUnitId) {
        return adUnitId != null && LOADED.contains(adUnitId);
    }

    static void show(final String adUnitId) {
        if (!LOADED.remove(adUnitId)) {
            MoPub.post(() -> {
                if (listener != null) {
                    listener.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_NOT_AVAILABLE);
                }
            });
            return;
        }
        // Started, completed and closed arrive back to back in one main-thread task with no
        // viewing time, unlike a real ad that the user watches and then closes.
        MoPub.post(() -> {
            MoPubRewardedAdListener current = listener;
            if (current != null) {
                current.onRewardedAdStarted(adUnitId);
            }
            ImpressionsEmitter.send(adUnitId);
            if (current != null) {
                // The reward is always one "coins" here, whereas MoPub passes the reward set for
                // the ad unit.
                current.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
                current.onRewardedAdClosed(adUnitId);
            }
        });
    }
}
