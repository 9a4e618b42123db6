/*
 * Stand-in for the ThinkingData analytics SDK (an analytics service, not rebuilt): keeps the
 * account id and super properties, merges them into each tracked event and writes it to the log
 * under the tag "ThinkingData" as "track <json>" (user properties as "user_set <json>").
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingData";
    private static ThinkingAnalyticsSDK instance;
    private final JSONObject superProperties = new JSONObject();
    private String accountId;

    /**
     * The context is ignored and there is no app id, so every caller shares one instance, unlike
     * the real SDK, which sets up each instance for an app id and server.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK();
        }
        return instance;
    }

    public synchronized void login(String id) {
        accountId = id;
    }

    public synchronized void logout() {
        accountId = null;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            if (accountId != null) {
                event.put("account_id", accountId);
            }
            JSONObject all = new JSONObject();
            merge(all, superProperties);
            merge(all, properties);
            event.put("properties", all);
            Log.i(TAG, "track " + event);
        } catch (Exception ignore) {
        }
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = superProperties.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }

    public synchronized void user_set(JSONObject properties) {
        Log.i(TAG, "user_set " + properties);
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (Exception ignore) {
            }
        }
    }
}
