/*
 * A single no-argument callback for a finished banner config load.
 */
package com.ms.sdk.managerad.config;

public interface BannerConfigLoadListener {
    void onConfigLoaded();
}
