/*
 * Wraps the rewarded video placement: prepareAd peeks a ready adapter into pendingAdapter, and
 * show moves it into mShowingAdapter on a TaskExecutor task before doShow attaches a fresh
 * listener and shows it. Adapter callbacks pass through reportEvent, which stops the load timeout,
 * records lastEvent and sets rewarded on GIVEN_REWORD before the event is reported. On close the
 * app hears onVideoAdClosed and then the reward outcome. Both close and open failure clear the
 * current key and the app status listener, destroy the adapter and queue a reload. setLoadCallback
 * answers at once when an ad is ready and otherwise schedules one delayed load.
 */
package com.ms.sdk.wrapper.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.config.VideoPlacement;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.openup.common.ContextUtil;
import com.openup.common.tool.Logger;
import com.openup.common.tool.NetworkUtil;
import com.openup.common.task.executor.TaskExecutor;

public class RewardVideoWrapper extends MsBaseWrapper<MsRewardVideoLoadCallback> {

    /**
     * Counts missing-config reports for needsConfigRetry; nothing here resets it, so at most three
     * NT_FOUND events are sent over the object's life.
     */
    private int retryCount;
    private VideoPlacement videoConfig;
    private MsRewardVideoAdListener rewardVideoAdListener;
    /**
     * Cleared by doShow and set by reportEvent on GIVEN_REWORD; read on close and by
     * isRewardCallback.
     */
    private boolean rewarded = false;
    /**
     * Ready adapter from prepareAd that is waiting to be shown; show's task moves it to
     * mShowingAdapter and clears this slot.
     */
    private AdAdapter pendingAdapter;
    private MsBaseAdListener baseListener;
    /**
     * Last event passed through reportEvent; notifyRewardResult reads it to tell a failed show
     * from a completed one.
     */
    private AdsEvent lastEvent;

    /**
     * Only the null check is done: the activity is not kept, and prepareAd peeks with
     * MsSDK.getContext() instead.
     */
    protected RewardVideoWrapper(Activity activity) {
        if (activity == null){
            throw  new IllegalArgumentException("activity is null");
        }
    }

    private void notifyRewardResult() {
        if (rewardVideoAdListener == null){
            return;
        }
        // A failed show wins over the reward flag, so the app hears onVideoAdDontReward even if
        // rewarded is true; with neither a failure nor a reward, nothing is sent.
        if (lastEvent == AdsEvent.FAILED_SHOW) {
            rewardVideoAdListener.onVideoAdDontReward("Watch ads has error failed show");
            return;
        }
        if (rewarded){
            rewardVideoAdListener.onVideoAdReward();
        }
    }

    private void clearAdState(){
        // Clears the app status listener and the current key that doShow set; it runs on close and
        // on open failure.
        OnlineConfig.getInstance().setAppStatusListener(null);
        LoadManager.getInstance().setCurrentKey(null);
    }

    private MsBaseAdListener createAdListener() {
        // Each call makes a new listener kept in baseListener; app callbacks here are called
        // directly on the adapter's callback thread, not posted to TaskExecutor.
        this.baseListener = new MsBaseAdListener() {
            @Override
            public void onAdClicked() {
                Logger.logDebug("RewardVideo onAdClicked " + placementName);
                reportEvent(AdsEvent.CLICK);
                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onVideoAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                Logger.logDebug("RewardVideo onAdClosed " + placementName);

                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onVideoAdClosed();
                }
                // This must run before reportEvent(CLOSE), because that call overwrites lastEvent,
                // which notifyRewardResult reads to spot an earlier FAILED_SHOW.
                notifyRewardResult();
                reportEvent(AdsEvent.CLOSE);
                clearAdState();
                destroyShowingAdapter();
                loadAfterDelay(2);
            }

            @Override
            public void onAdOpenFail(String reason) {
                Logger.logInfo("RewardVideo onAdOpenFail: " + placementName + " reason : " + reason);
                // FAILED_SHOW is recorded in lastEvent, and the app then hears onVideoAdDontReward
                // with the adapter's reason.
                reportEvent(AdsEvent.FAILED_SHOW);
                clearAdState();
                openFailMessage = reason;
                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onVideoAdDontReward(reason);
                }
                Logger.logWarning("RewardVideo onAdOpenFail, message: " + reason);
                // As on close: the failed adapter goes and the next load is queued.
                destroyShowingAdapter();
                loadAfterDelay(2);

            }

