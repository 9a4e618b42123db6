/*
 * Fans host Activity lifecycle callbacks out to the SDK's registered listeners. Every static
 * method returns at once until the shared initialized flag is true, then calls the matching method
 * on each listener in list order. Both protected fields are filled by the subclass MsSDK: init
 * sets the flag and setUpSdk creates the listener list, so dispatch does nothing before the SDK is
 * initialized.
 */
package com.ms.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ms.sdk.lifecycle.MsSDKLifecycleListener;

import java.util.List;

/**
 * SDK生命周期分发器，从业务Activity与SDK各内核组件的生命周期桥梁
 */
public class ActivityLifecycleDispatcher {
    /**
     * Read by every dispatch method; while it is false, lifecycle callbacks are silently dropped
     * rather than queued.
     */
    protected static boolean initialized = false;
    /**
     * Stays null until MsSDK.setUpSdk assigns a CopyOnWriteArrayList; the loops below assume it is
     * non-null once initialized is true.
     */
    protected static List<MsSDKLifecycleListener> lifecycleListeners = null;
    
    public static void onBackPressed(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        // Listeners run in insertion order, and an exception thrown by one stops the remaining
        // listeners from being notified.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onBackPressed(activity);
        }
    }
    
    public static void onCreate(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onCreate(activity);
        }
    }
    
    public static void onDestroy(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onDestroy(activity);
        }
    }
    
    public static void onPause(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onPause(activity);
        }
    }
    
    public static void onRestart(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onRestart(activity);
        }
    }
    
    public static void onResume(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onResume(activity);
        }
    }
    
    public static void onStart(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onStart(activity);
        }
    }
    
    public static void onStop(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onStop(activity);
        }
    }
}
