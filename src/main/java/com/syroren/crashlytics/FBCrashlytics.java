/*
 * Reads the playerId string from UserInfo and, only when it is non-empty, logs it and passes it to
 * the native setUserId method.
 */
package com.syroren.crashlytics;

import com.syroren.common.HummerLog;
import com.syroren.common.UserInfo;

public class FBCrashlytics {
    public static native void setUserId(String userId);

    public static void initFirebaseUserId() {
        String player_id = UserInfo.getInstance().getString("playerId");
        if(!player_id.isEmpty()){
            HummerLog.d("crashlyticsUid", "set crashlyticsUid " + player_id);
            setUserId(player_id);
        }
    }
}
