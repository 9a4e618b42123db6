package com.ms.sdk.adapter.interstitial.mopub;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;

/**
 * Base for interstitial adapters. getAdType is fixed to INTERSTITIAL for every subclass.
 */
public abstract class InterstitialAdapterBase extends AdAdapter {


    // Hook run right before an ad request; does nothing by default
    protected void prepareLoad() {

    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }
}
