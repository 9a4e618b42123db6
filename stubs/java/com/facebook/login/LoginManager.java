/*
 * Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): signs in a local
 * stand-in user with a token it makes.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, Collection<String> permissions, FacebookCallback<AccessToken> callback) {
        AccessToken token = new AccessToken("10000" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000),
                UUID.randomUUID().toString().replace("-", ""));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(token);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
