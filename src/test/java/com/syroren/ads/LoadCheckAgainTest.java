/*
 * Serves a config with an empty interstitial list and then drives interstitial loads by looper
 * time alone. A load must stay silent for 60 s and report exactly one event to Lua function 41 by
 * 65 s. A second load must start a fresh check that sends a second event, a load failure.
 */
package com.syroren.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.MsSDK;
import com.syroren.common.LuaCommon;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import standin.adconfig.AdConfigServer;
import testsupport.AppTest;

/** No interstitial is configured: each load check gives up after its 21 tries, and a new load checks again. */
public class LoadCheckAgainTest extends AppTest {
    @BeforeClass
    public static void serveNoInterstitial() throws Exception {
        JSONObject config = new JSONObject(AdConfigServer.shippedConfig());
        config.getJSONObject("ads_config").put("interstitial", new JSONObject("{\"affs\":[]}"));
        serveConfig(config.toString(), 200);
    }

    @Test
    public void aLoadAfterAFailedCheckIsCheckedAgain() throws Exception {
        launch(null);
        idleUntil(MsSDK::isSdkInited);
        LuaCommon.setAdCallback(41);

        LuaCommon.loadInterstitialAd();
        // By the class comment, the 21 tries end between 60 s and 65 s of looper time, so nothing
        // is sent at 60 s and one event has arrived by 65 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("still checking", 0, lua(41).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, lua(41).size());

        LuaCommon.loadInterstitialAd();
        // The second load gets the full 65 s again, so a total of 2 shows that a new check ran and
        // sent its own failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(2, lua(41).size());
        assertEquals("EVENT_INTERSTITIAL_LOAD_FAILED", new JSONObject(lua(41).get(1)).getString("event"));
    }
}
