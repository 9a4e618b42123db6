/*
 * Tells how a banner load ended: loaded, or an error message.
 */
package com.ms.sdk.adapter.banner;

public interface MsBannerLoadCallback {
    void onError(String error);

    void onLoaded();
}
