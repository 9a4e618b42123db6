package com.ms.sdk.internal.init;

import com.ms.sdk.core.config.RetryConfig;
import com.ms.sdk.listener.MsSdkInitializationListener;

public class SdkInitManager {
    private static final String LOG_TAG = "MsSDK";

    public static String getLogTag() {
        return LOG_TAG;
    }

    /** Kept by RetryConfig, where OnlineConfig reads it when initialisation finishes. */
    public static void setInitListener(MsSdkInitializationListener listener) {
        RetryConfig.setInitListener(listener);
    }
}
