/*
 * Hears network changes: whether connected, and whether over wifi.
 */
package com.ms.sdk.managerad.config;

public interface INetworkListener {
    void onNetworkChanged(boolean connected, boolean wifi);
}
