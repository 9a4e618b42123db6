/*
 * Lets Lua load, check and show interstitial and rewarded-video ads, set the user id sent with the
 * ad SDK's common params, and read string values from an A/B config object. Interstitials are
 * created lazily, one per placement name, and cached in a map; the rewarded video is one lazily
 * fetched instance. Each ad object gets its event listener once, at creation, and every callback
 * goes through callLua with the single registered Lua function id, so registerLuaCallback should
 * run before ads are loaded or events are sent with id 0. The methods without a name use the SDK's
 * default placement constants.
 */
package com.syroren.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.MsInterstitialAd;
import com.ms.sdk.MsRewardVideoAd;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.openup.common.core.util.Params;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua's ad bridge over the ad SDK: one interstitial per placement name and the rewarded video.
 * Ad events reach the registered Lua function as {"event":..., "data":...}, data being the
 * placement name (or the reason a reward was not given).
 */
public class HummerAds {
    private static final String EVENT_INTERSTITIAL_LOADED = "EVENT_INTERSTITIAL_LOADED";
    private static final String EVENT_INTERSTITIAL_LOAD_FAILED = "EVENT_INTERSTITIAL_LOAD_FAILED";
    private static final String EVENT_INTERSTITIAL_SHOWN = "EVENT_INTERSTITIAL_SHOWN";
    private static final String EVENT_INTERSTITIAL_CLICKED = "EVENT_INTERSTITIAL_CLICKED";
    private static final String EVENT_INTERSTITIAL_CLOSED = "EVENT_INTERSTITIAL_CLOSED";
    private static final String EVENT_REWARDED_LOADED = "EVENT_REWARDED_LOADED";
    private static final String EVENT_REWARDED_LOAD_FAILED = "EVENT_REWARDED_LOAD_FAILED";
    private static final String EVENT_REWARDED_SHOWN = "EVENT_REWARDED_SHOWN";
    private static final String EVENT_REWARDED_CLICKED = "EVENT_REWARDED_CLICKED";
    private static final String EVENT_REWARDED_CLOSED = "EVENT_REWARDED_CLOSED";
    private static final String EVENT_REWARDED_REWARD = "EVENT_REWARDED_REWARD";
    private static final String EVENT_REWARDED_NOT_REWARD = "EVENT_REWARDED_NOT_REWARD";
    /** The common parameter the user id is sent under. */
    private static final String KEY_USER_ID = "__user_id";

    /**
     * Filled only by interstitial(); no name is ever removed, so each placement keeps its ad
     * object and listener for the life of the process.
     */
    private static final Map<String, MsInterstitialAd> interstitials = new HashMap<>();
    private static MsRewardVideoAd rewardVideoAd;
    /**
     * Zero until registerLuaCallback runs; callLua passes it on unchanged.
     */
    private static int luaCallback = 0;
    /**
     * Starts empty, so getAbtConfig answers "" for every key until initAbtConfigJson gets valid
     * JSON.
     */
    private static JSONObject abtConfig = new JSONObject();

    public static void registerLuaCallback(int functionId) {
        luaCallback = functionId;
        // Retaining keeps the Lua function alive for later calls from Java; a later registration
        // replaces the id kept here.
        Cocos2dxLuaJavaBridge.retainLuaFunction(functionId);
    }

    public static void loadInterstitialAd() {
        loadInterstitialAdByName(AdsStrTable.DEFAULT_INTERSTITIAL);
    }

    /** Told loaded as soon as an ad is ready, or failed when none comes in time. */
    public static void loadInterstitialAdByName(String name) {
        // Only a load callback is set on the cached ad; the placement name the SDK passes back,
        // not the name asked for, goes to Lua.
        interstitial(name).setLoadCallBack(new MsInterstitialLoadCallback() {
            @Override
            public void onLoadSuccessed(String placementName) {
                callLua(EVENT_INTERSTITIAL_LOADED, placementName);
            }

            @Override
            public void onLoadFailed(String placementName) {
                callLua(EVENT_INTERSTITIAL_LOAD_FAILED, placementName);
            }
        });
    }

    public static boolean isInterstitialAdLoaded() {
        return isInterstitialAdLoadedByName(AdsStrTable.DEFAULT_INTERSTITIAL);
    }

    public static boolean isInterstitialAdLoadedByName(String name) {
        // Asking about a name never loaded still builds and caches an ad object for it.
        return interstitial(name).isReady();
    }

