/*
 * Writes one long into the preferences file named CommonUtils.PREFS, asynchronously through apply.
 */
package com.openup.common.base.util;

import android.content.Context;

import com.openup.common.tool.util.CommonUtils;

public class PrefsUtil {
    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(CommonUtils.PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
