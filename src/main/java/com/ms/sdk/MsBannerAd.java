/*
 * Banner ad entry point that delegates to StandardBannerAd and records the given Activity as
 * MsSDK's current Activity.
 */
package com.ms.sdk;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.wrapper.banner.StandardBannerAd;

public class MsBannerAd extends StandardBannerAd {
    
    public MsBannerAd(Activity activity, String adZoneId) {
        super(activity, adZoneId);
        MsSDK.setCurrentActivity(activity);
    }
    
    /**
     * This constructor does not update MsSDK's current Activity.
     */
    @Deprecated
    public MsBannerAd(Context context, String adZoneId) {
        super(context, adZoneId);
    }
}
