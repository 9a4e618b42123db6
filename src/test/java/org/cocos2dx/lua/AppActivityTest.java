package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aly.sdk.ALYAnalysis;
import com.ms.sdk.MsSDK;
import com.syroren.application.HummerApplication;
import com.syroren.common.LuaCommon;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import testsupport.AppTest;

public class AppActivityTest extends AppTest {

    @Test
    public void startSetsEveryPartGoing() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notice posted before launch lets the later count of zero show that start-up clears old
        // notifications.
        notifications.notify(5, new Notification());

        AppActivity activity = launch(null);
        // Ad SDK init waits on a request to the config server, so the test polls for it instead of
        // idling a fixed time.
        idleUntil(MsSDK::isSdkInited);

        assertTrue(app instanceof HummerApplication);
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertEquals("billing setup binds the store", 1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("old notices are cleaned", 0, shadowOf(notifications).size());
        assertTrue("ad SDK initialised from the config server", MsSDK.isSdkInited());
        // A count of exactly one shows the launch fetched the ad config once, with no retry or
        // second fetch.
        assertEquals(1, configServer.requestCount());
        assertTrue("HolaAnalysis loaded", ALYAnalysis.getUserId() != null);
    }

    @Test
    public void callLuaFunctionReachesTheRetainedLuaFunction() {
        launch(null);
        Cocos2dxLuaJavaBridge.retainLuaFunction(7);
        AppActivity.callLuaFunction(7, "{\"x\":1}");
        // Function 8 was never retained, so this call must not reach Lua, and lua(8) stays empty.
        AppActivity.callLuaFunction(8, "not retained");
        // idle(50) is a single 50 ms looper step with a 5 ms real sleep, which is enough for both
        // posted calls to run.
        idle(50);
        assertEquals(1, lua(7).size());
        assertEquals("{\"x\":1}", lua(7).get(0));
        assertTrue(lua(8).isEmpty());
    }

    @Test
    public void restartsAfterALongerBackgroundStayThanRebootTime() {
        AppActivity activity = launch(null);
        // A reboot time of 60 seconds sets the threshold between the 30-second and 61-second stays
        // below.
        LuaCommon.setRebootTime(60);

        controller.pause().stop();
        // Thirty seconds is under the 60-second reboot time, so resuming keeps the same activity
        // and starts nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        controller.restart().start().resume();
        assertFalse("a short stay keeps the game", activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // After 61 seconds the restart is decided during restart and start, before any resume,
        // which is why resume is not called here.
        controller.restart().start();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the new AppActivity replace the old task rather than
        // stack on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
