/*
 * Defines the activity lifecycle callbacks an implementation receives, each with a non-null
 * Activity; MoPubLifecycleListener implements it by forwarding every event to MoPub.
 */
package com.ms.sdk.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface MsSDKLifecycleListener {
    /**
     * Android 生命周期
     *
     * @param activity
     */
    void onCreate(@NonNull Activity activity);
    void onPause(@NonNull Activity activity);
    void onResume(@NonNull Activity activity);
    void onBackPressed(@NonNull Activity activity);
    void onRestart(@NonNull Activity activity);
    void onStart(@NonNull Activity activity);
    void onStop(@NonNull Activity activity);
    void onDestroy(@NonNull Activity activity);
}
