/* Stand-in for the ALY analytics SDK's login reports (not served): each login is written to the log. */
package com.aly.account;

import android.util.Log;

public class ALYLogin {
    private static final String TAG = "ALYAnalysis";

    public static void guestLogin(String udid) {
        Log.i(TAG, "guestLogin " + udid);
    }

    public static void facebookLogin(String platPlayerId, String platform, String userInfo) {
        Log.i(TAG, "facebookLogin " + platPlayerId + " " + platform + " " + userInfo);
    }

    public static void huaWeiLogin(String pid, String aid, String token, String idProvider, String displayName,
                                   String profileImageUrl, String country, String lang) {
        Log.i(TAG, "huaWeiLogin " + pid + " " + aid + " " + idProvider + " " + displayName + " " + country + " " + lang);
    }

    public static void huaWeiLoginNonAuth(String pid, String aid, String idProvider, String displayName) {
        Log.i(TAG, "huaWeiLoginNonAuth " + pid + " " + aid + " " + idProvider + " " + displayName);
    }
}