            @Override
            public void onAdOpened() {
                Logger.logInfo("RewardVideo onAdOpened: " + placementName);
                reportEvent(AdsEvent.TO_SHOW);
                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onVideoAdDisplayed();
                }
            }

            @Override
            public void onAdRewarded() {
                Logger.logInfo("RewardVideo onAdRewarded: " + placementName);
                // This only records the reward through reportEvent; the app learns of it on close
                // through notifyRewardResult.
                reportEvent(AdsEvent.GIVEN_REWORD);
            }

            @Override
            public void onImpression(String impressionInfo) {
                affInfo = impressionInfo;
                reportEvent(AdsEvent.DID_SHOW);
            }
        };
        return baseListener;

    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public boolean isReady() {
        // In this class mShowingAdapter is assigned only when show's task starts a show, so any
        // held adapter means a show is in progress and no second ad is offered, whether it is
        // loaded or not.
        if (mShowingAdapter != null) {
            return false;
        }
        boolean isReady = NetworkUtil.isNetworkAvailable(ContextUtil.getContext());
        if (!isReady) {
            return false;
        }
        if (prepareAd() && canShowAd()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isRewardCallback() {
        return rewarded;
    }


    /**
     * These report methods log to DebugLog with the placement, the showing ad name and the
     * requestId set by the last doShow.
     */
    public void reportPluginShow(String placement) {
        DebugLog.logPluginShow(this.placementName, getShowingAdName(), placement,this.requestId);
    }

    public void reportPluginShowDid(String placement) {
        DebugLog.logPluginShowDid(this.placementName, getShowingAdName(), placement,this.requestId);
    }

    public void reportRDRewardCancel(String message) {
        DebugLog.logRewardCancel(this.placementName, getShowingAdName(), message,this.requestId);
    }

    public void reportRDRewardClick(String message) {
        DebugLog.logDebug(new String[]{this.placementName, getShowingAdName(), message,this.requestId});
    }

    public void reportRDRewardClose(String message) {
        DebugLog.logInfo(this.placementName, getShowingAdName(), message, this.requestId);
    }

    public void reportRDRewardGiven(String message) {
        DebugLog.logWarning(this.placementName, getShowingAdName(), message,this.requestId);
    }

    public void setVideoAdListener(MsRewardVideoAdListener rewardVideoListener) {
        this.rewardVideoAdListener = rewardVideoListener;
    }

    public void show(String pendingShowPlacementName) {

        // The placement name passed here replaces placementName for this show and later reports;
        // an empty name stops the show with only a log line.
        if (TextUtils.isEmpty(pendingShowPlacementName)) {
            Logger.log(" invalidated placement");
            return;
        }
        this.placementName = pendingShowPlacementName;

        // prepareAd runs before canClick, so a ready adapter lands in pendingAdapter even if the
        // click gate then refuses.
        if (!prepareAd()) {
            return ;
        }
        if (!canClick()) {
            return;
        }

        reportShowStart();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task takes the pending adapter into mShowingAdapter and clears the slot,
                    // so a later prepareAd peeks again; with a null AdInfo the placement is not
                    // stamped, but the show goes on.
                    if (pendingAdapter != null) {
                        mShowingAdapter = pendingAdapter;
                        pendingAdapter = null;
                        AdInfo adInfo = mShowingAdapter.getConfig();
                        if (adInfo != null) {
                            adInfo.placement = placementName;
                        }
                        doShow();
                    } else {
                        Logger.log("视频广告没有达到显示条件");
                    }
                } catch (Throwable t) {

                }
            }
        });
    }

    @Override
    protected boolean prepareAd() {

        // A pending ready adapter is reused until isLoadExpired reports its load time too old;
        // then the slot and loadStartTime are cleared and a new peek follows.
        if (pendingAdapter != null && pendingAdapter.isAdReady()) {
            if (!isLoadExpired()) {
                return true;
            }
            loadStartTime = 0;
            pendingAdapter = null;
        }

        loadAdConfig();
        if (videoConfig == null) {
            return false;
        }
        requestStrategy = RequestStrategyFactory.getStrategy(videoConfig);
        if (requestStrategy == null) {
            return false;
        }

        // At least one ad info is needed because get(0) is taken, and no exception is caught in
        // this method.
        AdAdapter tempAdapter = requestStrategy.peek(MsSDK.getContext(), videoConfig.getAdInfos().get(0).affKey, false);
        boolean isReady = tempAdapter != null && tempAdapter.isReady();
        if (!isReady) {
            tempAdapter = null;
        }
        if (tempAdapter != null) {
            Logger.logDebug("MsRewardVideoWrapper peek成功，key: " + tempAdapter.getConfig().affKey);
        } else {
            Logger.logDebug("MsRewardVideoWrapper peek失败 ");
        }
        // Only a ready adapter is kept; its peek time starts the expiry clock, and doShow later
        // resets loadStartTime and takes requestId.
        if (tempAdapter != null) {
            pendingAdapter = tempAdapter;
            loadStartTime = System.currentTimeMillis();
        }
        return isReady;
    }

    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback loadCallback) {
        pendingLoadResult = loadCallback;
        // On immediate success the callback is notified once and then cleared from
        // pendingLoadResult; any pending delayed load is stopped by resetting loadState.
        if (prepareAd()) {
            if (pendingLoadResult != null) {
                pendingLoadResult.onLoadSuccessed();
                pendingLoadResult = null;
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

    protected void doShow() {
        if (mShowingAdapter != null) {
            AdInfo info = mShowingAdapter.getConfig();
            if (info != null){
                Logger.logDebug("视频广告展示,key is ：" + mShowingAdapter.getConfig().affKey);
            }
            // rewarded is cleared for the new show, so a reward from an earlier show is not
            // reported again.
            rewarded = false;
            loadStartTime = System.currentTimeMillis();
            requestId = mShowingAdapter.getRequestId();
            LoadManager.getInstance().setCurrentKey(mShowingAdapter.getConfig().getPrimaryKey());

            OnlineConfig.getInstance().resetAppStatus();
            // A new listener is attached before show, so callbacks fired during show are caught.
            mShowingAdapter.setListener(createAdListener());
            mShowingAdapter.show();

            if (requestStrategy != null) {
                requestStrategy.doAfterAdapterShowed(mShowingAdapter);
            }
        }
    }

    protected void loadAdConfig() {
        // The key comes from the ad type and a fixed default name, not from placementName.
        String key = MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO;
        VideoPlacement tempConfig = OnlineConfig.getInstance().getVideoPlacement(key);
        // A null config is reported as NT_FOUND while retryCount is below 3, but videoConfig is
        // still set to null, so prepareAd returns false either way. Example: the first three
        // lookups with no config each send NT_FOUND, and the fourth sends nothing.
        if (needsConfigRetry(tempConfig)) {
            ReportAdEvent(AdsEvent.NT_FOUND);
            Logger.logWarning("视频广告位没有查询到有效配置，请稍后重试");
        }
        videoConfig = tempConfig;
    }

    @Override
    protected void notifyLoadSuccess(MsRewardVideoLoadCallback resultCallback) {
        resultCallback.onLoadSuccessed();
    }


    // A missing config is reported at most three times.
    private boolean needsConfigRetry(VideoPlacement config){
        if (config == null && retryCount < 3){
           retryCount ++;
           return  true;
        }else {
            return false;
        }
    }
    @Override
    protected void notifyLoadFailed(MsRewardVideoLoadCallback resultCallback) {
        resultCallback.onLoadFailed();
    }

    private void reportEvent(AdsEvent event){
        // Every adapter callback goes through here, so each one stops the load timeout; only
        // GIVEN_REWORD changes rewarded, and it stays true until the next doShow.
        cancelLoadTimeout();
        lastEvent = event;
        switch (lastEvent){
            case GIVEN_REWORD:
                rewarded = true;
                break;
            default:
                break;
        }
        ReportAdEvent(event);
    }
}
