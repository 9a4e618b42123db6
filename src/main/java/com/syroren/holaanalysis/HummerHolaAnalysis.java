/*
 * Sets up the ALYAnalysis, AppsFlyer and ThinkingData SDKs and forwards login, payment, event and
 * counter calls to the ALY libraries. init picks an ID source by probing for a purchase class,
 * starts ALYAnalysis with the product_id resource and a fixed channel id, and hands the AppsFlyer
 * UID to ALY. Three seconds later it copies ALY's user id into AppsFlyer and ThinkingData. The
 * other static methods keep no state and pass their arguments straight through, except logMap,
 * which first turns a JSON object string into a string map.
 */
package com.syroren.holaanalysis;

import android.content.Context;
import android.os.Handler;

import com.aly.account.ALYLogin;
import com.aly.sdk.ALYAnalysis;
import com.aly.zflog.ZFLogReport;
import com.appsflyer.AppsFlyerLib;
import com.syroren.HummerJavaUtil;
import com.syroren.application.HummerApplication;
import com.syroren.common.HummerLog;
import com.syroren.thinkingdata.ThinkingData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import slots.galaxy.casino.R;

public class HummerHolaAnalysis {
    private static final String channelId = "32400";
    public static void init(Context context) {
        try {
            // The lookup only tests whether AmazonPurchase is present in the build. When it is,
            // the getIMEI value becomes both the AppsFlyer Android ID data and the ALY customer
            // id; when it is missing, AppsFlyer is told not to collect the Android ID.
            Class.forName("com.syroren.purchase.AmazonPurchase");
            String imei = HummerJavaUtil.getIMEI();
            AppsFlyerLib.getInstance().setAndroidIdData(imei);
            ALYAnalysis.setCustomerId(imei);
        } catch (ClassNotFoundException e) {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }

        ALYAnalysis.init(context, HummerApplication.getContext().getResources().getString(R.string.product_id), channelId);
        AppsFlyerLib.getInstance().setCollectIMEI(false);

        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        ALYAnalysis.setAFId(afId);

        // new Handler() binds to the calling thread's Looper, so init must be called on a thread
        // that has one, and the runnable later runs on that same thread after 3000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ALY user id is read only after the delay and stored under the key alyuserid
                // as both a super property and a user property; a ThinkingData failure is logged
                // and does not skip the debug log below.
                String id = ALYAnalysis.getUserId();
                AppsFlyerLib.getInstance().setCustomerUserId(id);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("alyuserid", id);
                    ThinkingData.getInstance().setSuperProperties(jsonObject);
                    ThinkingData.getInstance().setUserProperties(jsonObject);
                } catch (Exception e) {
                    HummerLog.e("ThinkingData", e.toString());
                }
                HummerLog.d( "PsSdk", "ALYAnalysis UserId " + id);
            }
        }, 3000);
        HummerLog.d( "PsSdk", "AppsFlyer AFId " + afId);
    }

    public static void guestLogin(String udid){
        ALYLogin.guestLogin(udid);
    }

    public static void facebookLogin(String platPlayerId, String platform, String userInfo){
        ALYLogin.facebookLogin(platPlayerId, platform, userInfo);
    }

    public static void huaweiLogin(String pidStr, String aidStr, String oAuthaccessToken, String idProviderStr, String displayNameStr,
                                   String profileImageUrlStr, String countryStr, String langStr) {
        ALYLogin.huaWeiLogin(pidStr, aidStr, oAuthaccessToken, idProviderStr, displayNameStr, profileImageUrlStr, countryStr, langStr);
    }

    public static void huaweiLoginWithNoAuth(String pidStr, String aidStr, String idProviderStr, String displayNameStr){
        ALYLogin.huaWeiLoginNonAuth(pidStr, aidStr, idProviderStr, displayNameStr);
    }

    public static void logPayment(String key, String appId, String receipt){
        ZFLogReport.logReportWithExtraMap(key, appId, receipt,null);
    }

    public static void log(String eventName) {
        ALYAnalysis.log(eventName);
    }

    public static void log(String eventName, String packageName) {
        ALYAnalysis.log(eventName, packageName);
    }

    public static void log(String eventName, Map<String, String> map) {
        ALYAnalysis.log(eventName, map);
    }

    public static void logMap(String eventName, String mapStr) {
        try {
            // Each value is read with getString, which turns non-string values into text, so
            // {"level":5} logs level as "5"; malformed JSON only prints a stack trace and no event
            // is logged.
            JSONObject json = new JSONObject(mapStr);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = json.getString(key);
                map.put(key, value);
            }
            ALYAnalysis.log(eventName, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void count(String counterName){
        ALYAnalysis.count(counterName);
    }
}
