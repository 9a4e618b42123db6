/*
 * Reports debug mode as off: isEnabled returns false unconditionally.
 */
package com.ms.sdk.debug;

public class DebugFlags {

    public static boolean isEnabled() {
        return false;
    }
}
