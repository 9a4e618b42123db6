/*
 * Callback a banner adapter uses to report that its banner was clicked.
 */
package com.ms.sdk.adapter.banner;

public interface MsBannerListener {
    void onClicked();
}
