/*
 * Interstitial ad entry point on InterstitialWrapper; construction records the Activity as MsSDK's
 * current Activity, and the load callback setter filters out null before delegating.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.wrapper.interstitial.InterstitialWrapper;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.openup.common.tool.Logger;

public class MsInterstitialAd extends InterstitialWrapper {
    public MsInterstitialAd(Activity activity, String adZoneId) {
        super(activity, adZoneId);
        MsSDK.setCurrentActivity(activity);
    }
    
    @Override
    public void setInterstitialAdListener(MsInterstitialAdListener listener) {
        super.setInterstitialAdListener(listener);
    }
    
    /**
     * A null callback only logs a warning and leaves any previously set callback in place.
     */
    public void setLoadCallBack(MsInterstitialLoadCallback callBack) {
        if (callBack == null) {
            Logger.warn("MsInterstitialLoadCallback is null");
            return;
        }
        super.setLoadCallback(callBack);
    }
}
