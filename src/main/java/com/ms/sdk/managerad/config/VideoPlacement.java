/*
 * A config placement fixed to the REWARDVIDEO ad type.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;

public class VideoPlacement extends ConfigItem {
    public VideoPlacement() {
        super(MsAdType.REWARDVIDEO);
    }
}
