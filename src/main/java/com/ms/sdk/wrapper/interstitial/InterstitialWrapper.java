/*
 * Wraps one interstitial placement: it picks a ready ad adapter through the request strategy from
 * the online config, shows it on a background task, and turns the adapter's callbacks into app
 * listener calls and event reports. prepareAd is the shared step behind isReady, show and
 * setLoadCallback, and it caches the chosen adapter in mShowingAdapter with a load timestamp until
 * that expires. show checks canClick and reports the start; postShow then runs prepareAd again and
 * queues doShow on TaskExecutor, which attaches a fresh listener before showing. A close clears
 * the current key, queues a reload after a delay and destroys the adapter.
 */
package com.ms.sdk.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.AdPlacement;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.openup.common.ContextUtil;
import com.openup.common.SafeRunnable;
import com.openup.common.tool.Logger;
import com.openup.common.tool.NetworkUtil;
import com.openup.common.task.executor.TaskExecutor;

import java.lang.ref.WeakReference;

public class InterstitialWrapper extends MsBaseWrapper<MsInterstitialLoadCallback> {
    /**
     * Held weakly so the wrapper does not keep the activity alive; get() may return null, and that
     * null is passed straight on to peek.
     */
    private WeakReference<Context> activityRef;
    private MsInterstitialAdListener interstitialListener;
    /**
     * Set in doShow; show refuses a second call within 2500 ms of it while the adapter reports
     * loaded.
     */
    private long showStartTime;
    /**
     * True from doShow until the first open failure, so FAILED_SHOW is reported at most once per
     * show.
     */
    private boolean adShown;
    private AdPlacement adConfig;
    /**
     * Latest listener from createAdListener; each doShow replaces it.
     */
    private MsBaseAdListener baseListener;

    public InterstitialWrapper(Activity activity, String placementName) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.activityRef = new WeakReference<>(activity);
        this.placementName = placementName;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public boolean isReady() {
        // A held adapter that reports isLoaded makes isReady answer false. The network, prepareAd
        // and canShowAd checks run only when no such adapter is held.
        if (this.mShowingAdapter != null && this.mShowingAdapter.isLoaded()) {
            return false;
        }
        boolean isReady = NetworkUtil.isNetworkAvailable(ContextUtil.getContext());
        if (!isReady) {
            return false;
        }
        // prepareAd runs first and may cache a new adapter even when canShowAd then refuses.
        if (prepareAd() && canShowAd()) {
            return true;
        } else {
            return false;
        }

    }

    public void setInterstitialAdListener(MsInterstitialAdListener interstitialAdListener) {
        this.interstitialListener = interstitialAdListener;
    }

    public void show() {
        if (!canClick()) {
            return;
        }

        // The start is reported before the adapter checks, so it is logged even when show then
        // returns early.
        reportShowStart();

        if (mShowingAdapter == null) {
            return;
        }
        if (mShowingAdapter.isLoaded()) {
            // Example: a show at 10000 ms and a second call at 12000 ms gives 2000 < 2500, so the
            // call is dropped with a warning; a call at 13000 ms goes on.
            if (System.currentTimeMillis() - showStartTime < 2500) {
                Logger.logWarning("IL Ad is showing now, please wait a moment.");
                return;
            }
        }
        postShow();
    }

    private void reportShowFailed() {
        // adShown is set only by doShow, so a failure with no show started, or a second failure
        // for the same show, reports nothing.
        if (!adShown) return;
        adShown = false;
        ReportAdEvent(AdsEvent.FAILED_SHOW);
    }

