/*
 * Every method leads to one of four level methods, which check the enabled flag and then write
 * through android.util.Log with the current tag; the remaining names are aliases.
 */
package com.openup.common.tool;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under the SDK's tag, silent once disabled.
 */
public class Logger {
    private static String tag = "MsSDK";
    private static volatile boolean enabled = true;

    public static void setTag(String newTag) {
        // A null tag is ignored, so the tag never becomes null.
        if (newTag != null) {
            tag = newTag;
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg, Throwable cause) {
        if (enabled) Log.e(tag, String.valueOf(msg), cause);
    }

    /**
     * These aliases forward to the level methods, so they obey the same enabled flag and tag.
     */
    public static void errorWithCause(String msg, Throwable cause) {
        error(msg, cause);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logWarning(String msg) {
        warn(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }
}
