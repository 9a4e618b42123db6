package com.ms.sdk.config;

/**
 * Build switches of the SDK: the MoPub adapters and the lifecycle forwarding are built in.
 */
public class SdkSwitch {
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isLifecycleEnabled() {
        return true;
    }
}
