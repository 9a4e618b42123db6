package com.syroren.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.syroren.common.LuaCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import testsupport.AppTest;

/** A store that does not connect in time; Lua's try-again restarts the setup. */
public class PurchaseTimeoutTest extends AppTest {

    @Override
    protected IBinder billingService() {
        // A null service leaves the first setup's bind without a billing binder, so that setup can
        // only end by waiting out its connect time.
        return null;
    }

    @Test
    public void tryAgainRestartsSetupAfterAConnectTimeOut() throws Exception {
        launch(null);
        LuaCommon.registerPurchaseEvent(14);
        // Moving 11 seconds of looper time fires any delayed main-looper callbacks, such as a
        // connect timeout, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "store"),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
        LuaCommon.purchaseTryAgain();
        idleUntil(() -> lua(14).size() == 1);

        // Exactly one unbound connection shows the timed-out setup's bind was released rather than
        // left open beside the new one.
        assertEquals("the first helper let go of its bind", 1, shadowOf(app).getUnboundServiceConnections().size());
        JSONObject inventory = new JSONObject(lua(14).get(0));
        assertEquals("the new setup queried the inventory", "EVENT_ON_PURCHASE_FAILURE", inventory.getString("event"));
        assertEquals("", inventory.getString("data"));
    }
}
