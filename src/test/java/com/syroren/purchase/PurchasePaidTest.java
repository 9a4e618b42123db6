/*
 * Runs purchases against an IInAppBillingService stub that the test gives AppTest through
 * billingService(). The stub reports billing as supported, no SKU details and no owned purchases.
 * It answers buys with an intent and consumes only tokens the test has put in consumable. Each
 * store result is fed to the activity through onActivityResult with request code 10001. Lua
 * function 12 or 13 then receives JSON events for success, finish, cancel or refusal.
 */
package com.syroren.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.syroren.common.LuaCommon;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import testsupport.AppTest;

/** Purchases against a store that this test makes answer paid. */
public class PurchasePaidTest extends AppTest {
    private static final String SKU = "slots.galaxy.casino.coins.099";
    /**
     * Holds the tokens the stub will consume. consumePurchase removes each one, so a token is
     * consumed at most once and the set is empty afterwards.
     */
    private final Set<String> consumable = new HashSet<>();

    /**
     * Overrides AppTest's billingService() so this stub is the billing binder the app gets.
     */
    @Override
    protected IBinder billingService() {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Answers 0 for every API version and type, so billing setup succeeds.
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                // Gives an empty details list with code 0, so a details query succeeds with
                // nothing to describe.
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                // The buy intent is an immutable PendingIntent for an action no test handles, so
                // the store's answer arrives only through callOnActivityResult.
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Returns empty purchase and signature lists, so a start finds nothing already
                // owned.
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String token) {
                // Returns 0 if the token was waiting, otherwise 8, so a second consume of the same
                // token fails at the store.
                return consumable.remove(token) ? 0 : 8;
            }
        };
    }

    /**
     * Builds the result a paid store returns: code 0, the purchase JSON with SKU, payload and
     * token, and a signature of "sig-" plus the token.
     */
    private static Intent paid(String payload, String token) throws Exception {
        JSONObject purchase = new JSONObject().put("productId", SKU).put("developerPayload", payload).put("purchaseToken", token);
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "sig-" + token);
    }

    @Test
    public void buyConsumeAndCancel() throws Exception {
        AppActivity activity = launch(null);
        LuaCommon.registerPurchaseEvent(12);

        LuaCommon.buy(SKU, "order-7");
        // The token is marked consumable before the result arrives, because the consume below
        // needs it there.
        consumable.add("tok-7");
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid("order-7", "tok-7"));
        idleUntil(() -> lua(12).size() == 1);
        JSONObject success = new JSONObject(lua(12).get(0));
        assertEquals("EVENT_ON_PURCHASE_SUCCESS", success.getString("event"));
        JSONObject data = new JSONObject(success.getString("data"));
        assertEquals(SKU, data.getString("sku"));
        assertEquals("order-7", data.getString("payload"));
        assertEquals("sig-tok-7", data.getString("iabPurchaseSignature"));
        // paid is called again with the same inputs, so the event's original JSON must equal that
        // string exactly.
        assertEquals(paid("order-7", "tok-7").getStringExtra("INAPP_PURCHASE_DATA"), data.getString("iabPurchaseOriginalJson"));

        // consume finds the purchase by payload, so it is true the first time and false after, and
        // the finished event comes once.
        assertTrue(LuaCommon.consume("order-7"));
        assertFalse("a payload is consumed once", LuaCommon.consume("order-7"));
        idleUntil(() -> lua(12).size() == 2);
        JSONObject finished = new JSONObject(lua(12).get(1));
        assertEquals("EVENT_ON_PURCHASE_FINISHED", finished.getString("event"));
        assertTrue("the store consumed it", consumable.isEmpty());
        // The payment line must carry receipt= followed by the original purchase JSON.
        String receipt = "receipt=" + data.getString("iabPurchaseOriginalJson");
        assertTrue("the consumed purchase reaches the payment log",
                logs("ALYAnalysis").stream().anyMatch(m -> m.startsWith("payment") && m.contains(receipt)));

        LuaCommon.buy(SKU, "order-8");
        // A cancelled result with no intent yields the cancelled event.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        idleUntil(() -> lua(12).size() == 3);
        assertEquals("EVENT_ON_PURCHASE_CANCELLED", new JSONObject(lua(12).get(2)).getString("event"));
    }

    @Test
    public void aSecondAsyncOperationIsRefusedWhileOneRuns() throws Exception {
        AppActivity activity = launch(null);
        LuaCommon.registerPurchaseEvent(13);
        // The second buy starts while the first still waits for its result, so it fails with
        // IabAsyncInProgressException. The first buy then still completes as a success.
        LuaCommon.buy(SKU, "order-9");
        LuaCommon.buy(SKU, "order-10");
        idleUntil(() -> lua(13).size() == 1);
        JSONObject refused = new JSONObject(lua(13).get(0));
        assertEquals("EVENT_ON_PURCHASE_FAILURE", refused.getString("event"));
        assertTrue(refused.getString("data").contains("IabAsyncInProgressException"));
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid("order-9", "tok-9"));
        idleUntil(() -> lua(13).size() == 2);
        assertEquals("EVENT_ON_PURCHASE_SUCCESS", new JSONObject(lua(13).get(1)).getString("event"));
    }
}
