/*
 * Standard banner placement that fixes the ad type to BANNER, so MsBannerAd reads the config
 * stored under that type's default placement; both constructors pass straight to MsBannerAd.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.common.MsAdType;

public class StandardBannerAd extends MsBannerAd {

    /**
     * @param context 任意上下文，建议传递一个 Activity
     * @param name    横幅广告位标识
     */
    @Deprecated
    public StandardBannerAd(Context context, String name) {
        super(context, name);
    }

    public StandardBannerAd(Activity activity, String name) {
        super(activity, name);
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.BANNER;
    }

}
