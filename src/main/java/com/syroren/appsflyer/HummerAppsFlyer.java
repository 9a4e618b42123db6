/*
 * Runs AppsFlyer through a lazily created singleton and manages a promoted-user tag. init replays
 * a tag saved in UserInfo, or, when none is saved, asks the conversion-data analysis for one.
 * Either way the tag goes through setUserTagWhenEnd, which queues it until callBackWhenEnd marks
 * setup finished. setUserTagNow then persists the tag and passes it to native code. trackEvent
 * turns a JSON object string into an event map.
 */
package com.syroren.appsflyer;

import android.app.Application;

import com.aly.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.aly.sdk.ALYAnalysis;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.syroren.common.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import slots.galaxy.casino.R;

public class HummerAppsFlyer {
    private static HummerAppsFlyer ms_instance;
    private static String tag = "HummerAppsFlyer";

    private final String promoteUserTagName = "PromoteUser";
    /**
     * Decides whether tags are queued or applied at once; it stays false until callBackWhenEnd
     * runs and nothing here sets it back.
     */
    private boolean alreadyInit = false;
    /**
     * Pending tag writes, run in arrival order and then cleared by callBackWhenEnd.
     */
    private ArrayList<Runnable> _callBack = new ArrayList<>();
    private HummerAppsFlyer() {}

    public void setUserTagWhenEnd(String tag) {
        if (alreadyInit) {
            setUserTagNow(tag);
        } else {
            setDelayUserTag(tag);
        }
    }

    /**
     * Runs every queued runnable before clearing, so two queued tags are both applied and the
     * later one is the value left in UserInfo.
     */
    public void callBackWhenEnd() {
        alreadyInit = true;
        for (Runnable runnable : _callBack) {
            runnable.run();
        }
        _callBack.clear();
    }
    public void setDelayUserTag(String tag){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                setUserTagNow(tag);
            }
        };
        _callBack.add(run);
    }

    public void setUserTagNow(String tag) {
        UserInfo.getInstance().putString(promoteUserTagName, tag);
        setUserTag(tag);
    }
    public void init(Application application){
        // An empty string means no tag was saved, because UserInfo.getString returns "" for a
        // missing key.
        String tag = UserInfo.getInstance().getString(promoteUserTagName);
        if (!tag.isEmpty())
        {
            setUserTagWhenEnd(tag);
        }
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /* This Method is triggered when the Conversion Data is loaded */
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // A saved tag takes priority, so conversion data is analysed only when init found
                // no tag, and the tag it yields takes the same queued path.
                if (tag.isEmpty())
                {
                    ALYAnalysis.getConversionData(map, new AFConversionDataResultListener() {
                        @Override
                        public void onSuccess(String userTag) {
                            setUserTagWhenEnd(userTag);
                        }

                        @Override
                        public void onFail(String s) {

                        }
                    });
                }
            }
            @Override
            public void onConversionDataFail(String s) {

            }

            /* This method is triggered when the Deeplink has opened the app */
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }
            /* Called when an attribution failure occurs */
            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // The dev key comes from the string resource, and startTracking follows init on the same
        // SDK singleton.
        AppsFlyerLib.getInstance().init(application.getString (R.string.af_dev_key), conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);

    }
    public void onCreate(){
        AppsFlyerLib.getInstance().sendDeepLinkData(Cocos2dxHelper.getActivity());
    }
    public void trackEvent(String name, String param){
        try {
            JSONObject jsonObject = new JSONObject(param);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                // getString converts non-string values, so {"level":5} yields the entry level ->
                // "5".
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
            AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity().getApplicationContext(), name, map);
        } catch (JSONException e) {
            // A malformed param drops the event and nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton without locking, shared by the reflective callers in HummerApplication and
     * LuaCommon.
     */
    public static HummerAppsFlyer getInstance(){
        if (ms_instance==null){
            ms_instance = new HummerAppsFlyer();
        }
        return ms_instance;
    }

    /**
     * Implemented in native code and reached here only through setUserTagNow.
     */
    public static native void setUserTag(String tag);
}
