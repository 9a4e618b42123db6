package com.openup.common.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's common request parameters: values (put) and extras (add). The config request sends
 * both, and reports sent with common params carry them.
 */
public class Params {
    public static final Map<String, String> values = new ConcurrentHashMap<>();
    public static final Map<String, String> extras = new ConcurrentHashMap<>();

    public static void put(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public static void add(String key, String value) {
        if (key != null && value != null) {
            extras.put(key, value);
        }
    }
}
