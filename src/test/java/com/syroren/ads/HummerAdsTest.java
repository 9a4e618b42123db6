/*
 * Drives the ad calls Lua reaches through LuaCommon. setAdCallback names a Lua function id, and
 * each ad event comes back through lua(id) as a JSON string with event and data fields. The tests
 * count and order these strings. The first test loads and shows an interstitial and then a
 * rewarded ad, checking event order, ready flags, reports, and that a used rewarded ad can't be
 * shown again. The second test covers the A/B config store and the ad user id.
 */
package com.syroren.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.sdk.MsSDK;
import com.ms.sdk.managerad.load.LoadManager;
import com.openup.common.core.util.Params;
import com.syroren.common.LuaCommon;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class HummerAdsTest extends AppTest {

    /**
     * Keeps only the event field of each string sent to the function, in arrival order, so whole
     * sequences can be compared.
     */
    private static List<String> events(int functionId) throws Exception {
        List<String> names = new ArrayList<>();
        for (String json : lua(functionId)) {
            names.add(new JSONObject(json).getString("event"));
        }
        return names;
    }

    @Test
    public void luaLoadsAndShowsInterstitialAndRewardedAds() throws Exception {
        launch(null);
        // No Lua load call is made until init has finished and LoadManager holds two loaded ads.
        idleUntil(() -> MsSDK.isSdkInited() && LoadManager.getInstance().getLoadedAds().size() == 2);
        LuaCommon.setAdCallback(21);

        LuaCommon.loadInterstitialAd();
        // Each step waits for an exact running total: 1 after the interstitial load, 3 after its
        // show and close, 4 after the rewarded load, and 7 after its show, close and reward.
        idleUntil(() -> lua(21).size() == 1);
        JSONObject loaded = new JSONObject(lua(21).get(0));
        assertEquals("EVENT_INTERSTITIAL_LOADED", loaded.getString("event"));
        assertEquals("default_interstitial", loaded.getString("data"));
        assertTrue(LuaCommon.isInterstitialAdLoaded());
        assertTrue(LuaCommon.isOptInterstitialAdLoadedByName("default_interstitial"));

        LuaCommon.showInterstitialAd();
        idleUntil(() -> lua(21).size() == 3);
        assertEquals(List.of("EVENT_INTERSTITIAL_LOADED", "EVENT_INTERSTITIAL_SHOWN", "EVENT_INTERSTITIAL_CLOSED"), events(21));
        assertTrue("the impression is reported", reports().contains("_NEW_IL_SHOWOK"));
        assertTrue(reports().contains("_NEW_IL_CLOSE"));

        LuaCommon.loadRewardedAd();
        idleUntil(() -> lua(21).size() == 4);
        assertEquals("EVENT_REWARDED_LOADED", events(21).get(3));
        assertTrue(LuaCommon.isRewardedAdLoaded());
        assertTrue(LuaCommon.isOptRewardAdLoaded());

        LuaCommon.showRewardedAd();
        idleUntil(() -> lua(21).size() == 7);
        // Indexes 4 to 7 skip the three interstitial events and the rewarded load event.
        assertEquals(List.of("EVENT_REWARDED_SHOWN", "EVENT_REWARDED_CLOSED", "EVENT_REWARDED_REWARD"), events(21).subList(4, 7));
        assertTrue(reports().contains("_NEW_RDA_REWARDOK"));

        assertFalse("the shown ad is used up", LuaCommon.isRewardedAdLoaded());
        LuaCommon.showRewardedAd();
        // Both the plain show and the show by name are tried with no rewarded ad ready.
        LuaCommon.showRewardedAdByName("");
        // A full second of idling gives any late callback time to land before the total is checked
        // against 7.
        idle(1000);
        assertEquals("nothing ready, nothing shown, no reward", 7, lua(21).size());
    }

    @Test
    public void abTestConfigAndUserId() {
        launch(null);
        LuaCommon.initAbtConfigJson("{\"spin_speed\":\"fast\",\"bonus\":3}");
        assertEquals("fast", LuaCommon.getAbtConfig("spin_speed"));
        // Values come back as strings, so the number 3 reads as "3", and an unknown key gives an
        // empty string.
        assertEquals("3", LuaCommon.getAbtConfig("bonus"));
        assertEquals("", LuaCommon.getAbtConfig("absent"));
        LuaCommon.initAbtConfigJson("not json");
        assertEquals("a bad config keeps the one before", "fast", LuaCommon.getAbtConfig("spin_speed"));

        LuaCommon.setAdUserId("player-9");
        // The id is stored in Params.values under __user_id.
        assertEquals("player-9", Params.values.get("__user_id"));
    }
}