    public static void showInterstitialAd() {
        showInterstitialAdByName(AdsStrTable.DEFAULT_INTERSTITIAL);
    }

    public static void showInterstitialAdByName(String name) {
        interstitial(name).show();
    }

    public static void loadRewardedAd() {
        // Load events carry the default video placement name, whatever name a later show uses.
        rewarded().setLoadCallback(new MsRewardVideoLoadCallback() {
            @Override
            public void onLoadSuccessed() {
                callLua(EVENT_REWARDED_LOADED, AdsStrTable.DEFAULT_VIDEO);
            }

            @Override
            public void onLoadFailed() {
                callLua(EVENT_REWARDED_LOAD_FAILED, AdsStrTable.DEFAULT_VIDEO);
            }
        });
    }

    public static boolean isRewardedAdLoaded() {
        return rewarded().isReady();
    }

    public static void showRewardedAd() {
        showRewardedAdByName(AdsStrTable.DEFAULT_VIDEO);
    }

    public static void showRewardedAdByName(String name) {
        // The single rewarded instance shows under the given name, but its listener still reports
        // every event under the default video name.
        rewarded().show(name);
    }

    /** Sent with the ad SDK's common params, so the config request carries it. */
    public static void setUserId(String id) {
        // The id is passed to Params.put unchecked, so a null or empty id is stored as given.
        Params.put(KEY_USER_ID, id);
    }

    /** Keeps the A/B config object; JSON that does not parse leaves the kept one. */
    public static void initAbtConfigJson(String json) {
        try {
            // A successful parse replaces the whole object, so keys of the earlier config vanish;
            // a failed parse leaves the earlier object in place.
            abtConfig = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The value kept under the key, "" when absent. */
    public static String getAbtConfig(String key) {
        // A null or empty key short-circuits to ""; a number stored under the key comes back as
        // its text, e.g. 3 as "3".
        return TextUtils.isEmpty(key) ? "" : abtConfig.optString(key, "");
    }

    private static MsInterstitialAd interstitial(final String name) {
        MsInterstitialAd ad = interstitials.get(name);
        if (ad == null) {
            // The activity current at first use stays bound to this ad object; later activities do
            // not replace it.
            ad = new MsInterstitialAd(Cocos2dxHelper.getActivity(), name);
            // The listener captures the requested name, so show, click and close events report it
            // even where load events report the SDK's placement name.
            ad.setInterstitialAdListener(new MsInterstitialAdListener() {
                @Override
                public void onDisplayed() {
                    callLua(EVENT_INTERSTITIAL_SHOWN, name);
                }

                @Override
                public void onClicked() {
                    callLua(EVENT_INTERSTITIAL_CLICKED, name);
                }

                @Override
                public void onClosed() {
                    callLua(EVENT_INTERSTITIAL_CLOSED, name);
                }
            });
            // Cached only after the listener is set, so every ad in the map has one.
            interstitials.put(name, ad);
        }
        return ad;
    }

    private static MsRewardVideoAd rewarded() {
        // Fetched once with the current activity; the listener is attached only on this first
        // call.
        if (rewardVideoAd == null) {
            Activity activity = Cocos2dxHelper.getActivity();
            rewardVideoAd = MsRewardVideoAd.getInstance(activity);
            rewardVideoAd.setVideoAdListener(new MsRewardVideoAdListener() {
                @Override
                public void onVideoAdDisplayed() {
                    callLua(EVENT_REWARDED_SHOWN, AdsStrTable.DEFAULT_VIDEO);
                }

                @Override
                public void onVideoAdClicked() {
                    callLua(EVENT_REWARDED_CLICKED, AdsStrTable.DEFAULT_VIDEO);
                }

                @Override
                public void onVideoAdClosed() {
                    callLua(EVENT_REWARDED_CLOSED, AdsStrTable.DEFAULT_VIDEO);
                }

                @Override
                public void onVideoAdReward() {
                    callLua(EVENT_REWARDED_REWARD, AdsStrTable.DEFAULT_VIDEO);
                }

                @Override
                public void onVideoAdDontReward(String reason) {
                    callLua(EVENT_REWARDED_NOT_REWARD, reason);
                }
            });
        }
        return rewardVideoAd;
    }

    private static void callLua(String event, String data) {
        // luaCallback is read when the event fires, so a later registration also redirects events
        // of ads created earlier.
        AppActivity.callLuaEvent(luaCallback, event, data);
    }
}
