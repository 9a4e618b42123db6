/*
 * Process-wide reward video ad built on RewardVideoWrapper and obtained through getInstance; both
 * setters reject null with a warning instead of passing it to the wrapper.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.ms.sdk.wrapper.video.RewardVideoWrapper;
import com.openup.common.tool.Logger;

public class MsRewardVideoAd extends RewardVideoWrapper {
    private static volatile MsRewardVideoAd instance;
    
    /**
     * Double-checked locking on the volatile field creates one instance; the Activity argument is
     * used only by the first call, and later calls neither use it nor update the current Activity.
     */
    public static MsRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            synchronized (MsRewardVideoAd.class) {
                if (instance == null) {
                    instance = new MsRewardVideoAd(activity);
                }
            }
        }
        return instance;
    }
    
    protected MsRewardVideoAd(Activity activity) {
        super(activity);
        MsSDK.setCurrentActivity(activity);
    }
    
    @Override
    public void setVideoAdListener(MsRewardVideoAdListener listener) {
        // Null keeps whatever listener was set earlier.
        if (listener == null) {
            Logger.warn("MsRewardVideoAdListener, 不要传入null");
            return;
        }
        super.setVideoAdListener(listener);
    }
    
    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback callback) {
        if (callback == null) {
            Logger.warn("MsRewardVideoLoadCallback, mAdsCallback不要传入null");
            return;
        }
        super.setLoadCallback(callback);
    }
    
}
