/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the signed-in user and its token. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
