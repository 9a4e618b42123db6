/*
 * Tells the host, with no details, whether a rewarded video loaded.
 */
package com.ms.sdk.wrapper.video;

public interface MsRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
