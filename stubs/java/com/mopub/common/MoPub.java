/*
 * Stand-in for the MoPub ad network SDK (not served): initialisation, consent and the activity
 * lifecycle hooks the ad SDK calls. Nothing is fetched; ads are filled locally.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    static final String TAG = "MoPubStandIn";
    private static volatile boolean initialized;
    private static final PersonalInfoManager PERSONAL_INFO = new PersonalInfoManager();

    /** Callbacks of the stand-in arrive on the main thread, later, as the network's would. */
    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk with ad unit " + configuration.getAdUnitId());
        initialized = true;
        if (listener != null) {
            post(listener::onInitializationFinished);
        }
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return PERSONAL_INFO;
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
    }

    public static void onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed " + activity);
    }

    /** Keeps the consent the host grants or revokes. */
    public static class PersonalInfoManager {
        private volatile boolean consent;

        public void grantConsent() {
            consent = true;
        }

        public void revokeConsent() {
            consent = false;
        }

        public boolean isConsentGranted() {
            return consent;
        }
    }
}
