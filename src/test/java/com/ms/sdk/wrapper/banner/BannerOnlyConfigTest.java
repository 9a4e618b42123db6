/*
 * Serves the shipped config with its rewarded_video and interstitial sections removed. It checks
 * that init still completes without starting MoPub. A MoPub banner adapter destroyed straight
 * after its load then reports neither success nor error once MoPub has started. A new banner
 * afterwards places one child view.
 */
package com.ms.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.ms.sdk.MsBannerAd;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdapterFactory;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.mopub.BannerAdapterBase;
import com.ms.sdk.adapter.common.AdInfo;
import com.ms.sdk.adapter.common.MsAdType;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.adconfig.AdConfigServer;
import testsupport.AppTest;

/** A config with banners alone: the SDK still finishes its init, and the banner starts MoPub. */
public class BannerOnlyConfigTest extends AppTest {
    @BeforeClass
    public static void serveBannersAlone() throws Exception {
        // Starts from the shipped config, so only the two removed sections differ from the usual
        // setup.
        JSONObject config = new JSONObject(AdConfigServer.shippedConfig());
        config.getJSONObject("ads_config").remove("rewarded_video");
        config.getJSONObject("ads_config").remove("interstitial");
        serveConfig(config.toString(), 200);
    }

    @Test
    public void initFinishesAndABannerDestroyedWhileMoPubStartsLoadsNothing() {
        AppActivity activity = launch(null);
        idleUntil(MsSDK::isSdkInited);
        assertTrue(MsSDK.isSdkInited());
        assertFalse("no rewarded or interstitial unit to start MoPub with", MoPub.isSdkInitialized());

        AdInfo info = new AdInfo(MsAdType.BANNER);
        info.networkId = info.slotId = "mopub";
        info.affKey = "stand-in-banner-unit";
        BannerAdapterBase adapter = BannerAdapterFactory.createBannerAdapter(activity, "mopub");
        adapter.setConfig(info);
        final List<String> heard = new ArrayList<>();
        adapter.load(new MsBannerLoadCallback() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onError(String error) {
                heard.add(error);
            }
        });
        // Destroying before MoPub has finished starting is the case under test: the pending load
        // must not call back.
        adapter.destroy();
        // Waits until the banner's load has started MoPub, then idles 200 ms so that any late
        // callback would be recorded.
        waitFor(MoPub::isSdkInitialized);
        idle(200);
        assertTrue(heard.isEmpty());

        MsBannerAd banner = new MsBannerAd(activity, "main");
        ViewGroup view = (ViewGroup) banner.getBannerView();
        // The banner view fills asynchronously; a single child means the ad was placed.
        idleUntil(() -> view.getChildCount() == 1);
        assertEquals(1, view.getChildCount());
    }
}
