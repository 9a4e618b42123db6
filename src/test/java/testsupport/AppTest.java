package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.ms.sdk.managerad.load.LoadCallback;

import org.cocos2dx.lua.AppActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.adconfig.AdConfigServer;

/**
 * Runs the app as the device would: the ad-config stand-in server for the class, the billing
 * stand-in (or a test's own service) for the store's bind, AppActivity launched through
 * Robolectric. Each test class runs in its own JVM (the app keeps singletons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AdConfigServer configServer;
    protected Application app;
    protected ActivityController<AppActivity> controller;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        configServer = AdConfigServer.start(0);
        System.setProperty("ms.config.url", configServer.url());
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.close();
    }

    /** For a class's own @BeforeClass: the config server answers with this config and status instead. */
    protected static void serveConfig(String config, int status) throws Exception {
        configServer.close();
        configServer = AdConfigServer.start(0, config, status);
        System.setProperty("ms.config.url", configServer.url());
    }

    @Before
    public void registerStore() {
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "store"), billingService());
    }

    /** The store's billing service; the unpaid stand-in unless a test gives its own. */
    protected IBinder billingService() {
        return Robolectric.setupService(BillingServiceStandIn.class).onBind(null);
    }

    protected AppActivity launch(String link) {
        Intent intent = new Intent(app, AppActivity.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle(100);
        return controller.get();
    }

    /** Lets the main looper and the worker threads run for about the given time. */
    protected static void idle(long millis) {
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time, the looper's clock standing still, for the worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            sleep(20);
        }
    }

    /** The events the ad SDK reported, by name, in order. */
    protected static List<String> reports() {
        List<String> names = new ArrayList<>();
        for (String message : logs("MsSDK")) {
            if (message.startsWith("report ")) {
                names.add(message.replaceAll("^report \\{\"event\":\"([^\"]*)\".*$", "$1"));
            }
        }
        return names;
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the Lua function received, in order, as the Lua stand-in logged it. */
    protected static List<String> lua(int functionId) {
        List<String> received = new ArrayList<>();
        String prefix = "function " + functionId + " <- ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            if (item.msg.startsWith(prefix)) {
                received.add(item.msg.substring(prefix.length()));
            }
        }
        return received;
    }

    /** A load callback that writes "loaded <token>" or "<token>: <message>" to the list. */
    protected static LoadCallback<String> recordingCallback(final List<String> heard) {
        return new LoadCallback<String>() {
            @Override
            public void onLoaded(String token) {
                heard.add("loaded " + token);
            }

            @Override
            public void onError(String token, String message) {
                heard.add(token + ": " + message);
            }

            @Override
            public void onBidded(String token, double price, String currency, String nurl) {
            }
        };
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
