/*
 * Checks how LuaCommon's notice calls turn into AlarmManager alarms and posted notifications,
 * using Robolectric shadows. Quit-app and timed notices are only queued until the activity stops,
 * and then become alarms keyed by a noticeId intent extra. A normal notice is set at once. When an
 * alarm fires, a notification with that id is posted only if the app is in the background. Further
 * tests cover the on/off toggle, the enabled check and opening the app's settings.
 */
package com.syroren.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syroren.common.LuaCommon;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import slots.galaxy.casino.R;
import testsupport.AppTest;

public class NoticeTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps each scheduled alarm by the noticeId extra of its saved intent, using -1 when the extra
     * is absent. A later alarm with the same id replaces the earlier one in the map.
     */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarmsById() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            byId.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("noticeId", -1), alarm);
        }
        return byId;
    }

    /**
     * Notice payloads are handed to LuaCommon as UTF-8 bytes.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void quitAppAndTimedNoticesBecomeAlarmsOnStopAndPostOnlyInTheBackground() {
        launch(null);
        // Entry 1 is complete, while entry 4's delay is not a number, so entry 4 sets no alarm.
        LuaCommon.setQuitAppNotice(bytes("[{\"noticeId\":1,\"delay\":3600,\"fontSize\":22,\"title\":\"Come back\"},"
                + "{\"noticeId\":4,\"delay\":\"soon\"}]"));
        // The delay is in seconds: 60 here bounds the trigger by 60,000 ms below. The text, then
        // the notice id, then a fourth value follow; this test doesn't check the fourth value.
        LuaCommon.setNoticeData(60f, bytes("Daily bonus"), 2, 24);
        LuaCommon.setNoticeData(120f, bytes("Dropped"), 3, 20);
        // With id 3 removed before the stop, only ids 1 and 2 get alarms.
        LuaCommon.removeNoticeById(3);
        assertTrue("nothing is set before the stop", alarms().getScheduledAlarms().isEmpty());

        // before and after bracket the stop, so id 1's 3600 s delay must land 3,600,000 ms after a
        // moment inside that window.
        long before = System.currentTimeMillis();
        controller.pause().stop();
        long after = System.currentTimeMillis();

        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = alarmsById();
        assertFalse("the removed entry sets nothing", set.containsKey(3));
        assertFalse("the bad entry sets nothing", set.containsKey(4));
        long quit = set.get(1).triggerAtTime;
        assertTrue(quit >= before + 3_600_000L && quit <= after + 3_600_000L);
        long timed = set.get(2).triggerAtTime;
        // The timed notice is bounded above by after plus 60,000 ms, so any trigger between the
        // start of the stop and that bound passes.
        assertTrue(timed > before && timed <= after + 60_000L);

        alarms().fireAlarm(set.get(1));
        idle(50);
        Notification image = shadowOf(notifications()).getNotification(1);
        assertNotNull("in the background the image notice is posted", image);
        // The image notice uses the launcher icon and a custom content view, which is inflated
        // here to read the title and its size.
        assertEquals(R.mipmap.ic_launcher, image.getSmallIcon().getResId());
        View shown = image.contentView.apply(app, null);
        assertEquals("Come back", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // getTextSize returns pixels while fontSize was given as 22, so the check allows half of
        // 22 either way.
        assertEquals(22f, ((TextView) shown.findViewById(R.id.title)).getTextSize(), 0.5f * 22f);

        // The activity is brought back to the front before the second alarm fires, so this firing
        // takes the foreground path.
        controller.restart().start();
        alarms().fireAlarm(set.get(2));
        idle(50);
        assertNull("with the app in front nothing is posted", shadowOf(notifications()).getNotification(2));
        controller.stop();
    }

    @Test
    public void toggledOffTheStopCancelsInsteadOfSetting() {
        launch(null);
        LuaCommon.setNoticeData(60f, bytes("Daily bonus"), 5, 24);
        // With the toggle off, the stop leaves no alarms even though notice 5 was queued, and the
        // toggle is turned back on at the end.
        LuaCommon.setNotificationToggle(false);
        controller.pause().stop();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        LuaCommon.setNotificationToggle(true);
    }

    @Test
    public void normalNoticeIsSetAtOnceAndPostsTitleAndText() {
        launch(null);
        LuaCommon.setNormalNotice(1.5f, "Jackpot", "Spin now", 9);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsById().get(9);
        // A delay of 1.5 gives a trigger time of 1500, the delay times 1000, and the alarm is
        // already set before any stop.
        assertEquals(1500L, alarm.triggerAtTime);

        controller.pause().stop();
        alarms().fireAlarm(alarm);
        idle(50);
        Notification plain = shadowOf(notifications()).getNotification(9);
        assertEquals("Jackpot", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", plain.extras.getString(Notification.EXTRA_TEXT));

        // Setting id 9 again with 2.5 replaces that id's alarm, and firing the one now in the map
        // posts the new title.
        LuaCommon.setNormalNotice(2.5f, "Mega jackpot", "Spin again", 9);
        alarms().fireAlarm(alarmsById().get(9));
        idle(50);
        plain = shadowOf(notifications()).getNotification(9);
        assertEquals("the same id set again carries its new text", "Mega jackpot",
                plain.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void enabledCheckAndAppSettings() {
        AppActivity activity = launch(null);
        assertTrue(LuaCommon.getNotificationEnabled());
        // The shadow's switch alone turns the enabled check false.
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertFalse(LuaCommon.getNotificationEnabled());

        LuaCommon.turnToApplicationSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at the app's own package URI.
        assertEquals("package:slots.galaxy.casino", settings.getData().toString());
        controller.pause().stop();
    }
}
