/*
 * Gives the game script layer a flat set of static entry points, most of which forward to a
 * platform service: purchases, social login and sharing, deep links, ads, local notifications,
 * analytics, reviews and network state. Callers register callback function ids through the
 * register methods, which hand the int to the matching service. Optional modules are reached by
 * reflection, so a missing class only prints a stack trace and the call does nothing. The Firebase
 * analytics and review helpers keep the class and singleton they find in static fields shared
 * across calls.
 */
package com.syroren.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syroren.HummerJavaUtil;
import com.syroren.ads.HummerAds;
import com.syroren.deeplink.HummerDeeplink;
import com.syroren.facebook.Facebook;
import com.syroren.notification.FirebaseMsg;
import com.syroren.notification.NoticeMgr;
import com.syroren.purchase.Purchase;
import com.syroren.thinkingdata.ThinkingData;
import com.syroren.upsdk.HummerUPSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;

public class LuaCommon {
    private static Class purchase = null;
    private static  Class huaweiPurchase = null;
    /**
     * Filled by firebaseTrackEvent after its first lookup; if that lookup leaves the instance
     * null, the next call tries again.
     */
    private static Class firebaseAnalyticsClass = null;
    private static Object firebaseAnalyticsIns = null;
    /**
     * Shared by the three review methods, and whichever of them runs first fills both fields.
     */
    private static Class googleReviewClass = null;
    private static Object googleReviewIns = null;


    public static void registerPurchaseEvent(int functionId)
    {
        // The function id is handed to Purchase and nothing is stored in this class.
        Purchase.registerLuaCallback(functionId);
    }

    public static void buy(String id, String debugInfo)
    {
        Purchase.purchase(id, debugInfo);
    }

    public static void purchaseTryAgain()
    {
        Purchase.tryAgain();
    }

    public static boolean consume(String id)
    {
        return Purchase.consume(id);
    }

    // facebook
    public static void login() {
        // Facebook calls go to the wrapper singleton, and share and invite arguments are forwarded
        // unchanged.
        Facebook.getInstance().login();
    }

    public static void logout() {
        Facebook.getInstance().logout();
    }

    public static void fetchFriends() {
        Facebook.getInstance().fetchFriends();
    }

    public static void shareUrl(String url, boolean forDiamond) {
        Facebook.getInstance().shareUrl(url, forDiamond);
    }

    public static void shareVictory(String url, boolean forDiamond) {
        Facebook.getInstance().shareVictory(url, forDiamond);
    }

    public static void inviteFriends(String title, String msg){
        Facebook.getInstance().inviteFriends(title,msg);
    }

    public static boolean getIsLogin() {
        return Facebook.getInstance().isLogin();
    }

    public static void registerFacebookEvent(int functionId)
    {
        Facebook.getInstance().registerLuaCallback(functionId);
    }

