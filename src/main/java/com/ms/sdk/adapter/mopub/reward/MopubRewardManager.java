/*
 * Routes MoPub rewarded-ad events to the load callback, cached adapter and show listener kept for
 * each ad unit. One process-wide instance is created lazily, and its constructor registers a
 * single impression listener with MoPub's impressions emitter. load answers at once when MoPub
 * already holds an ad for the unit; otherwise doLoad stores the callback and starts the request.
 * The MoPub listener then finds the callback, the adapter (by unit key) or the show listener again
 * by unit id. show stores the listener first, so that open, click, close, reward and impression
 * events reach it.
 */
package com.ms.sdk.adapter.mopub.reward;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAds;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.cache.AdCache;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.mopub.video.RewardVideoAdapter;
import com.ms.sdk.managerad.load.LoadCallback;
import com.ms.sdk.privacy.PrivacyManager;
import com.openup.common.tool.Logger;

import java.util.Set;

public class MopubRewardManager extends AdCache<RewardVideoAdapter> {

    private static volatile MopubRewardManager instance;
    private static boolean initialized;

    private class RewardedAdListener implements MoPubRewardedAdListener {

        @Override
        public void onRewardedAdLoadSuccess(@NonNull String adUnitId) {
            // The cached adapter's load time is closed before the callback hears of success, so
            // its duration is already set when the callback runs. Both calls use the unit key, the
            // key built by getUnitKey.
            getObject(getUnitKey(adUnitId)).markLoadEnd();

            getCallback(adUnitId).onLoaded(getUnitKey(adUnitId));
        }

        @Override
        public void onRewardedAdLoadFailure(@NonNull String adUnitId,
                                            @NonNull MoPubErrorCode errorCode) {
            // Failures go only to the load callback stored by doLoad, under the unit key; no show
            // listener is involved yet.
            Logger.error("rewardVideo loadfailed with code:" + errorCode + " adunitid " + adUnitId);

            getCallback(adUnitId).onError(getUnitKey(adUnitId), "MopubRewardVideoAdapter failed with code: " + errorCode);

        }

        @Override
        public void onRewardedAdStarted(@NonNull String adUnitId) {
            // Show events go to the listener stored by show for this unit; the null check skips
            // units that have no show listener stored.
            if (getListener(adUnitId) != null) {
                getListener(adUnitId).onAdOpened();
            }
        }

        @Override
        public void onRewardedAdShowError(@NonNull String adUnitId,
                                          @NonNull MoPubErrorCode errorCode) {
            if (getListener(adUnitId) != null) {
                getListener(adUnitId).onAdOpenFail(errorCode.toString());
            }
        }

        @Override
        public void onRewardedAdClicked(String adUnitId) {
            if (getListener(adUnitId) != null) {
                getListener(adUnitId).onAdClicked();
            }
        }

        @Override
        public void onRewardedAdClosed(@NonNull String adUnitId) {
            if (getListener(adUnitId) != null) {
                getListener(adUnitId).onAdClosed();
            }
        }

        @Override
        public void onRewardedAdCompleted(@NonNull Set<String> adUnitIds,
                                          @NonNull MoPubReward reward) {
            // MoPub reports completion for a set of units, and only the first unit the iterator
            // yields is rewarded; an empty set rewards no one.
            if (adUnitIds.iterator().hasNext()) {
                String unitId = adUnitIds.iterator().next();
                if (getListener(unitId) != null) {
                    getListener(unitId).onAdRewarded();
                }
            }
        }
    }

    private class ImpressionCallback implements ImpressionListener {


        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
            // With impression data the listener gets its JSON text; without it the listener gets
            // the literal "no data".
            if (impressionData != null) {
                if (getListener(adUnitId) != null) {
                    getListener(adUnitId).onImpression(impressionData.getJsonRepresentation().toString());
                }

            } else {
                if (getListener(adUnitId) != null) {
                    getListener(adUnitId).onImpression("no data");
                }

            }
        }
    }

    /**
     * Holds the one listener added in the constructor, so the instance stays referenced after
     * registration.
     */
    private ImpressionListener impressionListener;

    private void registerImpressionListener() {
        impressionListener = new ImpressionCallback();
        ImpressionsEmitter.addListener(impressionListener);
    }

    /**
     * Private so that only getInstance builds the manager and the impression listener is added
     * once per process.
     */
    private MopubRewardManager() {
        registerImpressionListener();
    }

    /**
     * Double-checked locking on the volatile field; initialized is set inside the lock, and
     * isReady reports false until this has run.
     */
    public static MopubRewardManager getInstance() {
        if (instance == null) {
            synchronized (MopubRewardManager.class) {
                if (instance == null) {
                    instance = new MopubRewardManager();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    public MsAdPlatform getPlatform() {
        return MsAdPlatform.MOPUB;
    }

    /**
     * Stays false until getInstance has created the manager; after that it asks MoPub whether an
     * ad for the unit is loaded.
     */
    public boolean isReady(String adUnitId) {
        return initialized && MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    /**
     * Three outcomes, each reported under the unit key: an error before SDK init, an immediate
     * onLoaded when MoPub already has the ad, or a real request through doLoad.
     */
    public void load(String adUnitId, final LoadCallback<String> callback) {

        // Before SDK init, the load fails under the unit key.
        if (!MsSDK.isSdkInited()) {
            Logger.debug("not inited " + MopubRewardManager.class.getSimpleName());
            callback.onError(getUnitKey(adUnitId), "not inited");
            return;
        }
        if (isReady(adUnitId)) {
            callback.onLoaded(getUnitKey(adUnitId));
        } else {
            doLoad(adUnitId, callback);
        }
    }

    /**
     * For unit id "abc" the key is the MoPub platform name, an underscore, then "abc". It must
     * match the key under which the adapter is cached.
     */
    public String getUnitKey(String adUnitId) {
        return getPlatform().getPlatformName() + "_" + adUnitId;
    }

    /**
     * Consent is refreshed before every request, and each load replaces MoPub's single rewarded
     * listener with a new one. Listener and callback are in place before the request, so a result
     * reported at once still reaches them.
     */
    private void doLoad(String adUnitId, LoadCallback<String> callback) {
        updateConsent();
        MoPubRewardedAds.setRewardedAdListener(new RewardedAdListener());
        putCallback(adUnitId, callback);
        MoPubRewardedAds.loadRewardedAd(adUnitId);
    }

    /**
     * The listener is stored even when no ad is ready; in that case nothing is shown and the
     * listener receives no event.
     */
    public void show(String adUnitId, MsBaseAdListener listener) {
        putListener(adUnitId, listener);
        if (isReady(adUnitId)) {
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        }
    }

    /**
     * Consent is granted first and then revoked unless GDPR access is allowed, so it ends up
     * granted only when that check passes.
     */
    public void updateConsent() {

        MoPub.getPersonalInformationManager().grantConsent();
        if (!isPrivacyAccessAllowed(PrivacyManager.AccessPrivacyNameEnum.GDPR)) {
            MoPub.getPersonalInformationManager().revokeConsent();
        }


    }
}
