/*
 * Shared base for wrappers of full-screen ads, generic over the callback type T that is told of a
 * load's outcome. A caller's callback is held in pendingLoadResult while loadRunnable, once
 * posted, polls prepareAd every 3 seconds on the executor and then hands that callback to
 * notifyLoadSuccess or notifyLoadFailed on the main thread, clearing it so it is told at most
 * once. Show-side events go through ReportAdEvent, which builds ReportPayload objects from
 * mShowingAdapter's config, placementName and requestId and passes them to a reporter picked in
 * the constructor from getAdType. Click throttling and the 5-second load timeout are kept as plain
 * timestamps.
 */
package com.ms.sdk.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.report.IReportEvent;
import com.ms.sdk.managerad.report.InterstitialReporter;
import com.ms.sdk.managerad.report.ReportPayload;
import com.ms.sdk.managerad.report.RewardVideoReporter;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.SafeRunnable;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MsBaseWrapper<T> {

    /**
     * 当前正在使用的广告适配器
     */
    public AdAdapter mShowingAdapter;
    /**
     * 请求广告的策略
     */
    protected RequestStrategy<AdAdapter> requestStrategy;
    /**
     * Remark sent with the FAILED_SHOW report.
     */
    protected String openFailMessage;
    protected String requestId;
    /**
     * Aff info for the DID_SHOW, CLICK and GIVEN_REWORD reports; when it is empty those payloads
     * come out null.
     */
    protected String affInfo;
    protected String placementName = "";
    /**
     * 等待加载结果通知的回调
     */
    protected T pendingLoadResult;
    /**
     * 上次广告点击时间
     */
    protected long lastClickTime;
    /**
     * 启动广告加载的时间。0：加载结束
     */
    protected long loadStartTime;
    /**
     * Set only for interstitial and rewarded-video types; ReportAdEvent calls it without a check,
     * while reportShowStart skips when it is null.
     */
    private IReportEvent reportEvent;
    /**
     * 加载状态检测次数计数，超过20次则回调加载失败
     */
    protected AtomicInteger loadRetryCount = new AtomicInteger(0);
    /** 1 while the load check is scheduled or running, 0 once it has told its outcome. */
    protected AtomicInteger loadState = new AtomicInteger(0);
    /**
     * 每3秒检测一次加载状态，成功则回调加载成功，超过20次则回调加载失败
     */
    protected SafeRunnable loadRunnable = new SafeRunnable(new Runnable() {
        @Override
        public void run() {
            // A ready ad resets the retry counter and state, so the next load's polling starts
            // again from zero.
            if (prepareAd()) {
                Logger.info(getAdType() + "LoadCallback, onLoadSuccessed");
                loadRetryCount.set(0);
                loadState.set(0);
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reading and clearing pendingLoadResult in the same main-thread task
                        // hands each stored callback to one notify call; a null means no caller is
                        // waiting and nothing is told.
                        final T temp = pendingLoadResult;
                        pendingLoadResult = null;
                        if (temp != null) {
                            notifyLoadSuccess(temp);
                        }
                    }
                });

            } else {
                // getAndAdd returns the old count, so checks 0 through 19 reschedule and failure
                // is told on the 21st failed check, about 60 seconds after the first.
                if (loadRetryCount.getAndAdd(1) >= 20) {
                    Logger.warn(getAdType() + "LoadCallback, onLoadFailed");
                    loadRetryCount.set(0);
                    loadState.set(0);
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final T temp = pendingLoadResult;
                            pendingLoadResult = null;
                            if (temp != null) {
                                notifyLoadFailed(temp);
                            }
                        }
                    });
                } else {
                    // Reposting the same runnable keeps a single polling chain going until the ad
                    // is ready or the checks run out.
                    TaskExecutor.postDelayed(loadRunnable, 3000L);
                }
            }
        }
    });

    /**
     * getAdType is abstract and runs here before subclass fields are initialised, so it must
     * return a value that does not depend on them; any other type leaves reportEvent null.
     */
    public MsBaseWrapper() {
        if (getAdType() == MsAdType.INTERSTITIAL) {
            reportEvent = new InterstitialReporter();
        } else if (getAdType() == MsAdType.REWARDVIDEO) {
            reportEvent = new RewardVideoReporter();
        }
    }

    /**
     * Returns "" when everything is set, otherwise a message for a null adapter or the index of
     * the first empty param; for example an empty value at index 1 gives "1 param is null ".
     */
    private String checkParams(AdAdapter adapter, String... params) {
        if (adapter == null) {
            return " adapter is null";
        }
        for (int i = 0; i < params.length; i++) {
            if (TextUtils.isEmpty(params[i])) {
                return i + " param is null ";
            }
        }
        return "";
    }

    /**
     * 返回已就绪广告的名称
     *
     * @return aff|||aff|||aff
     */
    private String getReadyAffString() {
        // Order follows the HashSet's iteration, so the joined names come in no fixed order.
        HashSet<String> readyAffNames = requestStrategy.getReadyAffNames();
        StringBuilder affBuilder = new StringBuilder();
        // Each name is prefixed with the separator and the first three characters are cut off
        // afterwards: {a, b} builds "|||a|||b" and returns "a|||b".
        for (String name : readyAffNames) {
            affBuilder.append("|||").append(name);
        }
        // Any name adds at least three characters, so this holds only for an empty set.
        if (affBuilder.length() < 3) {
            return "";
        }
        return affBuilder.substring(3);
    }

    /**
     * Each event maps to one reporter call; the payload builders return null when mShowingAdapter
     * or its config is missing, and that null is passed on as is.
     */
    public void ReportAdEvent(AdsEvent event) {
        switch (event) {
            //广告加载成功，准备开始显示
            case TO_SHOW:
                // 其他字段没有，吧就绪的广告列表放到remark中。
                reportEvent.reportShow(createReportEntity(getReadyAffString()));
                break;
            //广告展示失败
            case FAILED_SHOW:
                reportEvent.reportShowNOk(createReportEntity(openFailMessage));
                break;
            case DID_SHOW:
                // The impress-data payload is null when placementName, requestId or affInfo is empty.
                // That null goes on to the reporter.
                reportEvent.reportShowOk(createReportEntityWithImpressData(affInfo));
                break;
            // Sends only the type key and placement name, so no showing adapter is needed; ad
            // types other than these two report nothing.
            case NT_FOUND:
                if (getAdType() == MsAdType.REWARDVIDEO) {
                    reportEvent.reportNTFound(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video, placementName);
                } else if (getAdType() == MsAdType.INTERSTITIAL) {
                    reportEvent.reportNTFound(AdsStrTable.ADS_MAP_KEY_NAME_interstitial, placementName);
                }
                break;
            case CLICK:
                reportEvent.reportClick(createReportEntityWithImpressData(affInfo));
                break;
            //关闭广告，附带是否已获得奖励
            case CLOSE:
                // The remark is "1" when the subclass says the reward was earned on close, else
                // "0".
                reportEvent.reportClose(createReportEntity(isRewardCallback() ? "1" : "0"));
                break;
            //激励广告发放奖励
            case GIVEN_REWORD:
                reportEvent.reportRewardOk(createReportEntityWithImpressData(affInfo));
                break;
            default:
                break;
        }
    }

    /**
     * 根据点击时间判断，两次点击至少要间隔2秒钟以上
     */
    protected boolean canClick() {
        long currentMillis = System.currentTimeMillis();
        // The gap only works if recordClickTime is called on an accepted click; with lastClickTime
        // still 0 the first click always passes, and a click 1500 ms after the last is ignored
        // while one at 2500 ms passes.
        if (currentMillis - lastClickTime < 2000) {
            Logger.warn(" 连续点击播放，忽略此次点击");
            return false;
        }
        return true;
    }

    public ReportPayload createReportEntity() {
        // Needs mShowingAdapter to be set; builds the payload without a remark.
        return new ReportPayload(mShowingAdapter.getConfig(), placementName, requestId);
    }

    public ReportPayload createReportEntityWithImpressData(String affInfo) {
        // Param indexes in any error message are 0 = placementName, 1 = requestId, 2 = affInfo. Returns
        // null if any of them is empty.
        String checkResult = checkParams(mShowingAdapter, placementName, requestId, affInfo);
        if (!TextUtils.isEmpty(checkResult)) {
            Logger.error("createReportEntityWithImpressData has error :" + checkResult);
            return null;
        }
        ReportPayload reportPayload = new ReportPayload(mShowingAdapter.getConfig(), placementName, requestId);
        reportPayload.setAffInfo(affInfo);
        return reportPayload;
    }

    protected String getShowingAdName() {
        if (mShowingAdapter != null && mShowingAdapter.getConfig() != null) {
            // Network id of the adapter on show, or "" when there is none.
            return mShowingAdapter.getConfig().networkId;
        }
        return "";
    }

    /**
     * 如果启动加载时间超过，5秒钟则视为超时
     */
    protected boolean isLoadExpired() {
        // A loadStartTime of 0 means no load is being timed and never counts as expired; a start
        // at 10000 ms reads as expired from 15001 ms on.
        return loadStartTime > 0 && System.currentTimeMillis() - loadStartTime > 5000;
    }

    protected boolean canShowAd() {
        return true;
    }

    protected void recordClickTime() {
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * With 0 stored, isLoadExpired stays false until a new start time is set.
     */
    protected void cancelLoadTimeout() {
        loadStartTime = 0;
    }

    /**
     * Reports that a show was asked for, with the networks that had an ad ready; nothing is
     * reported while no adapter is held for showing.
     */
    protected void reportShowStart() {
        if (reportEvent != null && requestStrategy != null && mShowingAdapter != null) {
            // Uses the same ready-network remark as the TO_SHOW report.
            reportEvent.reportShowRes(createReportEntity(getReadyAffString()));
        }
    }

    /**
     * 创建上报数据，附带备注信息
     */
    public ReportPayload createReportEntity(String affInfo) {
        // A null or empty remark is sent as "".
        if (TextUtils.isEmpty(affInfo)) {
            affInfo = "";
        }
        // Without an adapter or its config there is nothing to describe, so callers get null.
        if (mShowingAdapter == null || mShowingAdapter.getConfig() == null) {
            return null;
        }
        return new ReportPayload(mShowingAdapter.getConfig(), placementName, requestId, affInfo);
    }


    /**
     * 延迟加载
     *
     * @param delaySecond 单位：秒
     */
    protected final void loadAfterDelay(int delaySecond) {
        // Does nothing without a strategy or an SDK context; the context is taken now, not when
        // the delayed load runs.
        if (requestStrategy == null) {
            return;
        }
        final Context context = MsSDK.getContext();
        if (context == null) {
            return;
        }
        // delaySecond is multiplied by a long, so for example 5 gives a delay of 5000 ms with no
        // int overflow.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStrategy.load(context);
            }
        }, delaySecond * 1000L);
    }

    /**
     * 毁掉正在显示的广告适配器
     */
    protected void destroyShowingAdapter() {
        // Errors from the adapter's destroy are swallowed so the reference is always cleared.
        if (mShowingAdapter != null) {
            try {
                mShowingAdapter.destroy();
            } catch (Throwable ignore) {
            }
            mShowingAdapter = null;
        }
    }

    /**
     * 加载成功时回调
     *
     * @param adInfo 等待通知的回调
     */
    protected abstract void notifyLoadSuccess(T adInfo);

    /**
     * Called on the main thread once the load checks run out, with the callback that was waiting.
     */
    protected abstract void notifyLoadFailed(T adInfo);

    /**
     * 加载是否成功
     */
    protected abstract boolean prepareAd();

    /**
     * 广告是否准备就绪
     */
    public abstract boolean isReady();

    /**
     * 关闭时是否已获得奖励
     */
    public abstract boolean isRewardCallback();

    /**
     * Supplies the callback that the load check later hands to the notify methods.
     */
    public abstract void setLoadCallback(T callback);

    /**
     * 获取广告类型
     */
    public abstract MsAdType getAdType();

    /**
     * Each constant selects one branch of ReportAdEvent.
     */
    public enum AdsEvent {
        TO_SHOW,
        DID_SHOW,
        GIVEN_REWORD,
        FAILED_SHOW,
        NT_FOUND,
        CLICK,
        CLOSE,
    }
}
