package com.ms.sdk.core.config;

import com.ms.sdk.internal.init.SdkInitManager;
import com.ms.sdk.listener.MsSdkInitializationListener;

/**
 * Settings from the online config: log level, config version, and how often and after which
 * delays (ms) a failed ad load is retried. Defaults stand until the config gives its own.
 */
public class RetryConfig {
    private static final int DEFAULT_TIMES = 3;
    private static final long[] DEFAULT_LIMITS = {15000L, 30000L, 60000L};
    private static final RetryConfig INSTANCE = new RetryConfig();
    private static volatile MsSdkInitializationListener initListener;

    private long logLevel;
    private String version = "";
    private int times = DEFAULT_TIMES;
    private long[] limits = DEFAULT_LIMITS;

    public static RetryConfig getInstance() {
        return INSTANCE;
    }

    public static String getLogTag() {
        return SdkInitManager.getLogTag();
    }

    public static MsSdkInitializationListener getInitListener() {
        return initListener;
    }

    public static void setInitListener(MsSdkInitializationListener listener) {
        initListener = listener;
    }

    public void setLogLevel(long logLevel) {
        this.logLevel = logLevel;
    }

    public long getLogLevel() {
        return logLevel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setLimits(long[] limits) {
        this.limits = limits;
    }

    public int getMaxRetryCount() {
        return times;
    }

    /** The delay before retry number retryNum (from 0); past the list, its last entry. */
    public long getRetryDelay(int retryNum) {
        long[] delays = limits.length == 0 ? DEFAULT_LIMITS : limits;
        return delays[Math.max(0, Math.min(retryNum, delays.length - 1))];
    }
}
