package com.openup.common.base.stats;

public class StatsKeys {
    /** Global report property naming this install; the init report waits for it. */
    public static final String KEY_ALIAS = "__alias";
}
