package com.ms.sdk.managerad.load;

/**
 * The outcome of one ad load, told with the load's token (an ad key or its AdInfo).
 */
public interface LoadCallback<T> {
    void onLoaded(T token);

    void onError(T token, String message);

    void onBidded(T token, double price, String currency, String nurl);
}
