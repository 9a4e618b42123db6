/*
 * Stand-in for the ALY analytics SDK (not served): keeps what it is given, makes its own user id
 * at init, and writes each event to the log under the tag "ALYAnalysis".
 */
package com.aly.sdk;

import android.content.Context;
import android.util.Log;

import com.aly.analysis.basicdata.conversion.AFConversionDataResultListener;

import java.util.Map;
import java.util.UUID;

public class ALYAnalysis {
    public static final String TAG = "ALYAnalysis";
    private static String productId;
    private static String channelId;
    private static String customerId;
    private static String afId;
    private static String userId;

    public static void init(Context context, String product, String channel) {
        productId = product;
        channelId = channel;
        if (userId == null) {
            userId = "aly-" + UUID.randomUUID();
        }
        Log.i(TAG, "init product=" + productId + " channel=" + channelId + " user=" + userId);
    }

    public static String getProductId() {
        return productId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void setAFId(String id) {
        afId = id;
        Log.i(TAG, "afId=" + id);
    }

    public static void log(String eventName) {
        Log.i(TAG, "log " + eventName);
    }

    public static void log(String eventName, String packageName) {
        Log.i(TAG, "log " + eventName + " package=" + packageName);
    }

    public static void log(String eventName, Map<String, String> map) {
        Log.i(TAG, "log " + eventName + " " + map);
    }

    public static void count(String counterName) {
        Log.i(TAG, "count " + counterName);
    }

    /** The tag is the conversion's af_status ("Organic", "Non-organic"); without one, onFail. */
    public static void getConversionData(Map<String, Object> conversion, AFConversionDataResultListener listener) {
        Object status = conversion == null ? null : conversion.get("af_status");
        if (status == null || status.toString().isEmpty()) {
            listener.onFail("no af_status in conversion data");
        } else {
            listener.onSuccess(status.toString());
        }
    }
}
