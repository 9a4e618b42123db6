/*
 * Manages one banner placement: reads its config from OnlineConfig, creates one adapter per
 * configured network, starts a load for each, and shows inside a RelativeLayout parent handed to
 * the app the loaded banner with the lowest config index. initBanner sets up the parent and
 * impression listener and posts loadRunnable after 2 seconds; when offline, loadBanners waits for
 * the network through the INetworkListener callback. scheduleLoad runs each adapter's load as a
 * background task whose callbacks lead either to showLoadedBanner on the UI thread or to
 * scheduleRetry, with per-index retry counts in loadCountMap. Show, impression and click reports
 * go through reportAction, and destroy stops pending work and releases the banner and its view.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdapterFactory;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.mopub.BannerAdapterBase;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.core.config.RetryConfig;
import com.ms.sdk.managerad.config.BannerConfigLoadListener;
import com.ms.sdk.managerad.config.BannerPlacement;
import com.ms.sdk.managerad.config.INetworkListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.util.DisplayUtils;
import com.openup.common.SafeRunnable;
import com.openup.common.core.constant.Constants;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;
import com.openup.common.tool.NetworkUtil;
import com.openup.common.track.event.EventReporter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

abstract class MsBannerAd implements INetworkListener {

    /**
     * Name given by the caller; used in logs and as the ad id in every report.
     */
    String placementId;
    /**
     * Retry count per config index; set back to 0 when that index loads and cleared by destroy.
     */
    SparseIntArray loadCountMap = new SparseIntArray(5);
    private BannerPlacement adConfig;
    private ImpressionHandler impressionListener;
    /**
     * 当前正在显示的banner
     */
    private BannerAdapterBase currentBanner;
    private boolean destroyed;
    /**
     * Last impression JSON for this placement, sent with SHOWOK and CLICK reports; "no data" when
     * an impression carried none.
     */
    private String impressionJson = "";
    /**
     * Config index of the banner on display; 99 means none yet, so any loaded index below it takes
     * the slot.
     */
    private int currentIndex = 99;
    private boolean hidden;
    /**
     * parent of currentBanner
     */
    private RelativeLayout parentView;
    /**
     * 无网络时标记，等网络恢复后再加载
     */
    private boolean pendingLoad;
    /**
     * 是否已注册网络变化监听
     */
    private boolean listenerRegistered;
    private MsBannerAdListener adListener;
    /**
     * Any error from a loading pass is dropped so it does not reach the executor.
     */
    private SafeRunnable loadRunnable = new SafeRunnable(new Runnable() {
        @Override
        public void run() {
            try {
                loadBanners();
            } catch (Throwable ignore) {
            }
        }

    });
    /**
     * Held weakly so the banner does not keep an Activity alive; get() can return null once it has
     * been collected.
     */
    private WeakReference<Context> contextRef;

    protected MsBannerAd(Activity activity, String adName) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        contextRef = new WeakReference<>(activity);
        placementId = adName;
        initBanner();
    }

    /**
     * A context that is not an Activity is replaced by the SDK's own context.
     */
    protected MsBannerAd(Context context, String adName) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context adContext = context;
        if (!(context instanceof Activity)) {
            adContext = MsSDK.getContext();
        }
        contextRef = new WeakReference<>(adContext);
        placementId = adName;
        initBanner();
    }

    protected abstract MsAdType getAdType();

    public void destroy() {
        // hidden is set before destroyed so a banner whose delayed show is still pending stays
        // hidden; the view teardown runs on the main thread.
        setHiden(true);
        destroyed = true;
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (currentBanner != null) {
                    currentBanner.destroy();
                    currentBanner = null;
                }
                if (parentView != null) {
                    parentView.clearAnimation();
                    parentView.setVisibility(View.GONE);
                    parentView.removeAllViews();
                    parentView = null;
                    Logger.debug("MsBannerAd destroy() mParentView call removeAllViews() ");
                }
            }
        });
        // Drops any pending loadBanners run and the wait for the network. Retries already handed
        // to TaskExecutor.runDelayed are not removed here; they release their adapter when run.
        TaskExecutor.removeCallbacks(loadRunnable);
        // Stops waiting for the network, so a pending offline load is not restarted.
        OnlineConfig.getInstance().removeNetworkListener(this);
        loadCountMap.clear();
        Logger.debug("MsBannerAd destroy() at: " + placementId);
        // The impression listener is global, so it is removed here to stop reports for a destroyed
        // placement.
        if (impressionListener != null) {
            ImpressionsEmitter.removeListener(impressionListener);
            impressionListener = null;
        }
    }

    /**
     * 获取banner的父布局，没有配置时隐藏
     */
    public View getBannerView() {
        // The parent is created on demand so the caller always gets the same view; off the main
        // thread it is returned without its visibility being touched.
        if (parentView == null) {
            parentView = new RelativeLayout(contextRef.get());
        }
        if (!TaskExecutor.isMainThread()) {
            Log.w(RetryConfig.getLogTag(), "请在UI线程调用关于banner广告的方法");
            return parentView;
        }
        try {
            if (adConfig == null) {
                parentView.setVisibility(View.GONE);
                return parentView;
            }
        } catch (Throwable ignore) {
        }
        return parentView;
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean wifi) {
        // A load that was waiting for the network runs 300 ms after reconnecting; with nothing
        // waiting, only a Wi-Fi connection starts a new pass. Once connected the listener is
        // removed either way, so the next offline pass registers again.
        if (connected) {
            if (pendingLoad) {
                pendingLoad = false;
                // Removing before posting keeps at most one pass queued, and a pass already
                // running is left to finish.
                if (!loadRunnable.isRunning()) {
                    TaskExecutor.removeCallbacks(loadRunnable);
                    TaskExecutor.postDelayed(loadRunnable, 300L);
                }
            } else {
                if (wifi) {
                    if (!loadRunnable.isRunning()) {
                        TaskExecutor.removeCallbacks(loadRunnable);
                        TaskExecutor.postDelayed(loadRunnable, 300L);
                    }
                }
            }
            listenerRegistered = false;
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * Asks the adapter on display to reload, except after destroy.
     */
    public void reloead() {
        if (currentBanner != null && !destroyed) {
            currentBanner.reload();
        }
    }

    public void setBannerAdListener(MsBannerAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 隐藏banner广告
     *
     * @param hiden true 隐藏；false 显示
     */
    public void setHiden(boolean hiden) {
        // The flag is stored at once but read inside the posted task, so the last call made before
        // it runs decides.
        this.hidden = hiden;
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Hiding applies at once; showing again applies once a banner is on display.
                if (parentView != null && (hidden || currentBanner != null)) {
                    parentView.setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs 3 seconds after the view is added; it keeps a hidden banner hidden, tells the app
     * listener, and sends the SHOW report.
     */
    private void onBannerShown() {
        Logger.debug("MsBannerAd: " + placementId + ", set banner to visible, isHiden:" + hidden);
        if (!hidden) {
            parentView.setVisibility(View.VISIBLE);
        }
        if (adListener != null) {
            adListener.onDisplayed();
        }
        reportAction(BannerActionEnum.SHOW);
    }

    /**
     * 按配置依次加载各广告源的banner，无网络时等待网络恢复
     */
    private void loadBanners() {
        // Offline: mark the load as pending and register once for network changes, so
        // onNetworkChanged can post loadRunnable again.
        if (!NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
            pendingLoad = true;
            if (!listenerRegistered) {
                listenerRegistered = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }
            return;
        }
        ArrayList<AdInfo> adInfos = adConfig.getAdInfos();
        for (int i = 0; i < adInfos.size(); i++) {
            final AdInfo adInfo = adInfos.get(i);
            final int index = i;
            // Each pass creates a fresh adapter per network; index is its config position and
            // decides which loaded banner wins, lower first.
            final BannerAdapterBase banner = BannerAdapterFactory.createBannerAdapter(contextRef.get(), adInfo.networkId);
            if (banner == null) {
                Logger.errorWithCause("MsBannerFactory return null with: " + adInfo.networkId, null);
                continue;
            }
            banner.setConfig(adInfo);
            banner.setAdType(getAdType());
            // Clicks are forwarded to the app listener on the UI thread and reported.
            banner.setBannerListener(new MsBannerListener() {

                @Override
                public void onClicked() {
                    Logger.debug("MsBannerAd: " + placementId + " onClicked " + banner.getAdInfo().networkId);
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onClicked();
                            }
                        }

                    });
                    reportAction(BannerActionEnum.CLICK);
                }

            });
            scheduleLoad(index, banner);
        }
    }

    private void addImpressionListener() {
        impressionListener = new ImpressionHandler();
        ImpressionsEmitter.addListener(impressionListener);
    }

    private void scheduleLoad(final int index, final BannerAdapterBase banner) {
        // An adapter already ready or loading is skipped, so repeated passes or retries do not
        // start a second load on it.
        if (!(banner.isAdReady() || banner.isLoading())) {
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    MsBannerLoadCallback callback = new MsBannerLoadCallback() {
                        @Override
                        public void onError(String error) {
                            try {
                                // facebook 的特定错误需要延长重试间隔
                                long errorDelTime = 0;
                                // For adapters whose network id contains the checked name, three
                                // known error messages add an extra wait of 35, 45 or 15 minutes
                                // to the retry delay; any other error adds nothing.
                                if (!TextUtils.isEmpty(error) && banner.getAdInfo().networkId.contains("facebook")) {
                                    if (error.contains("Ad was re-loaded too frequently")) {
                                        errorDelTime = 35 * 60 * 1000;
                                    } else if (error.contains("No fill")) {
                                        errorDelTime = 45 * 60 * 1000;
                                    } else if (error.contains("Application is blocked")) {
                                        errorDelTime = 15 * 60 * 1000;
                                    }
                                }
                                scheduleRetry(index, banner, errorDelTime);
                            } catch (Throwable ignore) {

                            }
                        }

                        @Override
                        public void onLoaded() {
                            try {
                                Logger.debug("MsBannerAd: " + placementId + ": onLoaded "
                                        + banner.getAdInfo().networkId);
                                // A success resets this index's retry count so a later failure
                                // starts from the first retry delay.
                                loadCountMap.put(index, 0);
                                TaskExecutor.runOnUiThread(new SafeRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view is touched only on the UI thread;
                                        // showLoadedBanner decides whether this banner replaces
                                        // the current one.
                                        showLoadedBanner(index, banner);
                                    }

                                }));
                            } catch (Throwable ignore) {
                            }
                        }

                    };
                    try {
                        banner.load(callback);
                    } catch (Throwable e) {
                        // A load that throws discards the adapter and goes down the same error
                        // path, so it is retried like a reported failure.
                        banner.discard();
                        callback.onError(e.getMessage());
                    }
                }

            });
        }
    }

    /**
     * Runs from both constructors, and again from the config-load listener when no config existed
     * at construction.
     */
    private void initBanner() {
        try {
            // The config is kept under the default placement; placementId stays the given name
            // for the reports. If there is no config, no parent, impression listener or load is
            // set up.
            adConfig = OnlineConfig.getInstance().getBannerConfig(getAdType() + "_" + AdsStrTable.DEFAULT_PLACEMENT);
            if (adConfig == null) {
                Logger.debug("没有配置banner广告 ");
                // A banner made before the config arrives sets itself up once it does.
                OnlineConfig.getInstance().addBannerConfigLoadListener(new BannerConfigLoadListener() {
                    @Override
                    public void onConfigLoaded() {
                        initBanner();
                    }
                });
                return;
            }
            if (parentView == null) {
                parentView = new RelativeLayout(contextRef.get());
            }
            addImpressionListener();
            // Skips posting while a pass is running.
            if (!loadRunnable.isRunning()) {
                TaskExecutor.postDelayed(loadRunnable, 2000L);
            }
        } catch (Throwable e) {
            Logger.error("横幅广告位" + placementId + "初始化发生错误，请稍后重试" + e.getMessage());
        }
    }

    /**
     * 显示加载完成的banner，只有序号小于当前显示的banner时才替换
     */
    final void showLoadedBanner(final int index, final BannerAdapterBase banner) {
        try {
            // Runs on the UI thread; after destroy, or before a parent exists, a late banner is
            // released at once.
            if (parentView == null || destroyed) {
                banner.destroy();
                return;
            }
            // Only a banner from an earlier config index replaces the current one. The replaced
            // adapter is destroyed before the new view is added; another from a later index is
            // released.
            if (index < currentIndex) {
                parentView.removeAllViews();
                if (currentBanner != null) {
                    currentBanner.destroy();
                }
                currentIndex = index;
                currentBanner = banner;
                // Width wraps the banner view and height is 50 dp converted to pixels, centred
                // horizontally in the parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(contextRef.get(), 50));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parentView.addView(banner.getView(), params);
                // The shown callback and report come 3 seconds after the view is added.
                TaskExecutor.runOnUiThreadDelayed(new SafeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onBannerShown();
                    }

                }), 3000L);
            } else if (banner != currentBanner) {
                // The adapter already on display reaching here again is kept; any other loser is
                // destroyed.
                banner.destroy();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Parameters are the current banner's network id, URL-encoded, and placementId under two keys;
     * any error, encoding included, drops the report.
     */
    private void reportAction(BannerActionEnum state) {
        try {
            HashMap<String, String> map = new HashMap<>();
            if (currentBanner != null) {
                if (currentBanner.getAdInfo() != null && currentBanner.getAdInfo().networkId != null) {
                    map.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(currentBanner.getAdInfo().networkId, Constants.ENCODING));
                }
            }
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, placementId);
            map.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, placementId);
            switch (state) {
                case SHOW:
                    EventReporter.getInstance().newEvent(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOW).withParams(map).report();
                    break;
                case SHOWOK:
                    map.put("__s_aff_info", URLEncoder.encode(impressionJson, Constants.ENCODING));
                    EventReporter.getInstance().newEvent(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOWOK).withParams(map).report();
                    break;
                case CLICK:
                    map.put("__s_aff_info", URLEncoder.encode(impressionJson, Constants.ENCODING));
                    EventReporter.getInstance().newEvent(AdsStrTable.ADS_KEY_NAME__NEW_BRA_CLICK).withParams(map).report();
                    break;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Gives up once the index has been retried maxRetry times; otherwise waits RetryConfig's delay
     * for the current count plus the error delay. With maxRetry 3, counts 0, 1 and 2 retry and the
     * fourth failure stops.
     */
    final void scheduleRetry(final int index, final BannerAdapterBase banner, long errorDelTime) {
        final int maxRetry = RetryConfig.getInstance().getMaxRetryCount();
        // An index with no entry counts as 0 retries.
        final int retryCount = loadCountMap.indexOfKey(index) >= 0 ? loadCountMap.get(index) : 0;
        long nextLoadGap;
        if (retryCount < maxRetry) {
            nextLoadGap = RetryConfig.getInstance().getRetryDelay(retryCount);
        } else {
            return;
        }
        // The count is raised before the retry is scheduled, so the next failure reads the higher
        // value.
        loadCountMap.put(index, retryCount + 1);
        TaskExecutor.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    banner.destroy();
                } else {
                    scheduleLoad(index, banner);
                }
            }
        }, nextLoadGap + errorDelTime);
    }

    /**
     * SHOW comes from onBannerShown, SHOWOK from an impression, CLICK from the adapter's click
     * callback.
     */
    enum BannerActionEnum {
        SHOW,
        SHOWOK,
        CLICK
    }

    /**
     * Receives impressions from every ad unit; only those whose unit id matches an affKey in this
     * placement's config are recorded and reported as SHOWOK.
     */
    private class ImpressionHandler implements ImpressionListener {

        @Override
        public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
            boolean isValid = false;
            for (AdInfo info : adConfig.getAdInfos()) {
                if (info.affKey.equals(adUnitId)) {
                    isValid = true;
                }
            }
            if (!isValid) {
                return;
            }
            if (impressionData != null) {
                impressionJson = impressionData.getJsonRepresentation().toString();
            } else {
                impressionJson = "no data";
            }
            reportAction(BannerActionEnum.SHOWOK);
        }

    }
}
