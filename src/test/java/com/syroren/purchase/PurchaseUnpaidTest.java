package com.syroren.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syroren.common.LuaCommon;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import testsupport.AppTest;

/** Purchases against the store stand-in, which answers unpaid. */
public class PurchaseUnpaidTest extends AppTest {

    @Test
    public void nothingOwnedAndABuyEndsWithoutPayment() throws Exception {
        launch(null);
        LuaCommon.registerPurchaseEvent(11);
        LuaCommon.purchaseTryAgain();
        idleUntil(() -> lua(11).size() == 1);
        JSONObject inventory = new JSONObject(lua(11).get(0));
        assertEquals("an empty inventory is reported as a failure with empty data",
                "EVENT_ON_PURCHASE_FAILURE", inventory.getString("event"));
        assertEquals("", inventory.getString("data"));

        LuaCommon.buy("slots.galaxy.casino.coins.099", "order-1");
        idleUntil(() -> lua(11).size() == 2);
        List<String> events = lua(11);
        JSONObject buy = new JSONObject(events.get(1));
        assertEquals("EVENT_ON_PURCHASE_FAILURE", buy.getString("event"));
        // The cancelled code surfaces in the failure data as "response 1".
        assertTrue(buy.getString("data").contains("response 1"));
        // order-1 was never paid, so there is no purchase under that order to consume and consume
        // returns false.
        assertFalse("nothing to consume", LuaCommon.consume("order-1"));
    }
}
