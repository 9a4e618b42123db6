/*
 * Logging entry points for the verbose to fatal levels, conditional logging, plugin show and
 * reward-cancel events. Every method body is empty, so calls have no effect and all arguments are
 * discarded. The conditional variants never evaluate their flag inside the method either.
 */
package com.ms.sdk.debug;

public class DebugLog {
    public static void logVerbose(String... value) {
    }

    public static void logInfo(String... value) {
    }

    public static void logDebug(String... value) {
    }

    public static void logWarning(String... value) {
    }

    public static void logError(String... value) {
    }

    public static void logFatal(String... value) {
    }

    public static void logMessage(String... value) {
    }

    public static void logPrint(String... value) {
    }

    public static void logIf(boolean expression, String... value) {
    }

    public static void logIfInfo(boolean expression, String... value) {
    }

    public static void logIfWarning(boolean expression, String... value) {
    }

    public static void logPluginShow(String... value) {
    }

    public static void logPluginShowDid(String... value) {
    }

    public static void logRewardCancel(String... value) {
    }
}
