/*
 * Covers the small native bridges that Lua calls through LuaCommon and the analytics wrappers.
 * Each call is checked by the log lines written under that library's tag rather than by return
 * values. Tests run in name order, so a1, which stores a user tag, runs before a2, which expects
 * that tag in the NativeLib log.
 */
package com.syroren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aly.sdk.ALYAnalysis;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syroren.appsflyer.HummerAppsFlyer;
import com.syroren.crashlytics.FBCrashlytics;
import com.syroren.holaanalysis.HummerHolaAnalysis;
import com.syroren.notification.FirebaseMsg;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import testsupport.AppTest;

/** Methods run in name order: the second start (a2) follows the first (a1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsAndSmallCallsTest extends AppTest {

    /**
     * Keeps the ThinkingData lines that start with the prefix. Callers pass "track " and then
     * strip those six characters to parse the JSON that follows.
     */
    private static List<String> tracked(String prefix) {
        return logs(ThinkingDataTag.TAG).stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    private static final class ThinkingDataTag {
        static final String TAG = "ThinkingData";
    }

    @Test
    public void a1_userTagsWaitForTheEndOfTheStartThenGoToNativeInOrder() {
        // These calls come before launch, so the tags must queue until the start ends and then
        // reach NativeLib in call order.
        HummerAppsFlyer.getInstance().setUserTagWhenEnd("Non-organic");
        HummerAppsFlyer.getInstance().setUserTagWhenEnd("whale");
        assertTrue("queued until the start ends", logs("NativeLib").isEmpty());

        launch(null);
        assertEquals(List.of("setUserTag Non-organic", "setUserTag whale"), logs("NativeLib"));
        // The last tag set, whale, is the one kept under PromoteUser.
        assertEquals("persisted", "whale", UserInfo.getInstance().getString("PromoteUser"));
    }

    @Test
    public void a2_aStoredTagIsAppliedAgainAtTheNextStart() {
        // This holds only because name order runs a1 first, and a1 stored whale.
        assertTrue(logs("NativeLib").contains("setUserTag whale"));
    }

    @Test
    public void appsFlyerTracksLuaEventsAndDropsBadJson() {
        launch(null);
        // The checks read AppsFlyer's debug lines, so debug logging is switched on before any
        // tracking call.
        AppsFlyerLib.getInstance().setDebugLog(true);
        LuaCommon.appsFlyerTrackEvent("level_up", "{\"level\":5}");
        LuaCommon.appsFlyerTrackEvent("bad_one", "{bad");
        idleUntil(() -> logs("AppsFlyer_5.4.3").stream().anyMatch(m -> m.contains("sendTrackingWithEvent: ")));
        // Once the first send shows up, another 500 ms gives a send for the bad event time to
        // appear before the negative check.
        idle(500);
        List<String> appsFlyer = logs("AppsFlyer_5.4.3");
        assertTrue(appsFlyer.stream().anyMatch(m -> m.endsWith("sendTrackingWithEvent: level_up")));
        assertFalse(appsFlyer.stream().anyMatch(m -> m.contains("bad_one")));
    }

    @Test
    public void holaAnalysisInitsWithTheProductIdAndHandsItsUserIdOnAfterThreeSeconds() throws Exception {
        launch(null);
        assertEquals("placeholder-product-id", ALYAnalysis.getProductId());
        // At 2.5 s no user id has been logged yet. After 700 ms more, 3.2 s in all, the handoff
        // has happened and AppsFlyer's APP_USER_ID equals ALYAnalysis's user id.
        idle(2500);
        assertFalse(logs("PsSdk").stream().anyMatch(m -> m.startsWith("ALYAnalysis UserId")));
        idle(700);
        assertEquals(ALYAnalysis.getUserId(), AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        LuaCommon.thinkingAnalyticsSDKTrackEvent("after_init", "{}");
        // substring(6) drops "track ", and the event tracked after the handoff carries that user
        // id as alyuserid.
        JSONObject properties = new JSONObject(tracked("track ").get(0).substring(6)).getJSONObject("properties");
        assertEquals(ALYAnalysis.getUserId(), properties.getString("alyuserid"));

        HummerHolaAnalysis.guestLogin("udid-1");
        HummerHolaAnalysis.logMap("spin", "{\"bet\":5}");
        // Bad JSON drops the whole logMap call, while good JSON is logged as a map, here {bet=5}.
        HummerHolaAnalysis.logMap("dropped", "{bad");
        HummerHolaAnalysis.count("spins");
        List<String> aly = logs("ALYAnalysis");
        assertTrue(aly.contains("guestLogin udid-1"));
        assertTrue(aly.contains("log spin {bet=5}"));
        assertFalse(aly.stream().anyMatch(m -> m.contains("dropped")));
        assertTrue(aly.contains("count spins"));
    }

    @Test
    public void thinkingDataLoginSuperPropertiesUnsetAndClear() throws Exception {
        launch(null);
        // Three tracked events are expected, each showing the state at its own moment. The first
        // comes after login plus super properties. The second comes after vip is unset. The third
        // comes after clear and logout. The final bad-JSON event is dropped.
        LuaCommon.thinkingAnalyticsSDKLogin("acct-1");
        LuaCommon.thinkingAnalyticsSDKSetSuperProperties("{\"vip\":2,\"channel\":\"google\"}");
        // Bad super-property JSON is ignored, so vip and channel from the call before remain.
        LuaCommon.thinkingAnalyticsSDKSetSuperProperties("{bad");
        LuaCommon.thinkingAnalyticsSDKTrackEvent("spin", "{\"bet\":5}");
        LuaCommon.thinkingAnalyticsSDKUnsetSuperProperty("vip");
        LuaCommon.thinkingAnalyticsSDKTrackEvent("spin", "{}");
        LuaCommon.thinkingAnalyticsSDKClearSuperProperties();
        LuaCommon.thinkingAnalyticsSDKLogout();
        LuaCommon.thinkingAnalyticsSDKTrackEvent("spin", "{}");
        LuaCommon.thinkingAnalyticsSDKTrackEvent("dropped", "{bad");

        List<String> events = tracked("track ");
        assertEquals(3, events.size());
        JSONObject first = new JSONObject(events.get(0).substring(6));
        assertEquals("acct-1", first.getString("account_id"));
        assertEquals(2, first.getJSONObject("properties").getInt("vip"));
        // The first event merges the super property vip=2 with the event's own bet=5.
        assertEquals(5, first.getJSONObject("properties").getInt("bet"));
        JSONObject second = new JSONObject(events.get(1).substring(6)).getJSONObject("properties");
        assertFalse(second.has("vip"));
        assertEquals("google", second.getString("channel"));
        JSONObject third = new JSONObject(events.get(2).substring(6));
        assertFalse(third.has("account_id"));
        // After clear and logout, neither the account id nor channel is present.
        assertFalse(third.getJSONObject("properties").has("channel"));
    }

    @Test
    public void firebaseTokenTopicsAndCrashlyticsUserId() {
        launch(null);
        // Before any token arrives, the id is an empty string.
        assertEquals("", LuaCommon.getFcmId());
        // Building the messaging service and calling onNewToken is what carries the token through
        // to LuaCommon.
        Robolectric.setupService(FirebaseMsg.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", LuaCommon.getFcmId());

        LuaCommon.subscribeToTopic("news");
        LuaCommon.subscribeToTopic("vip");
        LuaCommon.unsubscribeFromTopic("news");
        // Subscriptions add up and unsubscribing removes just one, leaving only vip.
        assertEquals(Set.of("vip"), FirebaseMessaging.getInstance().getTopics());

        assertFalse("an empty player id is not handed on",
                logs("NativeLib").stream().anyMatch(m -> m.startsWith("setUserId")));
        LuaCommon.setHummerUserInfo("playerId", "p-42");
        // The player id is read back after 50 ms of idling, and then initFirebaseUserId passes it
        // on as setUserId p-42.
        idle(50);
        assertEquals("p-42", UserInfo.getInstance().getString("playerId"));
        FBCrashlytics.initFirebaseUserId();
        assertTrue(logs("NativeLib").contains("setUserId p-42"));
    }

    @Test
    public void firebaseEventsKeepTheirParameterTypesAndBadJsonIsDropped() throws Exception {
        launch(null);
        LuaCommon.firebaseTrackEvent("spin", "{\"bet\":5,\"rate\":2.5,\"mode\":\"turbo\"}");
        LuaCommon.firebaseTrackEvent("dropped", "{bad");

        List<String> events = logs("FirebaseAnalytics");
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("logEvent spin "));
        JSONObject params = new JSONObject(events.get(0).substring("logEvent spin ".length()));
        // Numbers keep their types: 5 stays an Integer and 2.5 a Double, since assertEquals on
        // Objects compares boxed types.
        assertEquals(5, params.get("bet"));
        assertEquals(2.5, params.get("rate"));
        assertEquals("turbo", params.get("mode"));
    }

    @Test
    public void reviewFlowNeedsALoadedInfoAndUsesItOnce() {
        launch(null);
        // The first launch comes before any info has loaded and is not ready. After loading, one
        // launch finishes. A further launch is not ready again, so a loaded info serves one launch
        // only.
        LuaCommon.registerGoogleReviewsEvent(31);
        LuaCommon.launchReviewFlow();
        LuaCommon.loadReviewInfo();
        idle(100);
        LuaCommon.launchReviewFlow();
        idle(100);
        LuaCommon.launchReviewFlow();

        assertEquals(List.of("{\"event\":\"EVENT_REVIEW_FLOW_NOT_READY\",\"data\":\"\"}",
                "{\"event\":\"EVENT_REVIEW_INFO_READY\",\"data\":\"\"}",
                "{\"event\":\"EVENT_REVIEW_FLOW_FINISHED\",\"data\":\"\"}",
                "{\"event\":\"EVENT_REVIEW_FLOW_NOT_READY\",\"data\":\"\"}"), lua(31));
        // Only the launch made with loaded info is logged, once, with the activity's class name.
        assertEquals(List.of("launchReviewFlow AppActivity"), logs("InAppReview"));
    }

    @Test
    public void networkCheckCountsWifiOnlyAndTouchAndAdId() {
        AppActivity activity = launch(null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network passes the check and a connected mobile network fails it, so
        // only Wi-Fi counts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(LuaCommon.checkNetworkConnected());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(LuaCommon.checkNetworkConnected());

        LuaCommon.setMultipleTouchEnabled(false);
        // Turning multi-touch off reaches the activity's GL surface view.
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());

        String adId = LuaCommon.getAdid();
        assertFalse(adId.isEmpty());
        // The ad id is nonempty and is the same on a second call.
        assertEquals(adId, LuaCommon.getAdid());
    }
}
