/*
 * Runs ad loads for one process-wide manager, keyed by each AdInfo's primary key. putAdToLoad
 * registers the listener, then serves the request from a ready loaded ad, a ready loading entry or
 * a ready cached adapter. Failing those, it creates or reuses an adapter, records a LoadEntry and
 * starts the load with an AdLoadCallback that reports back into these maps. A 10-second checker,
 * started through setTimeoutEnabled, promotes adapters that became ready while loading and warns
 * listeners of loads older than two minutes. Failed keys go into blockedKeys so that reload(null)
 * can retry them with their stored config and info.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.AdapterFactory;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.mopub.video.RewardVideoAdapter;
import com.ms.sdk.debug.DebugFlags;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.SafeRunnable;
import com.openup.common.core.constant.Constants;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.track.event.EventReporter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks ad loads per primary key: cachedAds holds every adapter created and not destroyed,
 * loadingAds the in-flight loads, and loadedAds the ready ones. Each key has its own listener
 * list, info and config.
 */
public class LoadManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile LoadManager instance;

    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, yet getLoadedAds returns this same map, so callers can change it directly.
     */
    private final Map<String, AdAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * Besides holding entries, this map is the lock shared by the timeout checker and
     * checkLoadingCache.
     */
    final Map<String, LoadEntry> loadingAds = new ConcurrentHashMap<>();
    final Map<String, AdAdapter> cachedAds = new ConcurrentHashMap<>();
    final Map<String, AdInfo> adInfos = new ConcurrentHashMap<>();
    private final Map<String, ConfigItem> configs = new ConcurrentHashMap<>();
    /**
     * Used as a set: only keys are read, by reload, and each value is a placeholder.
     */
    final Map<String, String> blockedKeys = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists let the fan-out loops iterate while addCallback appends.
     */
    final Map<String, CopyOnWriteArrayList<LoadCallback<AdInfo>>> loadCallbacks = new ConcurrentHashMap<>();
    private String currentKey;

    // Periodically moves ready ads from loading to loaded and reports timeouts.
    private SafeRunnable timeoutChecker = new SafeRunnable(new Runnable() {
        @Override
        public void run() {
            // Holding the loadingAds lock keeps a pass from interleaving with checkLoadingCache's
            // promote-or-drop step.
            synchronized (loadingAds) {
                if (loadingAds.size() == 0) {
                    timeoutScheduled = false;
                    return;
                }
                // Iterating over a snapshot gives each pass a fixed key list while entries are
                // removed inside the loop.
                List<String> keysCopy = new ArrayList<>(loadingAds.keySet());
                for (String key : keysCopy) {
                    LoadEntry entry = loadingAds.get(key);
                    CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadCallbacks.get(key);
                    if (entry == null || entry.adapter == null) {
                        loadingAds.remove(key);
                        for (LoadCallback<AdInfo> loadCallback : callbacks) {
                            loadCallback.onError(adInfos.get(key), "adapter load failed, null adapter object.");
                        }
                    } else if (loadedAds.containsKey(key) || entry.adapter.isAdReady()) {
                        loadingAds.remove(key);
                        if (!loadedAds.containsKey(key)) {
                            entry.adapter.markUsed();
                            entry.adapter.setExpireTime(System.currentTimeMillis());
                            loadedAds.put(key, entry.adapter);
                            onLoadSuccess(entry.adData, adInfos.get(key), entry.adapter);
                            for (LoadCallback<AdInfo> loadCallback : callbacks) {
                                loadCallback.onLoaded(adInfos.get(key));
                            }
                            if (DebugFlags.isEnabled()) {
                                DebugLog.logIfInfo(
                                        entry.adData.getAdType() == MsAdType.REWARDVIDEO,
                                        new String[]{entry.adData.getAdId(), adInfos.get(key).networkId, key + " loaded during timeout checking, loaded size:" + loadedAds.size() + ", cache size:" + cachedAds.size(), " mcacheads ===" + Arrays.toString(cachedAds.entrySet().toArray()), "request id is" + entry.adapter.getRequestId()});
                            }
                        }
                    } else {
                        // 2 * 60 * 1000 = 120000 ms. The entry is not removed here, so its
                        // listeners get AD_LOAD_TIME_OUT again on every 10-second pass until the
                        // entry leaves loadingAds.
                        long LOAD_TIME_OUT = 2 * 60 * 1000;
                        if (System.currentTimeMillis() - entry.startTime >= LOAD_TIME_OUT) {
                            for (LoadCallback<AdInfo> loadCallback : callbacks) {
                                loadCallback.onError(adInfos.get(key), "AD_LOAD_TIME_OUT");
                            }
                        }
                    }
                }
                // The checker keeps reposting itself while any load is pending, and clears the
                // flag once none is, so scheduleTimeoutCheck can start it again.
                if (loadingAds.size() == 0) {
                    timeoutScheduled = false;
                } else {
                    long delayloadtime = 10000;
                    TaskExecutor.postDelayed(timeoutChecker, delayloadtime);
                }
            }

        }
    });

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    /**
     * Returns true only when both keys are non-null, the argument is non-empty and the two are
     * equal. For example, with "a" stored, isCurrentKey("a") is true and isCurrentKey("") is
     * false.
     */
    public boolean isCurrentKey(String currentKey) {
        if (currentKey == null || currentKey.isEmpty() || this.currentKey == null || !this.currentKey.equals(currentKey))
            return false;
        else return true;
    }

    /**
     * Tells whether a checker run is pending. It is set by scheduleTimeoutCheck and cleared when
     * the checker finds loadingAds empty or is cancelled.
     */
    private boolean timeoutScheduled;

    /**
     * One in-flight load: its adapter, its config, and startTime in epoch milliseconds, from which
     * the 2-minute timeout and the 5-minute drop are measured.
     */
    private class LoadEntry {
        AdAdapter adapter;
        ConfigItem adData;
        long startTime;
    }

    /**
     * Sends the load-ok event with the URL-encoded network id, the ad id and the request id.
     * Reward-video adapters also add their duration as the load time. Any throwable is dropped so
     * reporting never breaks a load.
     */
    private void reportLoadOk(ConfigItem adData, AdInfo adInfo, AdAdapter adapter) {
        try {
            Map<String, String> ext_info = new HashMap<String, String>();
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(adInfo.networkId, Constants.ENCODING));
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, adData.getAdId());
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, adapter.getRequestId());
            if (adData.getAdType() == MsAdType.REWARDVIDEO && adapter instanceof RewardVideoAdapter) {
                long loadtime = ((RewardVideoAdapter) adapter).getDuration();
                ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___load_time, "" + loadtime);
            }
            EventReporter.getInstance().newEvent(buildEventName(adData, AdsStrTable.ADS_MAP_KEY_NAME_LOADOK)).withParams(ext_info).report();
        } catch (Throwable e) {
        }
    }

    /**
     * Synchronized on the manager, so success logging and reporting from callbacks, the checker
     * and cache hits run one at a time.
     */
    final synchronized void onLoadSuccess(ConfigItem adData, AdInfo adInfo, AdAdapter adapter) {
        handleLoadSuccess(adData, adInfo, adapter);
        reportLoadOk(adData, adInfo, adapter);
    }

    /**
     * The flag allows only one pending post from here. The cancel clears a stale post before the
     * 10000 ms delay is set again.
     */
    private void scheduleTimeoutCheck() {
        if (!timeoutScheduled) {
            timeoutScheduled = true;
            TaskExecutor.cancel(timeoutChecker);
            long delayloadtime = 10000;
            TaskExecutor.postDelayed(timeoutChecker, delayloadtime);
        }
    }

    /**
     * Disabling cancels only a pending run that is not executing. A pass already running will
     * still repost itself if loads remain.
     */
    public void setTimeoutEnabled(boolean enable) {
        if (enable) {
            scheduleTimeoutCheck();
        } else if (timeoutScheduled && !timeoutChecker.isRunning()) {
            TaskExecutor.cancel(timeoutChecker);
            timeoutScheduled = false;
        }
    }

    private void handleLoadSuccess(ConfigItem adData, AdInfo adInfo, AdAdapter adapter) {
        if (DebugFlags.isEnabled()) {
            DebugLog.logIfInfo(
                    adData.getAdType() == MsAdType.REWARDVIDEO,
                    new String[]{adData.getAdId(), adInfo.networkId, "load success, loading size:" + loadingAds.size() + ", loaded size:" + loadedAds.size() + ", cached size:" + cachedAds.size(), "request id " + adapter.getRequestId()});
        }
    }

    /**
     * The order of checks sets what a request gets: first a ready loaded ad, then a ready loading
     * entry, then a ready cached adapter, and only then a new load. Each cache hit notifies only
     * this callback.
     */
    public void putAdToLoad(final ConfigItem config, final AdInfo adInfo, final LoadCallback<AdInfo> callback) {
        try {
            final String key = adInfo.getPrimaryKey();
            addCallback(key, callback);
            // Info and config are stored before any cache check, so reload can later rebuild the
            // request for this key.
            adInfos.put(key, adInfo);
            configs.put(key, config);
            if (checkLoadedCache(key, adInfo, callback))
                return;
            if (checkLoadingCache(config, key, adInfo, callback))
                return;
            AdAdapter adapter = null;
            // The readiness check and the move to loaded happen under the cachedAds lock.
            synchronized (cachedAds) {
                if (cachedAds.containsKey(key)) {
                    adapter = cachedAds.get(key);
                }
                if (adapter != null && adapter.isAdReady()) {
                    moveToLoaded(key, adapter);
                    onLoadSuccess(config, adInfo, adapter);
                    callback.onLoaded(adInfo);
                    return;
                }
            }
            // A cached adapter that is not ready is reused and loaded again. The factory is called
            // only when nothing is cached under key.
            if (adapter == null) {
                adapter = AdapterFactory.createFor(config.getAdType()).createAdapter(MsSDK.getContext(), adInfo.networkId);
                if (adapter == null) {
                    callback.onError(adInfo, "adapter_factory_return_null");
                    return;
                }
                cachedAds.put(key, adapter);
            }
            adapter.setConfig(adInfo);
            // Reusing an existing entry resets its startTime, so both age limits count from this
            // load.
            LoadEntry entry = getOrCreateEntry(config, key, adapter);
            loadingAds.put(key, entry);
            reportLoad(config, adInfo);
            // The new AdLoadCallback's events then update the maps and notify every listener under
            // key, not just this callback.
            startAdLoad(adapter, key, config, adInfo);
            logBeginLoad(config, adInfo, adapter);
        } catch (Throwable e) {
            logException(config, adInfo, e, "putAdToLoad() has an exception:");
        }
    }

    /**
     * Loads again the given key, or with null every blocked key (one whose last load failed),
     * for the first callback registered under it.
     */
    public void reload(String key) {
        // A null key retries a snapshot of blockedKeys. A given key is retried whether or not it
        // is blocked.
        List<String> keys = key == null ? new ArrayList<>(blockedKeys.keySet()) : Arrays.asList(key);
        for (String k : keys) {
            ConfigItem config = configs.get(k);
            AdInfo adInfo = adInfos.get(k);
            CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadCallbacks.get(k);
            if (config != null && adInfo != null && callbacks != null && !callbacks.isEmpty()) {
                // Keys with no stored config, info or listener are skipped. The first listener is
                // already registered, so addCallback adds nothing, and all listeners still hear
                // the adapter's events.
                putAdToLoad(config, adInfo, callbacks.get(0));
            }
        }
    }

    /**
     * A loaded adapter that is no longer ready stays in loadedAds. A ready one, or a missing key,
     * is removed.
     */
    public void removeLoadedAd(String key) {
        AdAdapter adapter = loadedAds.get(key);
        if (adapter != null && !adapter.isAdReady()) {
            return;
        }

        loadedAds.remove(key);
    }

    /**
     * Fills and returns the entry but does not store it, so the caller must put it in loadingAds.
     */
    private LoadEntry getOrCreateEntry(ConfigItem config, String key, AdAdapter adapter) {
        LoadEntry entry = loadingAds.get(key);
        if (null == entry) {
            entry = new LoadEntry();
        }
        entry.adapter = adapter;
        entry.adData = config;
        entry.startTime = System.currentTimeMillis();
        return entry;
    }

    private void startAdLoad(final AdAdapter adapter, final String key, final ConfigItem config, final AdInfo adInfo) {
        // A fresh callback per load ties the adapter's events to this key, config and info.
        adapter.load(new AdLoadCallback(this, key, config, adInfo));
    }

    /**
     * Sends the load-fail event with the URL-encoded network id and the ad id, and drops any
     * throwable.
     */
    final void reportLoadFail(String key, AdInfo adInfo, ConfigItem config) {
        try {
            Map<String, String> ext_info = new HashMap<String, String>();
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(adInfo.networkId, Constants.ENCODING));
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getAdId());
            EventReporter.getInstance().newEvent(buildEventName(config, AdsStrTable.ADS_MAP_KEY_NAME_LOADNOK)).withParams(ext_info).report();
        } catch (Throwable e) {
        }
    }

    /**
     * A missing or empty list is replaced by a new one. A listener already in the list, compared
     * by equals, is not added twice.
     */
    private void addCallback(String key, LoadCallback<AdInfo> callback) {
        CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadCallbacks.get(key);
        if (callbacks == null || callbacks.isEmpty()) {
            callbacks = new CopyOnWriteArrayList<>();
        }
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        loadCallbacks.put(key, callbacks);
    }

    public Map<String, AdAdapter> getLoadedAds() {
        return loadedAds;
    }

    public AdAdapter getLoadedAd(String key) {
        return loadedAds.get(key);
    }

    /**
     * Interstitials get the prefix "_NEW_IL_" and reward videos "_NEW_RDA_". For example,
     * INTERSTITIAL with type t yields "_NEW_IL_" + t. Any other type, or a throwable, yields an
     * empty string.
     */
    private String buildEventName(ConfigItem adData, String type) {
        try {
            if (adData.getAdType() == MsAdType.INTERSTITIAL) {
                return "_NEW_IL_" + type;
            } else if (adData.getAdType() == MsAdType.REWARDVIDEO) {
                return "_NEW_RDA_" + type;
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * The load event goes out before adapter.load is called, so it is sent even if the load never
     * calls back.
     */
    private void reportLoad(ConfigItem adData, AdInfo adInfo) {
        try {
            Map<String, String> ext_info = new HashMap<String, String>();
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(adInfo.networkId, Constants.ENCODING));
            ext_info.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, adData.getAdId());
            EventReporter.getInstance().newEvent(buildEventName(adData, AdsStrTable.ADS_MAP_KEY_NAME_LOAD)).withParams(ext_info).report();
        } catch (Throwable e) {
        }
    }

    /**
     * Only writes a debug line, with the throwable's text after msg. With debug flags off it does
     * nothing.
     */
    final void logException(final ConfigItem config, final AdInfo adInfo, final Throwable e, final String msg) {
        if (!DebugFlags.isEnabled())
            return;
        DebugLog.logIf(config.getAdType() == MsAdType.REWARDVIDEO, config.getAdId(), adInfo.networkId, msg + e, null);
    }

    /**
     * With debug flags on, dumps all three adapter maps at the start of each load.
     */
    private void logBeginLoad(ConfigItem adData, AdInfo adInfo, AdAdapter adapter) {
        if (!DebugFlags.isEnabled())
            return;
        DebugLog.logIfWarning(
                adData.getAdType() == MsAdType.REWARDVIDEO,
                new String[]{adData.getAdId(), adInfo.networkId, "begin to load ad, the mLoadingAds is:" + Arrays.toString(loadingAds.entrySet().toArray()) + ", mLoadedAds is:" + Arrays.toString(loadedAds.entrySet().toArray()) + ", mCachedAds is:" + Arrays.toString(cachedAds.entrySet().toArray()), adapter.getRequestId()});
    }

    /**
     * Marks the adapter used and sets its expire time to now before publishing it. cachedAds is
     * left unchanged, so the adapter stays cached.
     */
    final void moveToLoaded(String key, AdAdapter adapter) {
        adapter.markUsed();
        adapter.setExpireTime(System.currentTimeMillis());
        loadedAds.put(key, adapter);
        loadingAds.remove(key);
    }

    /**
     * A ready ad notifies only the given callback. A not-ready one is destroyed (and leaves the
     * cache) if still loading, then dropped, and the request proceeds to a fresh load.
     */
    private boolean checkLoadedCache(String key, AdInfo adInfo, LoadCallback<AdInfo> callback) {
        // Locking loadedAds makes the ready check, the callback and any removal one step for other
        // callers that lock it.
        synchronized (loadedAds) {
            if (loadedAds.containsKey(key)) {
                AdAdapter adapter = loadedAds.get(key);
                if (adapter != null && adapter.isAdReady()) {

                    callback.onLoaded(adInfo);
                    return true;
                } else {
                    if (adapter != null && adapter.isLoading()) {
                        adapter.destroy();
                        cachedAds.remove(key);
                    }
                    loadedAds.remove(key);
                }
            }
            return false;
        }
    }

    /**
     * Returns true only after promoting a ready entry and notifying this callback. Every other
     * case returns false and the request goes on to load.
     */
    private boolean checkLoadingCache(ConfigItem config, String key, AdInfo adInfo, LoadCallback<AdInfo> callback) {
        synchronized (loadingAds) {
            if (loadingAds.containsKey(key)) {
                LoadEntry entry = loadingAds.get(key);
                // A ready adapter is promoted here just as the timeout checker would do it, with
                // moveToLoaded and success reporting.
                if (entry != null && entry.adapter != null && entry.adapter.isAdReady()) {
                    moveToLoaded(key, entry.adapter);
                    onLoadSuccess(config, adInfo, entry.adapter);
                    callback.onLoaded(adInfo);
                    return true;
                } else {
                    // 5 * 60 * 1000 = 300000 ms, i.e. five minutes. Older entries are dropped and
                    // their adapter destroyed and uncached; younger ones just let the request fall
                    // through to a reload.
                    long maxLoadingAge = 5 * 60 * 1000;
                    // A startTime of 0 or less is never treated as old, so such an entry is left
                    // in place.
                    if (entry != null && entry.startTime > 0 && System.currentTimeMillis() - entry.startTime > maxLoadingAge) {
                        loadingAds.remove(key);
                        if (entry.adapter != null) {
                            entry.adapter.destroy();
                            cachedAds.remove(key);
                        }
                    }
                }
            }
            return false;
        }
    }
}
