/*
 * Two static helpers: saveString writes one string into the SDK's private preferences file, and
 * digest turns text into a 32-character lower-case hex MD5, or "" when hashing throws.
 */
package com.openup.common.tool.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonUtils {
    /** The SDK's one preferences file. */
    public static final String PREFS = "ms_sdk_prefs";

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Lower-case hex MD5 of the text. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a" rather than "a" and the 16
                // bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
