/*
 * Runs one MoPub interstitial for the ad framework. load checks SDK state and config, then creates
 * and loads a MoPubInterstitial on the UI thread. Its listener reports load results to the stored
 * LoadCallback under the config's primary key, and reports show lifecycle events to listener. show
 * registers a fresh impression listener before displaying, and impressions are forwarded only when
 * their ad unit matches config.affKey. destroy marks the adapter unloaded and releases the
 * interstitial and impression listener on TaskExecutor.
 */
package com.ms.sdk.adapter.interstitial.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.managerad.load.LoadCallback;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;

public class MoPubInterstitialAdapter extends InterstitialAdapterBase {

    private MoPubInterstitial interstitial;
    /**
     * Cast to Activity when the interstitial is built, so a non-Activity context makes
     * loadInterstitial fail through its catch block.
     */
    private Context context;
    /**
     * At most one impression listener is registered at a time; show replaces it and destroy
     * removes it.
     */
    private ImpressionListener impressionListener;

    private MoPubInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void recycleForPreload() {

    }

    /**
     * markUnloaded runs at once. Releasing the interstitial and unregistering the impression
     * listener is handed to TaskExecutor, so it may finish after destroy returns.
     */
    @Override
    public void destroy() {
        markUnloaded();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                    interstitial = null;
                }
                if (impressionListener != null) {
                    ImpressionsEmitter.removeListener(impressionListener);
                    impressionListener = null;
                }

            }
        });
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public String getType() {
        return MsAdPlatform.MOPUB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // False before the first load, after destroy, and while MoPub has not yet finished loading
        // an ad.
        return interstitial != null && interstitial.isReady();
    }

    private LoadCallback<String> loadCallback;

    /**
     * The callback is stored before any check, so the listener callbacks report to whichever
     * callback came last. Before SDK init the load fails under the primary key. A null config or
     * an empty affKey ends the call without a request.
     */
    @Override
    public void load(LoadCallback<String> callback) {
        loadCallback = callback;
        if (!MsSDK.isSdkInited()) {
            Logger.log("not inited " + MoPubInterstitialAdapter.class.getSimpleName());
            loadCallback.onError(config.getPrimaryKey(), "not inited");
            return;
        }
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.affKey)) {
            Logger.warn("config of inter has error,no affkey");
            return;
        }
        loadInterstitial(callback);
    }

    @Override
    public void show() {
        // When no ad is ready, show returns without any callback or state change.
        if (isReady()) {
            // Registered before show is called, so an impression emitted during display finds the
            // listener in place.
            addImpressionListener();
            markLoaded();
            interstitial.show();
        }
    }

    private void addImpressionListener() {
        // Removing the previous listener first keeps repeated shows from forwarding each
        // impression more than once.
        if (impressionListener != null) {
            ImpressionsEmitter.removeListener(impressionListener);
        }
        impressionListener = new MoPubImpressionListener();
        ImpressionsEmitter.addListener(impressionListener);
    }

    public static MoPubInterstitialAdapter create(Context context) {
        return new MoPubInterstitialAdapter(context);
    }

    // The interstitial is created and loaded on the UI thread
    private void loadInterstitial(final LoadCallback<String> loadCallback) {
        TaskExecutor.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable here, such as a ClassCastException when context is not an
                // Activity, is reported through the callback passed to this method rather than the
                // stored field; the two differ only if load ran again in between.
                try {
                    interstitial = new MoPubInterstitial((Activity) context, config.affKey);
                    interstitial.setKeywords(config.affKey);
                    interstitial.setInterstitialAdListener(interstitialListener);
                    // Runs after the listener is attached and just before the request.
                    prepareLoad();
                    interstitial.load();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(config.getPrimaryKey(), "MopubInterstitalAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });

    }

    private MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            if (loadCallback != null) {
                // Reported under the config's primary key, for example s1_k2 for an interstitial
                // with slotId s1 and affKey k2.
                loadCallback.onLoaded(config.getPrimaryKey());
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            if (loadCallback != null) {
                loadCallback.onError(config.getPrimaryKey(), "MopubInterstitalAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            markLoaded();
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // Dismissal clears the loaded mark, the same state destroy sets, so isReady and the
            // loaded state no longer describe a shown ad.
            markUnloaded();
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    };


    /**
     * ImpressionsEmitter is static and shared across ad units, so this listener drops every
     * impression whose unit id differs from config.affKey.
     */
    private class MoPubImpressionListener implements ImpressionListener {

        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData data) {
            if (!TextUtils.equals(adUnitId, config.affKey)) {
                return;
            }
            // Without impression data the listener is still called, with the text no data in place
            // of the JSON.
            if (data != null) {
                if (listener != null) {
                    listener.onImpression(data.getJsonRepresentation().toString());
                }
            } else {
                if (listener != null) {
                    listener.onImpression("no data");
                }
            }
        }
    }
}
