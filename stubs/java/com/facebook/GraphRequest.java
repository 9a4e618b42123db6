/*
 * Stand-in for the Facebook SDK's graph requests (a sign-in service, not rebuilt): the signed-in
 * user's friends, a list it keeps (empty unless the host gives one).
 */
package com.facebook;

import org.json.JSONArray;

public class GraphRequest {
    private static JSONArray friends = new JSONArray();

    public static void setFriends(JSONArray list) {
        friends = list == null ? new JSONArray() : list;
    }

    public static void fetchFriends(AccessToken token, FacebookCallback<JSONArray> callback) {
        if (token == null) {
            callback.onError(new FacebookException("not signed in"));
        } else {
            callback.onSuccess(friends);
        }
    }
}
