/*
 * Stand-in for the device that starts the app (run by the README's start command): it starts
 * the ad-config stand-in server, lets the billing stand-in answer the store's bind, launches
 * AppActivity (with the deep link of -Dlink=... when given) and prints what came up.
 */
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.ms.sdk.MsSDK;
import com.ms.sdk.managerad.load.LoadManager;
import com.syroren.common.LuaCommon;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.adconfig.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AdConfigServer configServer = AdConfigServer.start(0)) {
            System.setProperty("ms.config.url", configServer.url());
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                    Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));

            Intent launch = new Intent(app, AppActivity.class).setAction(Intent.ACTION_MAIN);
            String link = System.getProperty("link", "");
            if (!link.isEmpty()) {
                launch.setData(Uri.parse(link));
            }
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
            // Unlike on a device, the main looper runs only when idled here. Each round advances
            // it 100 ms of simulated time and sleeps 30 ms for background threads. It stops after
            // 100 rounds, or sooner once the ad SDK is inited and two ads are loaded.
            for (int i = 0; i < 100 && (!MsSDK.isSdkInited() || LoadManager.getInstance().getLoadedAds().size() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }

            System.out.println("== app started in Robolectric");
            System.out.println("application:        " + app.getClass().getName());
            System.out.println("activity:           " + controller.get().getClass().getName()
                    + " (created, started, resumed; finishing=" + controller.get().isFinishing() + ")");
            System.out.println("ad config requests: " + configServer.requestCount() + " to " + configServer.url());
            System.out.println("ad SDK inited:      " + MsSDK.isSdkInited() + ", ready ads " + LoadManager.getInstance().getLoadedAds().keySet());
            System.out.println("billing bound:      " + shadowOf(app).getBoundServiceConnections().size() + " connection(s) to the store stand-in");
            System.out.println("deep link query:    '" + LuaCommon.getDeeplinkQuery() + "'");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.matches("THIRD_SDK|AppActivity|LuaBridge|NativeLib|ALYAnalysis|IabHelper")) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
            controller.pause().stop().destroy();
        }
    }
}
