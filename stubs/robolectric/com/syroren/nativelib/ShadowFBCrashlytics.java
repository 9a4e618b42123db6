/*
 * Stand-in for the game's native library (not rebuilt): receives FBCrashlytics' native setUserId
 * and writes it to the log under the tag "NativeLib".
 */
package com.syroren.nativelib;

import android.util.Log;

import com.syroren.crashlytics.FBCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FBCrashlytics.class)
public class ShadowFBCrashlytics {
    @Implementation
    protected static void setUserId(String userId) {
        Log.i("NativeLib", "setUserId " + userId);
    }
}
