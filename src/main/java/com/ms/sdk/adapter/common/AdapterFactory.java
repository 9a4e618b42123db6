/*
 * Picks the concrete factory for an ad type. Interstitials get InterstitialAdapterFactory and
 * reward videos get MopubAdapterFactory. Any other type, banners included, gets null, so callers
 * must check the result.
 */
package com.ms.sdk.adapter.common;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.interstitial.InterstitialAdapterFactory;
import com.ms.sdk.adapter.mopub.MopubAdapterFactory;

public abstract class AdapterFactory {

    public static AdapterFactory createFor(MsAdType type) {
        if (type == MsAdType.INTERSTITIAL) {
            return new InterstitialAdapterFactory();
        }
        if (type == MsAdType.REWARDVIDEO) {
            return new MopubAdapterFactory();
        }
        return null;
    }

    public abstract AdAdapter createAdapter(Context context, String platform);
}
