package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.managerad.config.ConfigItem;

import java.util.HashSet;

/**
 * How the ads of one placement are loaded and which ready one is shown.
 */
public interface RequestStrategy<T extends AdAdapter> {
    void doAfterAdapterShowed(T adapter);

    HashSet<String> getReadyAffNames();

    void load(Context context);

    T peek(Context context, String impressionId, boolean autoLoadWhenNeeded);

    void preload(Context context);

    void setConfigItem(ConfigItem item);
}
