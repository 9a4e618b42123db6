/*
 * Tells the host whether an interstitial load succeeded, naming the placement.
 */
package com.ms.sdk.wrapper.interstitial;

public interface MsInterstitialLoadCallback {
    void onLoadSuccessed(String placementName);

    void onLoadFailed(String placementName);
}
