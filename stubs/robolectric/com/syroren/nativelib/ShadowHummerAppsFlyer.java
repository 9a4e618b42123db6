/*
 * Stand-in for the game's native library (not rebuilt): receives HummerAppsFlyer's native
 * setUserTag and writes it to the log under the tag "NativeLib".
 */
package com.syroren.nativelib;

import android.util.Log;

import com.syroren.appsflyer.HummerAppsFlyer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HummerAppsFlyer.class)
public class ShadowHummerAppsFlyer {
    @Implementation
    protected static void setUserTag(String tag) {
        Log.i("NativeLib", "setUserTag " + tag);
    }
}
