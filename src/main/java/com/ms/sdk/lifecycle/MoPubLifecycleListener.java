/*
 * Bridges Android activity lifecycle events to the MoPub SDK by calling the matching static MoPub
 * method with the same activity. Pause and resume also report focus to MsBaseProxy, passing false
 * on pause and true on resume, before MoPub is told. Every other event goes straight to MoPub.
 */
package com.ms.sdk.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.ms.sdk.unity.MsBaseProxy;

public class MoPubLifecycleListener implements MsSDKLifecycleListener {

    @Override
    public void onCreate(@NonNull Activity activity) {
        MoPub.onCreate(activity);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        MsBaseProxy.onApplicationFocus(false);
        MoPub.onPause(activity);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        MsBaseProxy.onApplicationFocus(true);
        MoPub.onResume(activity);
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        MoPub.onBackPressed(activity);
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        MoPub.onRestart(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        MoPub.onStart(activity);
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        MoPub.onStop(activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        MoPub.onDestroy(activity);
    }
}
