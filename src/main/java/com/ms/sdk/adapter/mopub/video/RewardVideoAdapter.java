/*
 * Base for rewarded-video adapters that fixes the ad type and times loads. duration is in
 * milliseconds between markLoadStart and markLoadEnd, and stays -1 until a load has ended.
 */
package com.ms.sdk.adapter.mopub.video;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;

public abstract class RewardVideoAdapter extends AdAdapter {
    protected long loadStartTime;

    protected long duration = -1;

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    protected void markLoadStart() {
        this.loadStartTime = System.currentTimeMillis();
    }

    public void markLoadEnd() {
        this.duration = System.currentTimeMillis() - this.loadStartTime;
    }

    public long getDuration() {
        return duration;
    }
}
