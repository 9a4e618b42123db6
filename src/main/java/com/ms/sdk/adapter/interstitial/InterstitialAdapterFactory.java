/*
 * Builds interstitial adapters: a platform equal to the MoPub name, with SdkSwitch enabled, gets a
 * new MoPubInterstitialAdapter for the given context, and anything else gets null.
 */
package com.ms.sdk.adapter.interstitial;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdapterFactory;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.interstitial.mopub.MoPubInterstitialAdapter;
import com.ms.sdk.config.SdkSwitch;

public class InterstitialAdapterFactory extends AdapterFactory {


    @Override
    public AdAdapter createAdapter(Context context, String platform) {
        // Calling equals on the platform argument means a null platform throws
        // NullPointerException here.
        if (platform.equals(MsAdPlatform.MOPUB.getPlatformName()) && SdkSwitch.isEnabled()) {
            return MoPubInterstitialAdapter.create(context);
        }
        return null;
    }
}
