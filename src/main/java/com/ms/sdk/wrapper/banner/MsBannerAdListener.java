/*
 * Host-side banner events: the banner was displayed or clicked.
 */
package com.ms.sdk.wrapper.banner;

public interface MsBannerAdListener {
    void onDisplayed();

    void onClicked();
}
