/*
 * Checks that a banner falls back to a later config entry and retries the earlier one. The served
 * config lists two mopub entries, and the first one fails to load. The banner view should fill
 * from the second entry while loadCountMap under key 0 records one attempt. A second attempt
 * should appear only once enough main-looper time has passed.
 */
package com.ms.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.ms.sdk.MsBannerAd;
import com.ms.sdk.MsSDK;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import standin.adconfig.AdConfigServer;
import testsupport.AppTest;

/** A banner config whose first entry can't load: the second shows, the first is retried. */
public class BannerRetryTest extends AppTest {
    @BeforeClass
    public static void serveABrokenFirstEntry() throws Exception {
        JSONObject config = new JSONObject(AdConfigServer.shippedConfig());
        // Only the banner section of the shipped config is replaced, so other ad types keep their
        // entries. Entry order matters here, because key 0 of loadCountMap is read below.
        config.getJSONObject("ads_config").put("banner", new JSONObject(
                "{\"affs\":[{\"aff_name\":\"mopub\",\"aff_key\":\"\"},{\"aff_name\":\"mopub\",\"aff_key\":\"second-unit\"}]}"));
        // Served in @BeforeClass so the config is ready before the launch in the test.
        serveConfig(config.toString(), 200);
    }

    @Test
    public void theSecondEntryShowsAndTheFirstIsRetried() {
        AppActivity activity = launch(null);
        idleUntil(MsSDK::isSdkInited);
        MsBannerAd banner = new MsBannerAd(activity, "main");
        ViewGroup view = (ViewGroup) banner.getBannerView();
        // The assignment compiles only because an MsBannerAd is a StandardBannerAd, and the test
        // needs that type to read loadCountMap.
        StandardBannerAd wrapper = banner;

        // Waits for both conditions together, so the checks below see the second entry shown and
        // the first entry's single failed attempt.
        idleUntil(() -> view.getChildCount() == 1 && wrapper.loadCountMap.get(0) == 1);
        assertEquals("second-unit", ((MoPubView) view.getChildAt(0)).getAdUnitId());
        assertEquals("the first entry failed once", 1, wrapper.loadCountMap.get(0));

        // 14 s plus the 200 ms idle below comes to about 14.2 s, which is still under the 15 s
        // first delay, so the count must stay at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        idle(200);
        assertEquals("its retry waits RetryConfig's first delay (15 s)", 1, wrapper.loadCountMap.get(0));
        // Two more seconds bring the total to about 16.2 s, past 15 s, so the retry can run and
        // the count can reach 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> wrapper.loadCountMap.get(0) == 2);
        assertEquals(2, wrapper.loadCountMap.get(0));
    }
}
