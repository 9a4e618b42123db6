/*
 * start puts the package and zone parameters at once, and puts the install id either inline or on
 * a worker thread. On the background path, code reading Params right after start may find
 * KEY_REQUIRED and the alias still unset.
 */
package com.openup.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.openup.common.base.keys.ConfigKeys;
import com.openup.common.base.stats.StatsKeys;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.track.event.EventReporter;

import java.util.UUID;

/**
 * Fills the common parameters: the package, the zone the config is asked for, and the install's
 * own id (kept in preferences), which is also the reports' alias.
 */
public class AppInfoCollector {
    private static final String PREFS = "ms_sdk_device";

    public static void start(final Context context, String zoneKey, boolean inBackground) {
        // The application context is used throughout, so the Runnable never holds the object the
        // caller passed.
        final Context app = context.getApplicationContext();
        Params.put(ConfigKeys.KEY_PACKAGE, app.getPackageName());
        // The zone goes in as a ready query part, without encoding: zoneKey "abc" gives
        // "zone=abc".
        Params.put(ConfigKeys.KEY_URL_PARAM, "zone=" + zoneKey);
        Runnable collect = new Runnable() {
            @Override
            public void run() {
                String id = installId(app);
                Params.put(ConfigKeys.KEY_REQUIRED, id);
                EventReporter.putGlobalProperty(StatsKeys.KEY_ALIAS, id);
            }
        };
        if (inBackground) {
            TaskExecutor.execute(collect);
        } else {
            collect.run();
        }
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        // The first call creates a random UUID and stores it; later calls, even after restarts,
        // read the same id until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
