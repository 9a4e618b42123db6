/* Stand-in for MoPub's log levels (not served). */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG,
        INFO,
        NONE
    }
}