    private void postShow() {
        // Checked again so an expired cache is replaced before the task runs; if no ready adapter
        // is found, nothing is queued.
        if (!prepareAd()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from the show path is dropped inside the task, so show itself
                // never sees it.
                try {
                    if (mShowingAdapter != null) {
                        AdInfo adInfo = mShowingAdapter.getConfig();
                        // The adapter's AdInfo is stamped with this wrapper's placement name
                        // before showing.
                        adInfo.placement = placementName;
                        doShow();
                    } else {
                        Logger.logError("inter ads " + placementName + "没有达到显示条件");
                    }
                } catch (Throwable t) {

                }
            }
        });
    }

    private MsBaseAdListener createAdListener() {
        // Each call builds a new listener and keeps it in baseListener; app callbacks are posted
        // through TaskExecutor wrapped in SafeRunnable, while event reports run on the calling
        // thread.
        this.baseListener = new MsBaseAdListener() {
            @Override
            public void onAdClicked() {
                cancelLoadTimeout();
                Logger.logInfo("MsInterstitial onAdClicked: " + placementName);
                TaskExecutor.execute(new SafeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialListener != null) {
                            interstitialListener.onClicked();
                        }
                    }
                }));
                ReportAdEvent(AdsEvent.CLICK);
            }

            @Override
            public void onAdClosed() {
                cancelLoadTimeout();
                Logger.logInfo("MsInterstitial onAdClosed: " + placementName);
                // Clearing the current key releases the key doShow set for this show.
                LoadManager.getInstance().setCurrentKey(null);
                try {
                    TaskExecutor.execute(new SafeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialListener != null) {
                                interstitialListener.onClosed();
                            }
                        }
                    }));
                    ReportAdEvent(AdsEvent.CLOSE);
                    // The reload is queued before the adapter is destroyed; both sit in the try,
                    // so an exception in an earlier step skips them silently.
                    loadAfterDelay(2);
                    destroyShowingAdapter();
                } catch (Throwable e) {

                }
            }

            @Override
            public void onAdOpenFail(String message) {
                Logger.logInfo("MsInterstitial onAdOpenFail: " + placementName + ", message: " + message);
                openFailMessage = message;
                reportShowFailed();
                cancelLoadTimeout();
                // The app's listener has no failure callback: it hears that no ad is on screen.
                TaskExecutor.execute(new SafeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialListener != null) {
                            interstitialListener.onClosed();
                        }
                    }
                }));
            }

            @Override
            public void onAdOpened() {
                cancelLoadTimeout();
                Logger.logInfo("MsInterstitial onAdOpened: " + placementName);
                TaskExecutor.execute(new SafeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialListener != null) {
                            interstitialListener.onDisplayed();
                        }
                    }
                }));
                ReportAdEvent(AdsEvent.TO_SHOW);
            }

            @Override
            public void onAdRewarded() {
                // Interstitials give no reward; this callback only stops the load timeout.
                cancelLoadTimeout();
            }

            @Override
            public void onImpression(String impressionInfo) {
                // The impression info is kept in affInfo before DID_SHOW is reported.
                affInfo = impressionInfo;
                ReportAdEvent(AdsEvent.DID_SHOW);
            }
        };
        return baseListener;
    }

    @Override
    protected boolean prepareAd() {
        try {

            // A cached ready adapter is reused until isLoadExpired says its load time is too old;
            // then loadStartTime and the cache are cleared and a fresh peek follows.
            if (mShowingAdapter != null && mShowingAdapter.isAdReady()) {
                if (!isLoadExpired()) {
                    return true;
                }
                loadStartTime = 0;
                mShowingAdapter = null;
            }

            loadAdConfig();
            if (adConfig == null) {
                return false;
            }
            requestStrategy = RequestStrategyFactory.getStrategy(adConfig);

            if (requestStrategy == null) {
                return false;
            }

            // The peek uses the first ad info's affKey; an empty list makes get(0) throw, and the
            // catch below turns that into false.
            mShowingAdapter = requestStrategy.peek(activityRef.get(), adConfig.getAdInfos().get(0).affKey, false);

            // The peeked adapter is kept only if isReady holds; only then are requestId and
            // loadStartTime taken, which starts the expiry clock checked above.
            boolean isReady = mShowingAdapter != null && mShowingAdapter.isReady();
            if (!isReady) {
                mShowingAdapter = null;
            }
            if (mShowingAdapter != null) {
                requestId = mShowingAdapter.getRequestId();
                loadStartTime = System.currentTimeMillis();
            }
            Logger.logDebug("Inter ads :" + placementName + " isReady return " + isReady);
            return isReady;
        } catch (Throwable e) {
            Logger.logDebug("Inter ads " + placementName + " isReady return false, exception happened :" + e.getMessage());
        }
        return false;
    }

    @Override
    public void setLoadCallback(MsInterstitialLoadCallback loadCallback) {
        pendingLoadResult = loadCallback;
        // If an ad is ready now, the callback hears success at once, and any pending delayed load
        // is stopped by resetting loadState to 0.
        if (prepareAd()) {
            if (pendingLoadResult != null) {
                pendingLoadResult.onLoadSuccessed(placementName);
            }
            if (loadState.get() > 0) {
                loadState.set(0);
                TaskExecutor.removeCallbacks(loadRunnable);
            }
        } else if (loadState.get() == 0) {
            loadState.set(1);
            TaskExecutor.removeCallbacks(loadRunnable);
            TaskExecutor.postDelayed(loadRunnable, 3000L);
        }
    }

    @Override
    public boolean isRewardCallback() {
        return false;
    }

    protected void doShow() {
        // The current key and adShown are set before show so the close and failure callbacks can
        // clear them; the listener is attached before show so no callback from it is missed.
        LoadManager.getInstance().setCurrentKey(mShowingAdapter.getConfig().getPrimaryKey());
        OnlineConfig.getInstance().resetAppStatus();
        adShown = true;
        showStartTime = System.currentTimeMillis();
        mShowingAdapter.setListener(createAdListener());
        mShowingAdapter.show();

        if (requestStrategy != null) {
            requestStrategy.doAfterAdapterShowed(mShowingAdapter);
        }
    }

    protected void loadAdConfig() {
        // The key is built from the ad type and a fixed default name; placementName is not part of
        // it, so every instance reads the same config.
        String key = MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL;
        adConfig = OnlineConfig.getInstance().getInterstitialConfig(key);
    }

    @Override
    protected void notifyLoadSuccess(MsInterstitialLoadCallback resultCallback) {
        resultCallback.onLoadSuccessed(placementName);
    }

    @Override
    protected void notifyLoadFailed(MsInterstitialLoadCallback resultCallback) {
        resultCallback.onLoadFailed(placementName);
    }
}
