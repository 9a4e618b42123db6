package com.syroren.deeplink;

import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * The link that opened the app (the data URI of AppActivity's intent), for Lua.
 */
public class HummerDeeplink {
    private static HummerDeeplink instance;
    private Uri uri;
    private int luaCallback = 0;

    private HummerDeeplink() {
    }

    public static HummerDeeplink getInstance() {
        if (instance == null) {
            instance = new HummerDeeplink();
        }
        return instance;
    }

    /** The data URI of the intent that started (or came back to) the app; null for none. */
    public void setUri(Uri uri) {
        this.uri = uri;
        sendToLua();
    }

    /** The function is retained and hears the link now, if there is one, and each later link. */
    public void registerLuaCallback(int functionId) {
        if (luaCallback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
        }
        luaCallback = functionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(functionId);
        sendToLua();
    }

    /** The link's query, "" when no link opened the app or it has none. */
    public String getQuery() {
        String query = uri == null ? null : uri.getEncodedQuery();
        return query == null ? "" : query;
    }

    /** The value of the link's query parameter, "" when absent or when no link opened the app. */
    public String getParameter(String name) {
        String value = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    private void sendToLua() {
        if (luaCallback != 0 && uri != null) {
            AppActivity.callLuaFunction(luaCallback, uri.toString());
        }
    }
}
