/*
 * Keeps one process-wide Context from init and a debug flag that only setDebuggable changes;
 * getContext returns null until init runs.
 */
package com.openup.common;

import android.content.Context;

/**
 * The application context the SDK runs in, and its debug switch.
 */
public class ContextUtil {
    private static Context context;
    private static boolean debuggable;

    public static void init(Context ctx, boolean useApplicationContext) {
        // The application context lives as long as the process, so keeping it avoids holding on to
        // an Activity.
        context = useApplicationContext ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebugMode() {
        return debuggable;
    }

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }
}
