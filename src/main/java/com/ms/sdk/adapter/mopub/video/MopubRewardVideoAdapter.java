/*
 * Adapts one MoPub rewarded unit, named by config.affKey, to the SDK adapter interface by
 * delegating to the shared MopubRewardManager. create must run first, because it sets the static
 * manager that isReady, load and show all use. load runs on a background task: it records the
 * start time, caches the adapter in the manager and asks the manager to load. Any exception on
 * that task is reported as a callback error under the primary key.
 */
package com.ms.sdk.adapter.mopub.video;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.mopub.reward.MopubRewardManager;
import com.ms.sdk.managerad.load.LoadCallback;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.Logger;

public class MopubRewardVideoAdapter extends RewardVideoAdapter {
    private static volatile MopubRewardManager rewardManager;

    /**
     * Only the loaded flag is cleared; the manager keeps whatever it stored for this unit.
     */
    @Override
    public void destroy() {
        markUnloaded();
    }

    @Override
    public String getType() {
        return MsAdPlatform.MOPUB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Both config and the static manager are dereferenced here, so setConfig and create must
        // have run first.
        return rewardManager.isReady(config.affKey);
    }

    @Override
    public void load(final LoadCallback<String> callback) {
        // When config or callback is missing, or affKey or networkId is empty, this returns
        // without ever calling the callback, so the caller gets no result.
        if (null == config || null == callback) {
            return;
        }
        if (TextUtils.isEmpty(config.affKey)
                || TextUtils.isEmpty(config.networkId)) {
            Logger.warn("MopubRewardVideoAdapter has error,no affname or affkey");
            return;
        } else {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        markLoadStart();
                        // The adapter is stored under its primary key before the load starts; the
                        // manager's success handler looks it up by unit key.
                        rewardManager.putObject(config.getPrimaryKey(), MopubRewardVideoAdapter.this);
                        rewardManager.load(config.affKey, callback);
                    } catch (Exception e) {
                        callback.onError(config.getPrimaryKey(), "MopubRewardVideoAdapter failed with error: " + e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // The loaded flag is set only when the manager reports the unit ready, immediately before
        // the show request.
        if (isReady()) {
            markLoaded();
            rewardManager.show(config.affKey, listener);
        }
    }

    /**
     * Assigns the static manager that every instance shares, then returns a new adapter with no
     * config set.
     */
    public static MopubRewardVideoAdapter create(Context context) {
        rewardManager = MopubRewardManager.getInstance();
        return new MopubRewardVideoAdapter();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
