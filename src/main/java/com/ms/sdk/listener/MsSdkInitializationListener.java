package com.ms.sdk.listener;

public interface MsSdkInitializationListener {
    /** Called on the main thread once the online config is in and the first loads have started. */
    void onInitializationFinished();
}
