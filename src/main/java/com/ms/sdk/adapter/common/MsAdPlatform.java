/*
 * Lists the supported ad platforms with the lowercase names that factories compare against
 * configured platform strings.
 */
package com.ms.sdk.adapter.common;

public enum  MsAdPlatform {

    MOPUB("mopub"),
    IRONSRC("ironsrc"),
    MAX("max");

    private String platformName;

    MsAdPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
