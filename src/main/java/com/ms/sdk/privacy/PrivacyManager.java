/*
 * Stores each privacy answer as the status constant's name, under the privacy name as key, in a
 * private preferences file. It reads the answer back through valueOf, so renaming a status
 * constant turns answers stored earlier into Unknown.
 */
package com.ms.sdk.privacy;

import android.content.Context;

/**
 * The host's privacy answers, one status per privacy name, kept in preferences.
 */
public class PrivacyManager {
    private static final String PREFS = "ms_sdk_privacy";

    public enum AccessPrivacyNameEnum {
        GDPR
    }

    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnkown,
        AccessPrivacyInfoStatusAccepted,
        AccessPrivacyInfoStatusDenied
    }

    /** Unknown when nothing (or nothing readable) was stored. */
    public static AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context, AccessPrivacyNameEnum name) {
        if (context == null) {
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        // Stored as text rather than as an ordinal, so reordering the enum keeps the stored
        // answers.
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name.name(), null);
        try {
            return stored == null ? AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown
                    : AccessPrivacyInfoStatusEnum.valueOf(stored);
        } catch (IllegalArgumentException e) {
            // A stored string that matches no constant lands here instead of throwing.
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
    }

    public static void updateStatus(Context context, AccessPrivacyNameEnum name, AccessPrivacyInfoStatusEnum status) {
        // apply writes to disk in the background, but a later read in this process already sees
        // the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(name.name(), status.name()).apply();
    }
}
