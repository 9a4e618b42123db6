/*
 * Walks one named banner through show, hide, click and destroy. A listener appends the displayed
 * and clicked callbacks to a list. The container's child and visibility are checked after each
 * step. The report log is checked for the show, impression and click events, tagged with the name
 * given to the constructor.
 */
package com.ms.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.ms.sdk.MsBannerAd;
import com.ms.sdk.MsSDK;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class BannerTest extends AppTest {

    @Test
    public void theConfiguredBannerShowsReportsAndIsClickedThenDestroyed() {
        AppActivity activity = launch(null);
        final List<String> heard = new ArrayList<>();
        MsBannerAd banner = new MsBannerAd(activity, "main");
        banner.setBannerAdListener(new MsBannerAdListener() {
            @Override
            public void onDisplayed() {
                heard.add("displayed");
            }

            @Override
            public void onClicked() {
                heard.add("clicked");
            }
        });
        // The container is taken before SDK init ends, and the ad is added into it later, so every
        // check below reads this same view.
        ViewGroup view = (ViewGroup) banner.getBannerView();
        idleUntil(MsSDK::isSdkInited);

        // Waiting on the listener rather than on the child count ties the checks below to the
        // displayed callback having fired.
        idleUntil(() -> heard.contains("displayed"));
        assertEquals(1, view.getChildCount());
        MoPubView ad = (MoPubView) view.getChildAt(0);
        assertEquals("stand-in-banner-unit", ad.getAdUnitId());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(reports().contains("_NEW_BRA_SHOW"));
        assertTrue("the impression is reported", reports().contains("_NEW_BRA_SHOWOK"));
        // Matching the closing quote after _NEW_BRA_SHOW keeps a _NEW_BRA_SHOWOK line from
        // satisfying this check. The __ad_id must be the constructor's name, main.
        assertTrue("reports carry the banner's own name", logs("MsSDK").stream().anyMatch(
                m -> m.contains("_NEW_BRA_SHOW\"") && m.contains("\"__ad_id\":\"main\"")));

        // setHiden switches the container between GONE and VISIBLE and leaves the ad in place for
        // the click below.
        banner.setHiden(true);
        assertEquals(View.GONE, view.getVisibility());
        banner.setHiden(false);
        assertEquals(View.VISIBLE, view.getVisibility());

        ad.performClick();
        // Idling lets any click handling queued on the looper run before the listener and the
        // reports are checked.
        idle(50);
        assertTrue(heard.contains("clicked"));
        assertTrue(reports().contains("_NEW_BRA_CLICK"));

        banner.destroy();
        idle(50);
        // Destroy both empties the container and hides it.
        assertEquals(0, view.getChildCount());
        assertEquals(View.GONE, view.getVisibility());
    }
}
