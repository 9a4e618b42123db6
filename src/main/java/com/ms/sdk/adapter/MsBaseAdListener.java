package com.ms.sdk.adapter;

/**
 * What an adapter tells its wrapper while an ad is shown.
 */
public interface MsBaseAdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdOpenFail(String message);

    void onAdOpened();

    void onAdRewarded();

    void onImpression(String impressionInfo);
}
