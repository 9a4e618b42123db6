/*
 * Loads every ad source of one ad slot's configuration in parallel and, when an ad is wanted,
 * picks the first ready one in configuration order. setConfigItem builds a one-entry AffinityQueue
 * per AdInfo and lists them in readyQueues. A GuardedTask wraps loadAllAffs, which on another
 * thread requests the head of each ready queue through the shared LoadManager with a single
 * LoadCallback. That callback clears a source's retry count on success; on failure it may start
 * the next queued source and schedule a delayed retry whose delay grows with the count kept in
 * retryCounts. peek, load and preload resubmit the preload task unless it is running, and a config
 * change clears all queues, counts and the running flag.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.core.config.RetryConfig;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.managerad.load.LoadCallback;
import com.ms.sdk.managerad.load.LoadManager;
import com.openup.common.SafeRunnable;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;
import com.openup.common.tool.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * Shared by all instances; peek falls back to the singleton when it is null, and each load
     * pass re-reads the singleton before issuing requests.
     */
    private static volatile LoadManager loadManager = LoadManager.getInstance();

    /**
     * Created in the constructor after setConfigItem has already run, and passed to every
     * putAdToLoad call.
     */
    private LoadCallback<AdInfo> loadCallback;

    private ConfigItem configItem;

    /**
     * Wraps loadAllAffs; its state tells load, peek and preload whether to resubmit it. It is
     * cancelled and set to null when the config becomes null.
     */
    private GuardedTask preloadTask;

    /**
     * Set to the size of the current AdInfo list; zero makes loadAllAffs, loadAff and the error
     * callback do nothing.
     */
    private int initNumber;   //  初始化要请求的联盟数量

    /**
     * Maps each configured AdInfo, by its equals/hashCode, to its own queue; read on load, on
     * error and after an ad is shown.
     */
    private Map<AdInfo, AffinityQueue> affinityQueueMap = new ConcurrentHashMap<>();

    /**
     * Attempts per primary key, where a missing entry means zero; scheduleRetry stops at
     * RetryConfig's maximum, onError seeds the next source with 1, and onLoaded removes the entry.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * AdInfos in configuration order; this order is peek's priority, and the list is the
     * membership test used by the callbacks.
     */
    private final List<AdInfo> affInfos = Collections.synchronizedList(new ArrayList<>());

    /**
     * Queues whose heads each load pass requests; its monitor also guards the reset in
     * setConfigItem.
     */
    private final List<AffinityQueue> readyQueues = Collections.synchronizedList(new ArrayList<>());

    private final List<String> loadingKeys = Collections.synchronizedList(new ArrayList<>());

    /**
     * True while a load pass is issuing requests, so an overlapping pass returns at once.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private AffinityQueue affinityQueue;

    /**
     * An ordered list of sources to try, plus the subset currently loading.
     */
    private static final class AffinityQueue {
        final ArrayList<AdInfo> queue = new ArrayList<>(1),/* 待加载的队列*/
                pending = new ArrayList<>(1); //正在加载的联盟

        void add(AdInfo affinity) {
            queue.add(affinity);
        }

        void removePending(AdInfo affinity) {
            if (affinity != null && !pending.isEmpty()) {
                pending.remove(affinity);
            }
        }

        /**
         * Returns the head when adInfo is null; otherwise returns the entry after adInfo (matched
         * by equals or by primary key), or null if adInfo is last or absent. Example: with [A, B,
         * C], B gives C and C gives null.
         */
        AdInfo nextAff(AdInfo adInfo) {
            AdInfo next = null;
            if (queue.size() > 0) {
                if (adInfo == null) {
                    next = queue.get(0);
                } else {
                    AdInfo found = findAff(queue, adInfo);
                    int index = queue.indexOf(found);
                    if (index >= 0) {
                        ++index;
                        if (index < queue.size()) {
                            next = queue.get(index);
                        }
                    }
                }
            }
            return next;
        }

        /**
         * Adds only if no pending entry is equal to it or shares its primary key, so repeated
         * loads do not duplicate it.
         */
        void addPending(AdInfo affinity) {
            if (affinity == null) {
                return;
            }
            AdInfo pendingAff = findAff(pending, affinity);
            if (pendingAff == null) {
                pending.add(affinity);
            }
        }

        /**
         * Tries equals first, then falls back to comparing primary keys, and returns the list's
         * own element rather than the argument.
         */
        private AdInfo findAff(ArrayList<AdInfo> list, AdInfo adInfo) {
            int index = list.indexOf(adInfo);
            if (index < 0) {
                for (AdInfo info : list) {
                    if (info.getPrimaryKey().equals(adInfo.getPrimaryKey())) {
                        return info;
                    }
                }
            } else {
                return list.get(index);
            }
            return null;
        }
    }

    /**
     * setConfigItem runs before the callback exists; it only builds queues and does not load, so
     * the callback is in place before any load pass is submitted.
     */
    public ParallelRequestStrategy(ConfigItem item) {
        setConfigItem(item);
        if (loadCallback == null) {
            initLoadCallback(MsSDK.getContext().getApplicationContext());
        }
        if (preloadTask == null) {
            createPreloadTask();
        }
    }

    /**
     * 广告展示后操作
     */
    @Override
    public void doAfterAdapterShowed(final AdAdapter adapter) {
        // The work runs on TaskExecutor: the shown ad is removed from LoadManager's loaded ads by
        // primary key, and it is taken off its queue's pending list.
        if (adapter == null) {
            return;
        }
        TaskExecutor.submit(new SafeRunnable(new Runnable() {
            @Override
            public void run() {
                if (adapter.getConfig() == null || adapter.getConfig().getPrimaryKey() == null) {
                    return;
                }
                loadManager.removeLoadedAd(adapter.getConfig().getPrimaryKey());
                AffinityQueue queue = affinityQueueMap.get(adapter.getConfig());
                if (queue != null) {
                    queue.removePending(adapter.getConfig());
                }
            }
        }));
    }

    @Override
    public HashSet getReadyAffNames() {
        // Collects the networkId of each configured source whose loaded adapter reports ready;
        // sources that share a networkId collapse into one entry.
        ArrayList<AdInfo> list = configItem.getAdInfos();
        HashSet<String> set = new HashSet<>(list.size());
        for (AdInfo adInfo : list) {
            AdAdapter adapter = loadManager.getLoadedAd(adInfo.getPrimaryKey());
            if (adapter != null && adapter.isAdReady()) {
                set.add(adInfo.networkId);
            }
        }
        return set;
    }

    /**
     * 提交预加载任务
     */
    @Override
    public void load(Context context) {
        if (configItem == null) {
            return;
        }
        if (preloadTask == null) {
            createPreloadTask();
        }
        // A running task is left alone; in any other state, cancel is called and the task is
        // submitted again.
        if (!preloadTask.isRunning()) {
            TaskExecutor.cancel(preloadTask);
            TaskExecutor.submit(preloadTask);
        }
    }

    /**
     * 挑选要展示的广告
     */
    @Override
    public AdAdapter peek(Context context, String impressionId, boolean autoLoadWhenNeeded) {
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        Map<String, AdAdapter> loadedMap = loadManager.getLoadedAds();
        AdAdapter found = null;
        try {
            if (!loadedMap.isEmpty()) {
                if (affInfos != null) {
                    // Copied so the loop runs over a snapshot while callbacks or a config change
                    // modify affInfos.
                    ArrayList<AdInfo> list = new ArrayList<>(affInfos);

                    if (!list.isEmpty()) {
                        // Sources are walked in config order, so the first ready one wins even if
                        // a later one finished loading sooner. A loaded but unready adapter is
                        // removed from the map and, if it is stale, destroyed first;
                        // canDestroy(false, ...) is always true.
                        for (AdInfo info : list) {
                            Logger.debug(configItem.getAdId() + " peek, 根据affinfo_list配置排序开始 affInfo is " + info.toString());
                            String key = info.getPrimaryKey();
                            AdAdapter adAdapter = loadedMap.get(key);
                            if (adAdapter != null) {
                                if (!adAdapter.isAdReady()) {
                                    if (adAdapter.isStale()) {
                                        if (canDestroy(false, adAdapter)) {
                                            adAdapter.destroy();
                                        }
                                    }
                                    loadedMap.remove(key);
                                } else {
                                    adAdapter.restoreForPreload();
                                    found = adAdapter;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (found != null) {
                    found.setRetryCount(3);
                }
            }
        } catch (Throwable e) {
            // Any failure during selection yields null, but the reload below still runs.
            found = null;
        }
        // When requested, a fresh load pass follows the selection so the slot refills; this is
        // skipped if the task is already running.
        if (autoLoadWhenNeeded) {
            if (preloadTask == null) {
                createPreloadTask();
            }
            if (!preloadTask.isRunning()) {
                //取消任务
                TaskExecutor.cancel(preloadTask);
                //提交任务
                TaskExecutor.submit(preloadTask);
            }
        }
        return found;
    }

    @Override
    public void preload(Context context) {
        if (configItem == null) {
            return;
        }
        Logger.debug("ParallelRequestStrategy preload is called: " + configItem.getAdId());
        // Unlike load, preload marks the task with state 2 before submitting it. A task already in
        // state 2 (marked but not yet started) is cancelled and submitted again. GuardedTask.run
        // resets the state, so the mark lasts only until execution begins.
        if (preloadTask == null) {
            this.createPreloadTask();
        } else if (preloadTask.isRunning()) {
            return;
        }
        if (preloadTask.isFinished()) {
            TaskExecutor.cancel(preloadTask);
        } else {
            preloadTask.markFinished();
        }
        //提交任务，来加载广告
        TaskExecutor.submit(preloadTask);
    }

    @Override
    public void setConfigItem(ConfigItem item) {
        // The same object, or a config with the same AdInfo set in any order, keeps all existing
        // queues and counts.
        if (configItem != item) {
            if (configItem == null || !isSameConfig(item, configItem)) {
                configItem = item;
                // Clearing the flag lets the next load pass start at once, even while a pass for
                // the old config is still issuing requests.
                running.set(false);
                // The reset is done under the readyQueues lock so readyAdInfos never iterates a
                // list that is being cleared.
                synchronized (readyQueues) {
                    affInfos.clear();
                    readyQueues.clear();
                    affinityQueueMap.clear();
                    loadingKeys.clear();
                    retryCounts.clear();
                    affinityQueue = null;
                }
                // A null config also cancels and drops the preload task; load and preload then
                // return early, and a task recreated by peek finds no config in loadAllAffs.
                if (null == configItem) {
                    initNumber = 0;

                    if (preloadTask != null) {
                        TaskExecutor.cancel(preloadTask);
                        preloadTask = null;
                    }
                    return;
                }
                initNumber = configItem.getAdInfos().size();
                if (initNumber == 0) {
                    Logger.info("mInitNumber == 0， 结束当前广告层的任何请求");
                    return;
                }

                if (configItem.getAdInfos().isEmpty()) {
                    Logger.info("当前联盟列表为空， 结束当前广告层的任何请求");
                    initNumber = 0;
                    return;
                }

                if (null != configItem.getAdInfos()) {
                    affInfos.addAll(configItem.getAdInfos());
                }

                // Each AdInfo gets its own one-element queue, so every source is requested in the
                // same pass; affinityQueue collects all of them in config order.
                ArrayList<AffinityQueue> affQueues = new ArrayList<>(affInfos.size());
                for (AdInfo adInfo : affInfos) {
                    AffinityQueue affQueue = createQueue(adInfo);
                    affinityQueueMap.put(adInfo, affQueue);
                    if (!affQueues.contains(affQueue)) {
                        affQueues.add(affQueue);
                    }
                    if (affinityQueue == null) {
                        affinityQueue = new AffinityQueue();
                    }
                    affinityQueue.add(adInfo);
                    affQueue.removePending(adInfo);
                    if (0 == affQueue.queue.size()) {
                        affinityQueueMap.remove(adInfo);
                    }
                }
                // Here initNumber equals the source count, so min(initNumber, size) moves every
                // queue to readyQueues in config order. Example: with 3 sources, i runs 3, 2, 1
                // and moves all three.
                synchronized (readyQueues) {
                    if (affQueues.size() > 0) {
                        if (initNumber < 0) {
                            readyQueues.addAll(affQueues);
                        } else if (initNumber > 0) {
                            if (affQueues.size() > 0) {
                                for (int i = Math.min(initNumber, affQueues.size()); i > 0 && affQueues.size() > 0; i--) {
                                    readyQueues.add(affQueues.remove(0));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建异步任务
     */
    private void createPreloadTask() {
        // Builds the task only once; its runnable reads MsSDK's context each time it runs.
        if (null == preloadTask) {
            preloadTask = new GuardedTask(new Runnable() {
                @Override
                public void run() {
                    loadAllAffs(MsSDK.getContext());
                }
            });
        }
    }

    /**
     * Heads of every ready queue without duplicates; with one-element queues, each configured
     * source appears once.
     */
    private ArrayList<AdInfo> readyAdInfos() {
        ArrayList<AdInfo> readyAdInfo = new ArrayList<>();
        synchronized (readyQueues) {
            for (AffinityQueue affQueue : readyQueues) {
                AdInfo next = affQueue.nextAff(null);
                if (next != null && !readyAdInfo.contains(next)) {
                    readyAdInfo.add(next);
                }
            }
        }
        return readyAdInfo;
    }

    /**
     * The key's current count selects the delay: count 0 uses getRetryDelay(0) and stores 1 when
     * the retry fires. At the maximum, no retry is scheduled. The count is raised only if the
     * network is up when the delay ends; otherwise that retry is dropped without counting.
     */
    private void scheduleRetry(final Context context, final AdInfo adInfo) {
        final String adKey = adInfo.getPrimaryKey();
        int maxRetry = RetryConfig.getInstance().getMaxRetryCount();
        int retryNum = retryCounts.containsKey(adKey) ? retryCounts.get(adKey) : 0;
        if (retryNum >= maxRetry) {
            return;
        }
        long retryDelay = RetryConfig.getInstance().getRetryDelay(retryNum);
        final int nextRetryNum = retryNum + 1;

        TaskExecutor.submitDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    retryCounts.put(adKey, nextRetryNum);
                    loadAffAsync(context, adInfo);
                }
            }
        }, retryDelay);
    }

    /**
     * Configs match when both lists have the same size and every AdInfo of the first is contained,
     * by equals, in the second; order does not matter, so [A, B] matches [B, A].
     */
    private boolean isSameConfig(ConfigItem configItem1, ConfigItem configItem2) {
        if (configItem1 == configItem2) {
            return true;
        }
        if (configItem1 == null || configItem2 == null) {
            return false;
        }

        ArrayList<AdInfo> list1 = configItem1.getAdInfos();
        ArrayList<AdInfo> list2 = configItem2.getAdInfos();
        if (list1.size() != list2.size()) {
            return false;
        }
        if (list1.isEmpty()) {
            return true;
        }

        for (AdInfo adInfo : list1) {
            if (!list2.contains(adInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs inside preloadTask but hands the actual requests to another TaskExecutor thread, so the
     * task's running state covers only these checks and the handoff; the running flag guards the
     * requests themselves.
     */
    private void loadAllAffs(final Context context) {
        if (null == context) {
            return;
        }
        if (configItem == null || initNumber == 0) {
            return;
        }
        try {
            //网络是否可用
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 已有加载在进行时不重复加载，也不清除其运行标记
                    if (!running.compareAndSet(false, true)) return;
                    try {
                        loadManager = LoadManager.getInstance();
                        //获取当前可用的广告平台
                        ArrayList<AdInfo> readyInfos = readyAdInfos();
                        if (null != readyInfos && !readyInfos.isEmpty()) {
                            for (AdInfo adInfo : readyInfos) {
                                // A config change to a null or empty list during the pass sets
                                // initNumber to 0 and stops the remaining requests.
                                if (0 == initNumber) {
                                    break;
                                }
                                //加载广告平台
                                loadAff(context, adInfo);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        // Always cleared, even after an error, so the next pass can start.
                        running.set(false);
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    private AffinityQueue createQueue(AdInfo adInfo) {
        AffinityQueue affQueue = new AffinityQueue();
        affQueue.add(adInfo);
        return affQueue;
    }

    /**
     * 判断某个广告是否可以清除
     */
    private boolean canDestroy(boolean usingPolicy, AdAdapter adapter) {
        // With usingPolicy false the result is always true; with true it defers to
        // loadManager.isCurrentKey for the adapter's primary key.
        return !usingPolicy || loadManager.isCurrentKey(adapter.getConfig().getPrimaryKey());
    }

    /**
     * Copies affInfos while holding the synchronized list's own monitor, then matches by primary
     * key, so callbacks for sources no longer configured are ignored.
     */
    private boolean containsAff(String primaryKey) {
        ArrayList<AdInfo> list = null;
        synchronized (affInfos) {
            list = new ArrayList<AdInfo>(affInfos);
        }
        if (!list.isEmpty()) {
            for (AdInfo adInfo : list) {
                if (adInfo.getPrimaryKey().equals(primaryKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs loadAff on TaskExecutor, so callbacks and delayed retries do not issue requests on
     * their own thread.
     */
    private void loadAffAsync(final Context context, final AdInfo adInfo) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadAff(context, adInfo);
            }
        });
    }

    private void loadAff(Context context, AdInfo adInfo) {
        if (null == adInfo || initNumber == 0) {
            return;
        }
        try {
            //判断是否有网络
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }
            // Marks the source pending in its queue before handing it to LoadManager. A missing
            // network or a thrown error ends the attempt silently and schedules no retry.
            AffinityQueue affQueue = affinityQueueMap.get(adInfo);
            if (affQueue != null) {
                affQueue.addPending(adInfo);
            }
            loadManager.putAdToLoad(configItem, adInfo, loadCallback);

        } catch (Throwable t) {
        }
    }

    /**
     * 初始化加载回调
     */
    private void initLoadCallback(final Context context) {
        loadCallback = new LoadCallback<AdInfo>() {

            @Override
            public void onLoaded(AdInfo adInfo) {
                // Ignored for sources outside the current config. A success report with no adapter
                // in LoadManager is treated as an error, which can schedule a retry. A real
                // success clears the retry count, so a later failure starts again from the first
                // delay.
                try {
                    final String adKey = adInfo.getPrimaryKey();
                    //判断广告是否在配置中
                    if (!containsAff(adKey)) {
                        return;
                    }
                    AdAdapter loaded = LoadManager.getInstance().getLoadedAd(adKey);
                    if (loaded == null) {
                        onError(adInfo, adKey + " from loaded map is null");
                        return;
                    }

                    retryCounts.remove(adKey);
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(final AdInfo adInfo, final String errorMsg) {
                // Handled on TaskExecutor. If no source in the failed source's queue has a ready
                // adapter, the next entry in that queue is loaded once; it is marked with count 1
                // so a repeated error does not start it again. Then, unless the message is null or
                // adapter_factory_return_null, the failed source itself gets a delayed retry.
                TaskExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (initNumber == 0) {
                                return;
                            }
                            final String adKey = adInfo.getPrimaryKey();
                            //判断广告是否在配置中
                            if (!containsAff(adKey)) {
                                return;
                            }

                            int retryCount = retryCounts.containsKey(adKey) ? retryCounts.get(adKey) : 0;
                            AffinityQueue affQueue = affinityQueueMap.get(adInfo);
                            if (affQueue != null && !affQueue.queue.isEmpty()) {
                                Map<String, AdAdapter> loadedMap = loadManager.getLoadedAds();
                                boolean hasReady = false;
                                for (AdInfo info : affQueue.queue) {
                                    AdAdapter adAdapter = loadedMap.get(info.getPrimaryKey());
                                    if (adAdapter != null && adAdapter.isAdReady()) {
                                        hasReady = true;
                                        break;
                                    }
                                }

                                AdInfo next = affQueue.nextAff(adInfo);
                                if (!hasReady && null != next && initNumber > 0) {
                                    final String nextKey = next.getPrimaryKey();
                                    if (!retryCounts.containsKey(nextKey)) {
                                        retryCounts.put(nextKey, 1);
                                        loadAffAsync(context, next);
                                    }
                                }
                            }

                            if (errorMsg != null && !errorMsg.equals("adapter_factory_return_null")) {
                                scheduleRetry(context, adInfo);
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }

            // Bids are not used by this strategy.
            @Override
            public void onBidded(AdInfo adInfo, double price, String label, String impressionId) {
            }
        };
    }

    /**
     * State 0 means idle, 1 running, and 2 marked by preload before submission; run always returns
     * the state to 0, even when the task throws.
     */
    private class GuardedTask implements Runnable {

        private Runnable task;
        volatile int state;

        GuardedTask(Runnable task) {
            this.task = task;
        }

        boolean isRunning() {
            return 1 == state;
        }

        @Override
        public void run() {
            try {
                state = 1;
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                state = 0;
            }
        }

        void markFinished() {
            state = 2;
        }

        boolean isFinished() {
            return 2 == state;
        }
    }
}
