package com.ms.sdk.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ms.sdk.unity.MsBaseProxy;

/**
 * Forwards each host activity event to MoPub with the same activity.
 */
public class MoPubLifecycleListener implements MsSDKLifecycleListener {

    @Override
    public void onCreate(@NonNull Activity activity) {
        com.mopub.common.MoPub.onCreate(activity);
    }

    /**
     * Pause and resume also report app focus to MsBaseProxy, before MoPub handles the event.
     */
    @Override
    public void onPause(@NonNull Activity activity) {
        MsBaseProxy.onApplicationFocus(false);
        com.mopub.common.MoPub.onPause(activity);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        MsBaseProxy.onApplicationFocus(true);
        com.mopub.common.MoPub.onResume(activity);
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        com.mopub.common.MoPub.onBackPressed(activity);
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        com.mopub.common.MoPub.onRestart(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        com.mopub.common.MoPub.onStart(activity);
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        com.mopub.common.MoPub.onStop(activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        com.mopub.common.MoPub.onDestroy(activity);
    }
}
