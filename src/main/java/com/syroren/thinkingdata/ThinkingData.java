/*
 * Wraps the ThinkingData SDK's shared instance in a lazily created singleton and passes on to it
 * login, logout, event tracking, and super and user properties. Arguments that arrive as JSON
 * strings are parsed first; on a parse error the stack trace is printed and the SDK is not called.
 */
package com.syroren.thinkingdata;

import com.syroren.application.HummerApplication;

import org.json.JSONException;
import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Singleton bridge to the ThinkingData SDK. JSON from Lua that does not parse drops that call.
 */
public class ThinkingData {
    private static ThinkingData instance;
    private final ThinkingAnalyticsSDK sdk;

    private ThinkingData() {
        sdk = ThinkingAnalyticsSDK.sharedInstance(HummerApplication.getContext());
    }

    public static ThinkingData getInstance() {
        if (instance == null) {
            instance = new ThinkingData();
        }
        return instance;
    }

    public void login(String accountId) {
        sdk.login(accountId);
    }

    public void logout() {
        sdk.logout();
    }

    public void trackEvent(String eventName, String properties) {
        try {
            // Properties must be the text of a JSON object: an empty string or an array throws
            // here, and that event is not tracked.
            sdk.track(eventName, new JSONObject(properties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSuperProperties(String superProperties) {
        try {
            // Parses the text, then hands it to the JSONObject overload, so both entry points
            // reach the SDK through one call.
            setSuperProperties(new JSONObject(superProperties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSuperProperties(JSONObject superProperties) {
        sdk.setSuperProperties(superProperties);
    }

    public void unsetSuperProperties(String name) {
        sdk.unsetSuperProperty(name);
    }

    public void clearSuperProperties() {
        sdk.clearSuperProperties();
    }

    /**
     * Takes an already built JSONObject, so unlike the string methods there is no parse step that
     * can drop the call.
     */
    public void setUserProperties(JSONObject properties) {
        sdk.user_set(properties);
    }
}
