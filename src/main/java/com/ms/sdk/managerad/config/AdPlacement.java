/*
 * A config placement fixed to the INTERSTITIAL ad type.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;

public class AdPlacement extends ConfigItem {
    public AdPlacement() {
        super(MsAdType.INTERSTITIAL);
    }
}
