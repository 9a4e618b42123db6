/*
 * Keeps one RequestStrategy per ad type and ad id pair in a static cache and drives ad loading
 * through it. load gets or creates the cached strategy, gives it the current config item and
 * starts loading. getStrategy only looks up the cache, so it returns null for a pair that has
 * never been loaded.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.managerad.config.ConfigItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责创建请求策略的功能
 */
public class RequestStrategyFactory {

    public enum Type {
        Parallel
    }

    private static volatile Map<String, RequestStrategy> strategyCache = new ConcurrentHashMap<>();

    public RequestStrategyFactory() {

    }

    /**
     * Synchronizing the check and the put ensures that only one strategy is created per key when
     * load runs on several threads.
     */
    private static synchronized RequestStrategy getOrCreateStrategy(ConfigItem configItem) {
        String key = buildKey(configItem);
        if (!strategyCache.containsKey(key)) {
            // If the strategy type is not Parallel, createStrategy returns null, and
            // ConcurrentHashMap.put then throws NullPointerException.
            RequestStrategy strategy = createStrategy(configItem.getStrategyType(), configItem);
            strategyCache.put(key, strategy);
        }
        return strategyCache.get(key);
    }

    public static RequestStrategy getStrategy(ConfigItem configItem) {
        String key = buildKey(configItem);
        return strategyCache.get(key);
    }

    private static String buildKey(ConfigItem configItem) {
        // Joins ad type and ad id with an underscore; configs with the same pair share a strategy.
        return configItem.getAdType() + "_" + configItem.getAdId();
    }

    /**
     * 加载广告
     */
    public static void load(ConfigItem configItem, Context context) {
        RequestStrategy strategy = getOrCreateStrategy(configItem);
        // The cached strategy was built with whichever config first created it, so the current
        // config item is set before every load.
        strategy.setConfigItem(configItem);
        strategy.load(context);
    }

    private static RequestStrategy createStrategy(Type strategyType, ConfigItem configItem) {
        RequestStrategy strategy = null;
        if (strategyType == Type.Parallel) {
            strategy = new ParallelRequestStrategy(configItem);
        }
        return strategy;
    }


}
