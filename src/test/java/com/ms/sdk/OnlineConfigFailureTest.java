/*
 * Serves the shipped config with HTTP 403 and moves the main looper's clock by hand to check the
 * retry schedule. After the first request, retries come 1 s, 4 s and 10 s after each failure, then
 * no more within two minutes. Init never completes, and exactly one _NEW_CFG_DLDNOK report is
 * recorded.
 */
package com.ms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import standin.adconfig.AdConfigServer;
import testsupport.AppTest;

/** A config server that refuses the app key: the SDK retries after 1 s, 4 s and 10 s, then stops. */
public class OnlineConfigFailureTest extends AppTest {
    @BeforeClass
    public static void startRefusingServer() throws Exception {
        serveConfig(AdConfigServer.shippedConfig(), 403);
    }

    /**
     * Advances the looper's virtual time, then sleeps briefly in real time so that work finishing
     * off the main looper has time to reach the server.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        sleep(300);
    }

    @Test
    public void aRefusedConfigIsRetriedThreeTimesWithGrowingDelays() {
        launch(null);
        waitFor(() -> configServer.requestCount() == 1);
        sleep(300);
        // Moving 700 ms and then 400 ms more brackets the 1 s delay: 700 is short of it and 1100
        // crosses it.
        advance(700);
        assertEquals("no retry before 1 s", 1, configServer.requestCount());
        advance(400);
        waitFor(() -> configServer.requestCount() == 2);
        assertEquals(2, configServer.requestCount());
        sleep(300);
        // 3600 ms stays under the 4 s delay; the 500 ms step after it crosses it.
        advance(3600);
        assertEquals("the next delay is 4 s", 2, configServer.requestCount());
        advance(500);
        waitFor(() -> configServer.requestCount() == 3);
        assertEquals(3, configServer.requestCount());
        sleep(300);
        advance(10_500);
        waitFor(() -> configServer.requestCount() == 4);
        sleep(300);
        // Two more minutes with no new request shows that the retries have stopped after the
        // third.
        advance(120_000);
        assertEquals("three retries at most", 4, configServer.requestCount());
        assertFalse(MsSDK.isSdkInited());
        assertEquals(1, reports().stream().filter("_NEW_CFG_DLDNOK"::equals).count());
        assertTrue(reports().contains("_NEW_CFG_DLD"));
    }
}
