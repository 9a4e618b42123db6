/*
 * Stand-in for MoPub's interstitial (not served): a load fills when an ad unit id is given and
 * fails for an empty one; a show is reported shown and counted as an impression, and the viewer
 * dismisses it a second later.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    /**
     * This stub never calls onInterstitialClicked, while MoPub calls it when the user taps the ad.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Keywords are ignored here, whereas MoPub sends them with the ad request for targeting.
     */
    public void setKeywords(String keywords) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MoPub.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                ready = true;
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void show() {
        if (!isReady()) {
            return;
        }
        ready = false;
        MoPub.post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
            }
            ImpressionsEmitter.send(adUnitId);
        });
        MoPub.postDelayed(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }, 1000);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