    /**
     * Proceeds only when the alternate-store purchase class is present, then resolves
     * queryProducts on Purchase by reflection. If the class or the method is missing, a stack
     * trace is printed and nothing else happens.
     */
    public static void queryHuaweiProducts(String id) {
        try {
            huaweiPurchase = Class.forName("com.syroren.purchase.HuaweiPurchase");
            if (huaweiPurchase != null) {
                purchase = Class.forName("com.syroren.purchase.Purchase");
                Method queryProducts = purchase.getMethod("queryProducts", String.class);
                if (queryProducts != null) {
                    queryProducts.invoke(null, id);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same presence check as the product query above; the lookup uses int.class to match
     * the int parameter exactly, not Integer.
     */
    public static void registerHuaweiLoginEvent(int functionId)
    {
        try {
            huaweiPurchase = Class.forName("com.syroren.purchase.HuaweiPurchase");
            if (huaweiPurchase != null) {
                purchase = Class.forName("com.syroren.purchase.Purchase");
                Method huaweiLoginEvent = purchase.getMethod("registerHuaweiLoginEvent", int.class);
                if (huaweiLoginEvent != null) {
                    huaweiLoginEvent.invoke(null, functionId);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void huaweiLogin()
    {
        try {
            huaweiPurchase = Class.forName("com.syroren.purchase.HuaweiPurchase");
            if (huaweiPurchase != null) {
                purchase = Class.forName("com.syroren.purchase.Purchase");
                Method huaweiLogin = purchase.getMethod("huaweiLogin");
                if (huaweiLogin != null) {
                    huaweiLogin.invoke(null);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String event, String paramsJson) {
        Facebook.getInstance().logEvent(event,paramsJson);
    }

    public static void registerDeeplinkEvent(int functionId) {
        HummerDeeplink.getInstance().registerLuaCallback(functionId);
    }

    public static String getDeeplinkParam(String paramsJson) {
        // Deep link lookups are delegated, and paramsJson is forwarded as the parameter argument.
        return HummerDeeplink.getInstance().getParameter(paramsJson);
    }

    public static String getDeeplinkQuery() {
        return HummerDeeplink.getInstance().getQuery();
    }

    /**
     * Ad calls forward unchanged: the ByName variants pass the caller's name straight through, and
     * the loaded-state queries return the ad service's answer as is.
     */
    public static void loadInterstitialAd() {HummerAds.loadInterstitialAd(); }
    public static void loadInterstitialAdByName(String name) {HummerAds.loadInterstitialAdByName(name); }
    public static void showInterstitialAd() {HummerAds.showInterstitialAd(); }
    public static void showInterstitialAdByName(String name) {HummerAds.showInterstitialAdByName(name); }
    public static boolean isInterstitialAdLoaded() {return HummerAds.isInterstitialAdLoaded(); }
    public static boolean isInterstitialAdLoadedByName(String name) {return HummerAds.isInterstitialAdLoadedByName(name);}
    public static void loadRewardedAd() {HummerAds.loadRewardedAd(); }
    public static void showRewardedAd() {HummerAds.showRewardedAd(); }
    public static void showRewardedAdByName(String name) {HummerAds.showRewardedAdByName(name); }
    public static boolean isRewardedAdLoaded() {return HummerAds.isRewardedAdLoaded(); }
    public static void setAdUserId(String id) {HummerAds.setUserId(id); }
    public static void setAdCallback(int functionId) {HummerAds.registerLuaCallback(functionId);}
    public static void initAbtConfigJson(String json) {HummerAds.initAbtConfigJson(json);}
    public static String getAbtConfig(String json) {return HummerAds.getAbtConfig(json);}

    //notice
    public static void setQuitAppNotice(byte[] noticeData){
        // Notice data arrives as bytes and is decoded with the platform default charset, which is
        // UTF-8 on Android.
        NoticeMgr.getInstance().setQuitAppNotice(new String(noticeData));
    }
    public static void setNormalNotice(float delay, String title, String text, int reduceSeconds){
        // Converts seconds to milliseconds with truncation, so a delay of 1.5 becomes 1500 ms and
        // 0.0009 becomes 0.
        NoticeMgr.getInstance().setNormalNotice((long)(delay * 1000), title, text, reduceSeconds);
    }
    public static void setNoticeData(float intervalSeconds, byte[] noticeData, int noticeId, int bigType){
        // The interval gets the same conversion as in setNormalNotice, and the data the same
        // decoding as in setQuitAppNotice.
        NoticeMgr.getInstance().setNoticeData((long)(intervalSeconds * 1000), new String(noticeData), noticeId, bigType);
    }
    public static void removeNoticeById(int id){
        NoticeMgr.getInstance().removeNoticeById(id);
    }
    public static void setNotificationToggle(boolean enable){
        // The toggle and the enabled query both read and write through the notice manager
        // singleton.
        NoticeMgr.getInstance().setNotificationToggle(enable);
    }
    public static boolean getNotificationEnabled() {
        return NoticeMgr.getInstance().getNotificationEnabled();
    }
    public static void turnToApplicationSettings(){
        NoticeMgr.getInstance().turnToApplicationSettings();
    }
    public static void onQuitApp() {
        // Passes a null activity, so the stop handling runs without an activity reference.
        NoticeMgr.getInstance().onAppActivityStop(null);
    }

    /**
     * Reflection makes this a no-op in builds without the AppsFlyer module;
     * HummerAppsFlyer.trackEvent parses the JSON value string.
     */
    public static void appsFlyerTrackEvent(String event, String value) {
        try {
            Class c = Class.forName("com.syroren.appsflyer.HummerAppsFlyer");
            if (c!=null){
                Method getInstance = c.getMethod("getInstance");
                if (getInstance!=null) {
                    Object instance = getInstance.invoke(null);
                    Method trackEvent = c.getMethod("trackEvent", String.class, String.class);
                    if (trackEvent!=null) {
                        trackEvent.invoke(instance, event, value);
                        // Logged once invoke returns, which also happens when trackEvent dropped
                        // the event because of bad JSON.
                        Log.i("THIRD_SDK","AppsFlyer track event SUCCESS");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and its type is Wi-Fi or, where the platform defines
     * it, Ethernet. A missing connectivity service gives false.
     */
    public static boolean checkNetworkConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager) Cocos2dxHelper.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr != null)
        {
            NetworkInfo info = connMgr.getActiveNetworkInfo();

            List<Integer> networkTypeList = new ArrayList<>();

            networkTypeList.add(ConnectivityManager.TYPE_WIFI);

            try {

                // TYPE_ETHERNET is read reflectively, and if the field is absent only Wi-Fi
                // counts.
                Field fieldTypeEthernet = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");

                int typeEthernet = fieldTypeEthernet.getInt(null);

                networkTypeList.add(typeEthernet);

            } catch (NoSuchFieldException e) {

            } catch (IllegalAccessException e) {

                // An access failure is rethrown unchecked, while a missing field is ignored.
                throw new RuntimeException(e);

            }

            // For example, an active cellular connection has a type not in the list, so this
            // returns false even though the device is online.
            if (info != null && networkTypeList.contains(info.getType())) {

                return true;

            } else {

                return false;

            }
        }
        return false;
    }

    public static void setRebootTime(int time)
    {
        // Writes a static field on the activity class directly, and the value is not checked here.
        AppActivity.rebootTime = time;
    }

    public static String getFcmId(){
        // Maps a null token to "", so callers always get a string.
        return FirebaseMsg.token==null?"":FirebaseMsg.token;
    }
    public static String getAdid(){
        return HummerJavaUtil.getAdid();
    }
    public static String getSkuDetailsString(){
        return  HummerJavaUtil.getSkuDetailsString();
    }
    public static void subscribeToTopic(String topic){
        // Subscriptions go straight to the messaging singleton; the returned task is not kept, so
        // the caller never learns whether it succeeded.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
    public static void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Finds the purchase-attribution helper by reflection and registers the id on its singleton. A
     * missing class or a null singleton leaves the id unregistered.
     */
    public static void registerAdjustPurchaseCallback(int functionId) {
        try {
            Class c = Class.forName("com.adjust.sdk.util.AdjustPurchaseUtil");
            if (c != null) {
                Object adjust = c.getMethod("getInstance").invoke(null);
                if (adjust != null) {
                    c.getMethod("registerLuaCallback", int.class).invoke(adjust, functionId);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the current activity to be a Cocos2dxActivity, and the cast is not guarded.
     */
    public static void setMultipleTouchEnabled(boolean enable) {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getGLSurfaceView().setMultipleTouchEnabled(enable);
    }

    public static void firebaseTrackEvent(String name, String param) {
        try {
            // The class and the singleton are looked up once and kept, while logMap is resolved
            // again on each call.
            if (firebaseAnalyticsIns == null) {
                firebaseAnalyticsClass = Class.forName("com.syroren.firebaseanalytics.HummerFirebaseAnalytics");
                firebaseAnalyticsIns = firebaseAnalyticsClass.getMethod("getInstance").invoke(null);
            }
            if (firebaseAnalyticsIns!=null && firebaseAnalyticsClass!=null){
                Method logMap = firebaseAnalyticsClass.getMethod("logMap", String.class,String.class);
                logMap.invoke(firebaseAnalyticsIns,name,param);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerGoogleReviewsEvent(int functionId) {
        try {
            // Any of the three review methods may do this first lookup, so no separate init step
            // is needed.
            if (googleReviewIns  == null) {
                googleReviewClass = Class.forName("com.syroren.reviews.InAppReviews");
                googleReviewIns = googleReviewClass.getMethod("getInstance").invoke(null);
            }
            if (googleReviewIns!=null && googleReviewClass!=null){
               Method pubRegisterLuaMethod = googleReviewClass.getMethod("registerLuaCallback", int.class);
                pubRegisterLuaMethod.invoke(googleReviewIns,functionId);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadReviewInfo(){
        try {
            if (googleReviewIns  == null) {
                googleReviewClass = Class.forName("com.syroren.reviews.InAppReviews");
                googleReviewIns = googleReviewClass.getMethod("getInstance").invoke(null);
            }
            if (googleReviewIns!=null && googleReviewClass!=null){
                // The review class's methods carry a pub prefix. If they are renamed, the
                // NoSuchMethodException is only printed and the review step is skipped.
                Method pubLoadReviewMethod = googleReviewClass.getMethod("pubLoadReviewInfo");
                pubLoadReviewMethod.invoke(googleReviewIns);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchReviewFlow(){
        try {
            if (googleReviewIns  == null) {
                googleReviewClass = Class.forName("com.syroren.reviews.InAppReviews");
                googleReviewIns = googleReviewClass.getMethod("getInstance").invoke(null);
            }
            if (googleReviewIns!=null && googleReviewClass!=null){
                Method pubLaunchReviewMethod = googleReviewClass.getMethod("pubLaunchReviewFlow");
                pubLaunchReviewMethod.invoke(googleReviewIns);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Account, event and super-property calls go to the analytics singleton, with strings passed
     * as is.
     */
    public static void thinkingAnalyticsSDKLogin(String accountID) {
        ThinkingData.getInstance().login(accountID);
    }
    public static void thinkingAnalyticsSDKLogout() {
        ThinkingData.getInstance().logout();
    }

    public static void thinkingAnalyticsSDKTrackEvent(String eventName, String properties) {
       ThinkingData.getInstance().trackEvent(eventName, properties);
    }

    public static void thinkingAnalyticsSDKSetSuperProperties(String superProperties) {
        ThinkingData.getInstance().setSuperProperties(superProperties);
    }

    public static void thinkingAnalyticsSDKUnsetSuperProperty(String superProperties) {
        ThinkingData.getInstance().unsetSuperProperties(superProperties);
    }

    public static void thinkingAnalyticsSDKClearSuperProperties() {
        ThinkingData.getInstance().clearSuperProperties();
    }

    public static void setHummerUserInfo(String key, String val) {
        // Stored through UserInfo's handler, so a read straight after this call may not see the
        // new value.
        UserInfo.getInstance().putString(key,val);
    }
    //upsdk
    public static boolean isOptRewardAdLoaded(){
        // Both checks return HummerUPSDK's answer directly, with nothing cached here.
        return HummerUPSDK.isOptimizeRewardAdLoaded();
    }
    public static boolean isOptInterstitialAdLoadedByName(String name){
        return HummerUPSDK.isOptimizeInterstitialAdLoadedByName(name);
    }
}
