/*
 * Keeps string settings in a private preferences file with an in-memory map in front of it. Reads
 * fall through to the file and cache non-empty results. Writes are posted to a Handler and update
 * both the map and the file.
 */
package com.syroren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.syroren.application.HummerApplication;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    static UserInfo _instance;
    SharedPreferences _sharedPreferences;
    final String xmlName = "HummerUserInfo";
    SharedPreferences.Editor _editor;
    Map<String,String> _userInfo = new HashMap<>();
    /**
     * Tied to the looper of the thread that constructs the singleton; HummerApplication.onCreate
     * calls getInstance on the main thread.
     */
    private Handler _handler = new Handler();
    UserInfo(){

    }
    public static UserInfo getInstance(){
        if (_instance==null){
            _instance = new UserInfo();
        }
        return _instance;
    }
    public SharedPreferences getSharedPreferences(){
        if (_sharedPreferences==null){
            _sharedPreferences = HummerApplication.getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        }
        return _sharedPreferences;
    }
    public SharedPreferences.Editor getEditor(){
        if (_editor==null){
            _editor = getSharedPreferences().edit();
        }
        return _editor;
    }
    public String getString(String key){
        String value = _userInfo.get(key);
        // Empty cached values are read again from the file, and a missing key returns "" and is
        // not cached.
        if (value==null || value.isEmpty()) {
            value = getSharedPreferences().getString(key, "");
            if (!value.isEmpty()) {
                _userInfo.put(key, value );
            }
        }
        return value;
    }
    public void putString(String key, String value){
        // The write is deferred, so a getString on the posting thread right after this call still
        // sees the old value.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _userInfo.put(key,value);
                SharedPreferences.Editor editor = getEditor();
                editor.putString(key,value);
                editor.apply();
            }
        });

    }
}
