/*
 * Reads the active network from ConnectivityManager and names its kind as text.
 */
package com.openup.common.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtil {

    /** "wifi", "mobile", or "none" when there is no active network. */
    public static String getNetworkType(Context context) {
        // A null context or a missing service falls through to "none" rather than throwing.
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type except TYPE_WIFI, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
