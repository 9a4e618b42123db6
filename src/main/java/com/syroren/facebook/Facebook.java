/*
 * Wraps Facebook login, logout, friend fetching, link sharing, game-request invites and app-event
 * logging for Lua through a lazily created singleton. Every asynchronous outcome goes through
 * callLua to the one Lua function id set in registerLuaCallback, with data that is a JSON string,
 * an error message or an empty string. Login, share, invite and logging use the current Cocos2dx
 * activity, so one must be up; fetchFriends uses whichever access token is current at call time.
 */
package com.syroren.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.GameRequestDialog;
import com.facebook.share.ShareDialog;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton bridge from Lua to the Facebook SDK. Each outcome reaches the registered Lua function
 * as {"event":..., "data":...}, like GooglePurchase's events.
 */
public class Facebook {
    private static Facebook instance;

    private static final String EVENT_ON_LOGIN_SUCCESS = "EVENT_ON_LOGIN_SUCCESS";
    private static final String EVENT_ON_LOGIN_CANCELLED = "EVENT_ON_LOGIN_CANCELLED";
    private static final String EVENT_ON_LOGIN_FAILURE = "EVENT_ON_LOGIN_FAILURE";
    private static final String EVENT_ON_LOGOUT = "EVENT_ON_LOGOUT";
    private static final String EVENT_ON_FRIENDS = "EVENT_ON_FRIENDS";
    private static final String EVENT_ON_FRIENDS_FAILURE = "EVENT_ON_FRIENDS_FAILURE";
    private static final String EVENT_ON_SHARE_SUCCESS = "EVENT_ON_SHARE_SUCCESS";
    private static final String EVENT_ON_SHARE_CANCELLED = "EVENT_ON_SHARE_CANCELLED";
    private static final String EVENT_ON_SHARE_FAILURE = "EVENT_ON_SHARE_FAILURE";
    private static final String EVENT_ON_INVITE_SUCCESS = "EVENT_ON_INVITE_SUCCESS";
    private static final String EVENT_ON_INVITE_CANCELLED = "EVENT_ON_INVITE_CANCELLED";
    private static final String EVENT_ON_INVITE_FAILURE = "EVENT_ON_INVITE_FAILURE";

    /** Zero means no callback is registered; events are then dropped. */
    private int luaCallback = 0;

    private Facebook() {
    }

    public static Facebook getInstance() {
        if (instance == null) {
            instance = new Facebook();
        }
        return instance;
    }

    public void registerLuaCallback(int functionId) {
        luaCallback = functionId;
        // Retained through the Cocos2dx bridge so the Lua function stays alive for callbacks that
        // arrive later.
        Cocos2dxLuaJavaBridge.retainLuaFunction(functionId);
    }

    public boolean isLogin() {
        // Logged in means only that the SDK holds a current access token; its expiry is not looked
        // at here.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void login() {
        // Asks for the public_profile and user_friends permissions.
        LoginManager.getInstance().logIn(Cocos2dxHelper.getActivity(), Arrays.asList("public_profile", "user_friends"),
                new FacebookCallback<AccessToken>() {
                    @Override
                    public void onSuccess(AccessToken token) {
                        // Success data is a JSON object such as {"userId":"123","token":"abc"}; if
                        // a put fails, the partial object is still sent.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("userId", token.getUserId());
                            data.put("token", token.getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callLua(EVENT_ON_LOGIN_SUCCESS, data.toString());
                    }

                    @Override
                    public void onCancel() {
                        callLua(EVENT_ON_LOGIN_CANCELLED, "");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // String.valueOf turns a null message into "null", so Lua always gets a
                        // string.
                        callLua(EVENT_ON_LOGIN_FAILURE, String.valueOf(error.getMessage()));
                    }
                });
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        // logOut takes no callback, so logout is reported to Lua straight away, with empty data.
        callLua(EVENT_ON_LOGOUT, "");
    }

    public void fetchFriends() {
        GraphRequest.fetchFriends(AccessToken.getCurrentAccessToken(), new FacebookCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray friends) {
                callLua(EVENT_ON_FRIENDS, friends.toString());
            }

            @Override
            public void onCancel() {
                // Cancel and error share one failure event; Lua can tell them apart only by data,
                // which is empty for a cancel.
                callLua(EVENT_ON_FRIENDS_FAILURE, "");
            }

            @Override
            public void onError(FacebookException error) {
                callLua(EVENT_ON_FRIENDS_FAILURE, String.valueOf(error.getMessage()));
            }
        });
    }

    public void shareUrl(String url, boolean forDiamond) {
        // shareUrl and shareVictory differ only in the kind recorded in the event data.
        share("url", url, forDiamond);
    }

    public void shareVictory(String url, boolean forDiamond) {
        share("victory", url, forDiamond);
    }

    /** The share events carry the kind of share and whether it was made for diamonds. */
    private void share(final String kind, String url, final boolean forDiamond) {
        // The post id given on success is not passed on; all three outcomes carry the same data,
        // e.g. {"kind":"victory","forDiamond":true}.
        ShareDialog.show(Cocos2dxHelper.getActivity(), url, new FacebookCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                callLua(EVENT_ON_SHARE_SUCCESS, shareData(kind, forDiamond));
            }

            @Override
            public void onCancel() {
                callLua(EVENT_ON_SHARE_CANCELLED, shareData(kind, forDiamond));
            }

            @Override
            public void onError(FacebookException error) {
                // The error's message is not passed on, unlike login and invite failures.
                callLua(EVENT_ON_SHARE_FAILURE, shareData(kind, forDiamond));
            }
        });
    }

    private static String shareData(String kind, boolean forDiamond) {
        JSONObject data = new JSONObject();
        try {
            data.put("kind", kind);
            data.put("forDiamond", forDiamond);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    public void inviteFriends(String title, String msg) {
        GameRequestDialog.show(Cocos2dxHelper.getActivity(), title, msg, new FacebookCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> recipients) {
                // Recipient ids become a JSON array string such as ["1","2"].
                callLua(EVENT_ON_INVITE_SUCCESS, new JSONArray(recipients).toString());
            }

            @Override
            public void onCancel() {
                callLua(EVENT_ON_INVITE_CANCELLED, "");
            }

            @Override
            public void onError(FacebookException error) {
                callLua(EVENT_ON_INVITE_FAILURE, String.valueOf(error.getMessage()));
            }
        });
    }

    /**
     * params must be a JSON object; each value goes to the app-event logger as a string. Invalid
     * JSON is printed and the event dropped.
     */
    public void logEvent(String event, String paramsJson) {
        try {
            // A string that is not a JSON object, e.g. "[]", throws JSONException here, so nothing
            // is logged.
            JSONObject json = new JSONObject(paramsJson);
            Bundle params = new Bundle();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers and booleans into text, so {"level":5} arrives as the
                // string "5".
                params.putString(key, json.getString(key));
            }
            // A new logger is made for each event from the current activity.
            AppEventsLogger.newLogger(Cocos2dxHelper.getActivity()).logEvent(event, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callLua(String event, String data) {
        // Every event passes through here, and luaCallback is read when the SDK answers, not when
        // the request was made.
        AppActivity.callLuaEvent(luaCallback, event, data);
    }
}
