/*
 * Runs the ad SDK end to end inside the game's activity. One test checks that init fetches the
 * online config, starts MoPub, preloads two ads and reports each stage. Another checks that a GDPR
 * status set through MsSDK, once pushed, sets MoPub's consent. A third checks that an empty ad
 * unit comes back as a load error. The AppTest helpers launch the activity, idle until a condition
 * holds and read the recorded report events.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mopub.common.MoPub;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.mopub.reward.MopubRewardManager;
import com.ms.sdk.core.config.RetryConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.load.LoadManager;
import com.ms.sdk.privacy.PrivacyManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.AppTest;

/** The SDK initialises once per process, so the init test runs first (methods in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsSDKTest extends AppTest {

    /**
     * Waits for init and also for exactly two loaded ads, so the assertions on those ads do not
     * race the loads.
     */
    private void launchAndWaitForAds() {
        launch(null);
        idleUntil(() -> MsSDK.isSdkInited() && LoadManager.getInstance().getLoadedAds().size() == 2);
    }

    @Test
    public void initFetchesTheConfigInitialisesTheNetworkAndPreloads() {
        launchAndWaitForAds();
        assertTrue("the init listener was called", MsSDK.isSdkInited());
        assertTrue(MoPub.isSdkInitialized());

        OnlineConfig config = OnlineConfig.getInstance();
        // Each placement name maps to a list of ad infos, and the first entry's affKey is the unit
        // id the network is asked for.
        assertEquals("stand-in-interstitial-unit",
                config.getInterstitialConfig("INTERSTITIAL_default_interstitial").getAdInfos().get(0).affKey);
        assertEquals("stand-in-rewarded-unit", config.getVideoPlacement("REWARDVIDEO_default_video").getAdInfos().get(0).affKey);
        // For the banner only the network id is checked; it is not among the two loaded ads.
        assertEquals("mopub", config.getBannerConfig("BANNER_default_placement").getAdInfos().get(0).networkId);

        Map<String, AdAdapter> loaded = LoadManager.getInstance().getLoadedAds();
        // Loaded ads are keyed as network id, an underscore, then the unit id, for example
        // "mopub_" followed by the interstitial unit above.
        assertTrue(loaded.get("mopub_stand-in-interstitial-unit").isAdReady());
        assertTrue(loaded.get("mopub_stand-in-rewarded-unit").isAdReady());

        List<String> reports = reports();
        // contains is used, so these report events may arrive in any order, and other events may
        // come between them.
        assertTrue(reports.contains("_NEW_SDK_INIT"));
        assertTrue(reports.contains("_NEW_CFG_DLDOK"));
        assertTrue(reports.contains("_NEW_IL_LOADOK"));
        assertTrue(reports.contains("_NEW_RDA_LOADOK"));

        RetryConfig retry = RetryConfig.getInstance();
        // Delay 0 is raised to the 15 s floor; delays 1 and 2 come out as 20 s and 30 s, with at
        // most 3 retries.
        assertEquals("limits under 15 s are raised to 15 s", 15000L, retry.getRetryDelay(0));
        assertEquals(3, retry.getMaxRetryCount());
        assertEquals(20000L, retry.getRetryDelay(1));
        assertEquals(30000L, retry.getRetryDelay(2));
        assertEquals("stand-in-1", retry.getVersion());
    }

    @Test
    public void privacyStatusRoundTripAndADeniedGdprRevokesConsent() {
        // Consent needs no loaded ads, so this test does not wait for them.
        launch(null);
        Context context = MsSDK.getContext();
        // Before any status is set, GDPR reads as the unknown value.
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown,
                MsSDK.getAccessPrivacyInfoStatus(context, PrivacyManager.AccessPrivacyNameEnum.GDPR));
        MsSDK.setAccessPrivacyInfoStatus(context, PrivacyManager.AccessPrivacyNameEnum.GDPR,
                PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        assertEquals(PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied,
                MsSDK.getAccessPrivacyInfoStatus(context, PrivacyManager.AccessPrivacyNameEnum.GDPR));
        // updateConsent is called after each change; the stored status reaches MoPub only when it
        // is pushed this way.
        MopubRewardManager.getInstance().updateConsent();
        assertFalse(MoPub.getPersonalInformationManager().isConsentGranted());

        MsSDK.setAccessPrivacyInfoStatus(context, PrivacyManager.AccessPrivacyNameEnum.GDPR,
                PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted);
        MopubRewardManager.getInstance().updateConsent();
        assertTrue(MoPub.getPersonalInformationManager().isConsentGranted());
    }

    @Test
    public void loadErrorForAnEmptyAdUnitReachesOnError() {
        launchAndWaitForAds();
        final List<String> errors = new ArrayList<>();
        // An empty unit id is rejected; the error text joins the adapter key "mopub_" with the
        // failure code.
        MopubRewardManager.getInstance().load("", recordingCallback(errors));
        // The error arrives asynchronously, so the test idles until the callback has recorded it.
        idleUntil(() -> !errors.isEmpty());
        assertEquals("mopub_: MopubRewardVideoAdapter failed with code: MISSING_AD_UNIT_ID", errors.get(0));
    }
}
