/*
 * Turns an adapter's load, failure and bid events into LoadManager state changes and fans them out
 * to the listeners registered for the event's token. A load moves the cached adapter into the
 * loaded set and reports success, while a failure drops the loading entry, blocks the key and
 * reports the failure. Listener calls run later on a worker thread, after the manager's maps are
 * updated. Each instance is created per load by LoadManager.startAdLoad and captures the key,
 * config and info of that request.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.debug.DebugFlags;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.managerad.config.ConfigItem;
import com.openup.common.tool.Logger;
import com.openup.common.task.executor.TaskExecutor;

import java.util.concurrent.CopyOnWriteArrayList;

class AdLoadCallback implements LoadCallback<String> {

    final LoadManager loadManager;
    /**
     * key is the primary key the load was started for, and blockedKeys is updated under it.
     * Adapters, listeners and infos are looked up by the token each event carries.
     */
    final String key;
    final ConfigItem config;
    final AdInfo adInfo;

    AdLoadCallback(LoadManager loadManager, String key, ConfigItem config, AdInfo adInfo) {
        this.loadManager = loadManager;
        this.key = key;
        this.config = config;
        this.adInfo = adInfo;
    }

    @Override
    public void onLoaded(String token) {
        // A successful load lifts the block that a failure recorded under key.
        loadManager.blockedKeys.remove(key);
        // If no adapter is cached under token, nothing is moved, reported or notified, although
        // the block under key was already lifted above.
        AdAdapter adapter = loadManager.cachedAds.get(token);
        if (adapter == null) {
            Logger.debug("LoadManager LoadCallback: " + token + " from cache is null, key:" + key);
            return;
        }
        // The adapter is in loadedAds and out of loadingAds before any listener runs, because the
        // listeners are only called later on a worker thread.
        loadManager.moveToLoaded(token, adapter);
        loadManager.onLoadSuccess(config, adInfo, adapter);
        TaskExecutor.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Listeners are read when the task runs, so any added after the event was
                    // posted are notified too. One that throws ends the loop for the rest, and the
                    // throwable is logged only with debug flags on.
                    CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadManager.loadCallbacks.get(token);
                    if (callbacks != null && !callbacks.isEmpty()) {
                        for (LoadCallback<AdInfo> loadCallback : callbacks) {
                            loadCallback.onLoaded(loadManager.adInfos.get(token));
                        }
                    }
                } catch (Throwable e) {
                    loadManager.logException(config, adInfo, e, "after load success, callback.onLoaded() runOnWorkThread exception:");
                }
            }
        });
    }

    @Override
    public void onError(String token, String message) {
        AdAdapter adapter = loadManager.cachedAds.get(token);
        // Unlike onLoaded, this goes on when token is only in loadingAds, so a failed load whose
        // adapter has left the cache still leaves loading and is reported.
        if (!loadManager.cachedAds.containsKey(token) && !loadManager.loadingAds.containsKey(token)) {
            Logger.debug("LoadManager LoadCallback, adToken: " + token + " from cache is null, key: " + key);
            return;
        }
        loadManager.loadingAds.remove(token);
        // The block is recorded under key, the one reload looks up, and success clears it there.
        loadManager.blockedKeys.put(key, "");
        // The failure event is sent on the calling thread, before any listener hears of it.
        loadManager.reportLoadFail(key, adInfo, config);
        TaskExecutor.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DebugFlags.isEnabled()) {
                        DebugLog.logIf(config.getAdType() == MsAdType.REWARDVIDEO, config.getAdId(), adInfo.networkId,
                                "load fail, message: " + message, null);
                    }
                    CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadManager.loadCallbacks.get(token);
                    if (callbacks != null && !callbacks.isEmpty()) {
                        for (LoadCallback<AdInfo> loadCallback : callbacks) {
                            loadCallback.onError(loadManager.adInfos.get(token), message);
                        }
                    }
                } catch (Throwable e) {
                    loadManager.logException(config, adInfo, e, "after load fail, callback.onError() runOnWorkThread exception:");
                }
            }
        });
    }

    @Override
    public void onBidded(String token, double price, String currency, String nurl) {
        // Bid results touch none of the manager's maps and go straight to the listeners through
        // TaskExecutor.execute. A throwable from any listener stops the loop and is not logged.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CopyOnWriteArrayList<LoadCallback<AdInfo>> callbacks = loadManager.loadCallbacks.get(token);
                    if (callbacks != null && !callbacks.isEmpty()) {
                        for (LoadCallback<AdInfo> loadCallback : callbacks) {
                            loadCallback.onBidded(loadManager.adInfos.get(token), price, currency, nurl);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });

    }
}
