/* Stand-in for the Facebook SDK's game-request dialog (a sign-in service, not rebuilt): sent to every friend kept. */
package com.facebook.share;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** Answers the ids of the friends the request went to. */
    public static void show(Activity activity, String title, String message, final FacebookCallback<List<String>> callback) {
        GraphRequest.fetchFriends(AccessToken.getCurrentAccessToken(), new FacebookCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray friends) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < friends.length(); i++) {
                    ids.add(friends.optJSONObject(i) == null ? friends.optString(i) : friends.optJSONObject(i).optString("id"));
                }
                callback.onSuccess(ids);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(com.facebook.FacebookException error) {
                callback.onError(error);
            }
        });
    }
}
