/*
 * Host-side interstitial events: displayed, clicked and closed, each without arguments.
 */
package com.ms.sdk.wrapper.interstitial;

public interface MsInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();
}
