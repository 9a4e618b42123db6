package com.ms.sdk.adapter;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.load.LoadCallback;

/**
 * What each network adapter does; the load outcome is told with the adapter's ad key.
 */
public interface MsAdAdapter {
    boolean isReady();

    void load(LoadCallback<String> callback);

    void show();

    void destroy();

    String getType();

    MsAdType getAdType();

    void recycleForPreload();

    void restoreForPreload();
}
