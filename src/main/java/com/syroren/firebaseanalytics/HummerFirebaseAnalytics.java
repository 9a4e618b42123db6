/*
 * Turns a JSON object string from Lua into a Bundle and logs it as one Firebase Analytics event,
 * through a lazily created singleton that holds the FirebaseAnalytics instance.
 */
package com.syroren.firebaseanalytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syroren.application.HummerApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Singleton bridge from Lua to Firebase Analytics, reached by LuaCommon by class name. Each
 * parameter keeps its JSON type (string, whole number, decimal); JSON that does not parse drops
 * the event.
 */
public class HummerFirebaseAnalytics {
    private static HummerFirebaseAnalytics instance;
    private final FirebaseAnalytics analytics;

    private HummerFirebaseAnalytics() {
        // Built from the application context, so the instance does not hold on to an activity.
        analytics = FirebaseAnalytics.getInstance(HummerApplication.getContext());
    }

    public static HummerFirebaseAnalytics getInstance() {
        if (instance == null) {
            instance = new HummerFirebaseAnalytics();
        }
        return instance;
    }

    public void logMap(String name, String param) {
        try {
            JSONObject json = new JSONObject(param);
            Bundle bundle = new Bundle();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = json.get(key);
                // Integer and Long go in as long and other numbers as double; booleans, nested
                // JSON and everything else go in as text. E.g. {"lvl":3,"t":1.5,"ok":true} gives
                // lvl 3L, t 1.5 and ok "true".
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            analytics.logEvent(name, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
