/*
 * A config placement fixed to the BANNER ad type.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;

public class BannerPlacement extends ConfigItem {
    public BannerPlacement() {
        super(MsAdType.BANNER);
    }
}
