/*
 * Wraps one MoPub banner view behind BannerAdapterBase. load builds the view once, sized to a
 * 50-high banner and keyed by adInfo.affKey. If the MoPub SDK is already initialized, load
 * requests an ad at once; otherwise it initializes the SDK on TaskExecutor and requests from the
 * init callback. A single shared listener clears loading, stamps loadedTime and reports to the
 * callback stored by the latest load, while clicks go to bannerListener. destroy detaches the
 * listener and releases the view, so a later load builds a fresh one.
 */
package com.ms.sdk.adapter.banner.mopub;

import android.view.View;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.openup.common.ContextUtil;
import com.openup.common.task.executor.TaskExecutor;

public class MoPubBannerAdapter extends BannerAdapterBase {


    /**
     * Null until the first load and again after destroy; getView returns it as is, so callers can
     * receive null.
     */
    private MoPubView adView;


    @Override
    public View getView() {
        return adView;
    }

    /**
     * The same listener object serves every load and reads loadCallback only when an event
     * arrives, so results reach the callback stored by the most recent load.
     */
    private MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(@NonNull MoPubView moPubView) {
            // Set before the callback runs, so code inside onLoaded already sees the new
            // loadedTime and loading as false.
            loadedTime = System.currentTimeMillis();
            loading = false;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            loading = false;
            if (loadCallback != null) {
                loadCallback.onError("BannerAdapter failed with code: " + moPubErrorCode);
            }
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            if (bannerListener != null) {
                bannerListener.onClicked();
            }
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    };

    private MsBannerLoadCallback loadCallback;

    @Override
    public void load(MsBannerLoadCallback loadCallback) {

        // A null callback makes load a no-op: no view is built and no request is made.
        if (loadCallback == null) {
            return;
        }

        this.loadCallback = loadCallback;

        // Built only once and reused, so the ad unit id comes from the adInfo present at the first
        // load.
        if (adView == null) {
            adView = new MoPubView(MsSDK.getContext());
            adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
            adView.setAdUnitId(adInfo.affKey);
            adView.setAutorefreshEnabled(true);
        }
        adView.setBannerAdListener(bannerAdListener);
        if (!MoPub.isSdkInitialized()) {
            final SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adInfo.affKey);
            if (ContextUtil.isDebugMode()) {
                builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }
            // Initialize the SDK first; the ad is requested once initialization finishes
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MoPub.initializeSdk(MsSDK.getContext(), builder.build(), new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            // A banner destroyed meanwhile has no view left to load.
                            if (adView != null) {
                                adView.loadAd();
                            }
                        }
                    });
                }
            });

        } else {
            adView.loadAd();
        }
        // On the uninitialized path this runs before the ad request, which starts only when
        // initialization finishes; on the initialized path it runs after loadAd.
        prepareLoad();
        adView.setAutorefreshEnabled(false);
    }

    @Override
    public void destroy() {
        // Exceptions from the MoPub teardown are swallowed, so destroy never throws, and loading
        // is cleared before any teardown step.
        try {
            loading = false;
            if (adView != null) {
                adView.setBannerAdListener(null);
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
        }
    }
}
