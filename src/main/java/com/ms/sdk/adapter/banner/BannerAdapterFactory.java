/*
 * Maps a platform name to a banner adapter: only the MoPub name, while SdkSwitch reports enabled,
 * yields a new MoPubBannerAdapter, and every other case returns null.
 */
package com.ms.sdk.adapter.banner;

import android.content.Context;

import com.ms.sdk.adapter.banner.mopub.BannerAdapterBase;
import com.ms.sdk.adapter.banner.mopub.MoPubBannerAdapter;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.config.SdkSwitch;

public class BannerAdapterFactory  {

    public static BannerAdapterBase createBannerAdapter(Context context, String platformName) {
        if (platformName.equals(MsAdPlatform.MOPUB.getPlatformName()) && SdkSwitch.isEnabled()) {
            return new MoPubBannerAdapter();
        }
        return null;
    }
}
