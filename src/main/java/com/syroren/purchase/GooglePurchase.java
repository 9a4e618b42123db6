/*
 * Wraps in-app billing for the Lua game layer through a singleton: init builds an IabHelper, and
 * once setup succeeds it registers a purchases-updated receiver, prefixes the product ids with the
 * package name and queries the inventory. Every result reaches Lua as an event name plus a data
 * string through one retained callback handle. Purchases found by the inventory query or by a
 * finished purchase flow wait in a map keyed by developer payload until Lua calls consume with
 * that payload. A service disconnect restarts setup at once, while a connect timeout only sets a
 * flag that the next queryInventory acts on.
 */
package com.syroren.purchase;

import android.content.Intent;
import android.content.IntentFilter;

import com.syroren.HummerJavaUtil;
import com.syroren.purchase.util.IabBroadcastReceiver;
import com.syroren.purchase.util.IabHelper;
import com.syroren.purchase.util.IabResult;
import com.syroren.purchase.util.Inventory;
import com.syroren.purchase.util.Purchase;
import com.syroren.purchase.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import slots.galaxy.casino.BuildConfig;
import slots.galaxy.casino.R;

public class GooglePurchase implements IabBroadcastReceiver.IabBroadcastListener {
    private static GooglePurchase instance = null;

    /**
     * Request code passed to launchPurchaseFlow for the purchase activity whose result later comes
     * back through handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Null before init and after destroy; the listeners check it because they can fire after
     * destroy has cleared it.
     */
    private IabHelper m_helper;

    /**
     * Non-null once a setup has succeeded; onSetup uses it as a guard, so a restarted setup does
     * not register a second receiver or repeat the initial inventory query.
     */
    private IabBroadcastReceiver m_broadcastReceiver;

    /**
     * Lua function handle retained in registerLuaCallback; it is 0 until then and after destroy,
     * and callLua passes it along unchanged.
     */
    private int m_uLuaCallback = 0;

    /**
     * Set when the service connection times out; queryInventory then restarts setup instead of
     * querying.
     */
    private boolean m_bTimeout = false;
    /**
     * Copied from the build config in init; decides both whether sku details are queried and
     * whether the id list gets prefixed.
     */
    private boolean m_querySkuDetails = false;

    /**
     * Static, so it outlives destroy; maps each sku, with the package name replaced by "name", to
     * "currency<|>price".
     */
    private static HashMap<String, String> SKU_DETAILS_MAP = new HashMap<String, String>();
    /**
     * Static one-shot guards: details are exported, and ITEM_SKUS is rewritten in place, at most
     * once per process, even across restartSetup or a second init; prefixing twice would double
     * the package name.
     */
    private static boolean getSkuDetailsSuccess = false;
    private static boolean completeSkuDetails = false;

    // Product id suffixes; the package name is prepended when sku details are queried
    private static List<String> ITEM_SKUS = new ArrayList<>(Arrays.asList(
            ".coins.099",
            ".coins.199",
            ".coins.299",
            ".coins.399",
            ".coins.499",
            ".coins.599",
            ".coins.799",
            ".coins.999",
            ".coins.1299",
            ".coins.1499",
            ".coins.1999",
            ".coins.2499",
            ".coins.2999",
            ".coins.4999",
            ".coins.7999",
            ".coins.9999",
            ".coins.12999" ,
            ".coins.15999" ,
            ".coins.19999"
    ));


    /**
     * Unconsumed purchases keyed by developer payload; a later purchase with the same payload
     * replaces the earlier entry.
     */
    private HashMap<String, Purchase> m_mapPurchase = new HashMap<String, Purchase>();

    /**
     * Event names passed as the first argument to the Lua callback.
     */
    private static final String EVENT_ON_PURCHASE_SUCCESS = "EVENT_ON_PURCHASE_SUCCESS";
    private static final String EVENT_ON_PURCHASE_FINISHED = "EVENT_ON_PURCHASE_FINISHED";
    private static final String EVENT_ON_PURCHASE_FAILURE = "EVENT_ON_PURCHASE_FAILURE";
    private static final String EVENT_ON_PURCHASE_CANCELLED = "EVENT_ON_PURCHASE_CANCELLED";


// useNewSuccessCallEvent false : callLua(EVENT_ON_PURCHASE_SUCCESS, payload)
// true : callLua(EVENT_ON_PURCHASE_SUCCESS, json with original json, signature, sku and payload)
    private boolean useNewSuccessCallEvent = true;

    /**
     * Set in startSetup; used to prefix ITEM_SKUS and, in getSkuDetails, to turn full ids back
     * into map keys.
     */
    private String packageName = "";

    /**
     * Private so getInstance is the only way to create the object.
     */
    private GooglePurchase() {
    }

    /**
     * Must come first, since startSetup creates the m_helper that purchase, consume and
     * queryInventory call into.
     */
    public void init() {
        // Product details are queried only in build variants that ask for them
        m_querySkuDetails = BuildConfig.VARIANT_QUERY_SKU_DETAILS;
        startSetup();
    }

    /**
     * Returns true only when a helper exists and it claims the result; anything else is left for
     * the activity to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_helper != null) {
            if (m_helper.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh helper from the current activity and the key in string resources, then starts
     * the async connection; the listener below drives the rest.
     */
    private void startSetup() {
        m_bTimeout = false;
        packageName = Cocos2dxHelper.getActivity().getPackageName();
        m_helper = new IabHelper(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getActivity().getString(R.string.google_iap_key));

        m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup stops here: no receiver, no inventory query and no event to Lua.
                if (!result.isSuccess()) {
                    return;
                }
                // destroy may have cleared the helper before setup finished.
                if (m_helper == null) {
                    return;
                }

                onSetup();
            }

            @Override
            public void onIabServiceDisconnected() {
                // Dropped connection: dispose the helper and connect again.
                restartSetup();
            }

            @Override
            public void onIabServiceConnectTimeOut() {
                // Only flagged; the reconnect waits for the next queryInventory call.
                m_bTimeout = true;
            }
        });
    }

    /**
     * Disposes the old helper before startSetup replaces m_helper.
     */
    private void restartSetup() {
        if (m_helper != null) {
            m_helper.disposeWhenFinished();
        }
        m_bTimeout = false;
        startSetup();
    }

    private void onSetup() {
        if (m_broadcastReceiver != null) {
            return;
        }
        m_broadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        Cocos2dxHelper.getActivity().registerReceiver(m_broadcastReceiver, broadcastFilter);
        // Prefixing must come before the query so queryInventoryAsync receives full product ids.
        completeSkuDetailsList();
        queryInventory();
    }

    /**
     * Rewrites each suffix in place as packageName + suffix, e.g. "a.b" + ".coins.099" gives
     * "a.b.coins.099".
     */
    private void completeSkuDetailsList() {
        if (m_querySkuDetails && !completeSkuDetails) {
            for (int i = 0; i < ITEM_SKUS.size(); i++) {
                ITEM_SKUS.set(i, packageName + ITEM_SKUS.get(i));
            }
            completeSkuDetails = true;
        }
    }

    /**
     * Runs on the UI thread; after a timeout it restarts setup and reports nothing, otherwise it
     * starts an async query whose result is turned into Lua events.
     */
    public void queryInventory() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_bTimeout) {
                        restartSetup();
                        return;
                    }

                    // The first argument asks for sku details of ITEM_SKUS along with owned
                    // purchases.
                    m_helper.queryInventoryAsync(
                            m_querySkuDetails,
                            ITEM_SKUS,
                            null,
                            new IabHelper.QueryInventoryFinishedListener(){
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (m_helper == null) {
                                        callLua(EVENT_ON_PURCHASE_FAILURE, "queryInventory m_helper is null");
                                        return;
                                    }
                                    if (result.isFailure()) {
                                        callLua(EVENT_ON_PURCHASE_FAILURE, "queryInventory result isFailure: " + result.toString());
                                        return;
                                    }
                                    // Details are exported before owned purchases are examined, so
                                    // prices are exported even when nothing is owned.
                                    getSkuDetails(inventory);
                                    List<String> ownedSkus = inventory.getAllOwnedSkus();
                                    // Owning nothing is reported as a failure event with empty
                                    // data.
                                    if (ownedSkus.size() == 0) {
                                        callLua(EVENT_ON_PURCHASE_FAILURE, "");
                                        return;
                                    }
                                    // Each owned purchase is stored for consume and announced to
                                    // Lua as a success, just like a fresh purchase.
                                    for (int i = 0; i < ownedSkus.size(); i++) {
                                        Purchase purchase = inventory.getPurchase(ownedSkus.get(i));
                                        String payload = purchase.getDeveloperPayload();
                                        m_mapPurchase.put(payload, purchase);
                                        if(useNewSuccessCallEvent && purchase != null){
                                            JSONObject purchaseParam = new JSONObject();
                                            try {
                                                purchaseParam.put("iabPurchaseOriginalJson", purchase.getOriginalJson() );
                                                purchaseParam.put("iabPurchaseSignature", purchase.getSignature() );
                                                purchaseParam.put("sku", purchase.getSku());
                                                purchaseParam.put("payload", payload);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            callLua(EVENT_ON_PURCHASE_SUCCESS, purchaseParam.toString());
                                        }else{
                                            callLua(EVENT_ON_PURCHASE_SUCCESS, payload);
                                        }
                                    }
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown while starting the query becomes a failure event
                    // carrying its text.
                    callLua(EVENT_ON_PURCHASE_FAILURE, "queryInventory Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Does its work once per process, only after a successful query with details enabled; skus
     * without details are left out.
     */
    private void getSkuDetails(Inventory inventory) {
        if (!m_querySkuDetails || inventory == null || getSkuDetailsSuccess) {
            return;
        }

        for (String sku : ITEM_SKUS) {
            if (inventory.hasDetails(sku)) {
                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                if (skuDetails != null) {
                    // Key example: "a.b.coins.099" becomes "name.coins.099"; the value is the
                    // currency code, "<|>", then the price string.
                    SKU_DETAILS_MAP.put(sku.replace(packageName, "name"), skuDetails.getPriceCurrencyCode() + "<|>" + skuDetails.getPrice());
                }
            }
        }
        // Entries are joined as key<=>value<;> in HashMap iteration order, so the order is
        // unspecified and the string ends with "<;>".
        String skuDetailsString = "";
        for (String key : SKU_DETAILS_MAP.keySet()) {
            if(SKU_DETAILS_MAP.get(key) == null)
                continue;

            skuDetailsString += key + "<=>" + SKU_DETAILS_MAP.get(key) + "<;>";
        }
        HummerJavaUtil.setSkuDetailsString(skuDetailsString);

        // Set even when no details were found, so an empty result is not retried.
        getSkuDetailsSuccess = true;
    }



    // Sends every unconsumed purchase to the registered Lua callback
    private void sendLuaAllPayload() {

        // The map key is sent as the payload field.
        for (String key : m_mapPurchase.keySet()) {
            Purchase purchase = m_mapPurchase.get(key);
            if(useNewSuccessCallEvent && purchase != null){
                JSONObject purchaseParam = new JSONObject();
                try {
                    purchaseParam.put("iabPurchaseOriginalJson", purchase.getOriginalJson() );
                    purchaseParam.put("iabPurchaseSignature", purchase.getSignature());
                    purchaseParam.put("sku", purchase.getSku());
                    purchaseParam.put("payload", key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callLua(EVENT_ON_PURCHASE_SUCCESS, purchaseParam.toString());
            }else{
                callLua(EVENT_ON_PURCHASE_SUCCESS, key);
            }
        }
    }

    /**
     * Stores and retains the new handle, then replays every stored purchase, so purchases found
     * before registration still reach Lua.
     */
    public void registerLuaCallback(int uLuaCallback) {
        m_uLuaCallback = uLuaCallback;
        Cocos2dxLuaJavaBridge.retainLuaFunction(m_uLuaCallback);
        sendLuaAllPayload();
    }

    /**
     * orderId is the final argument to launchPurchaseFlow; on success the purchase is stored under
     * its developer payload, which consume later expects.
     */
    public void purchase(String productId, String orderId) {
        try {
            m_helper.launchPurchaseFlow(Cocos2dxHelper.getActivity(), productId, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (m_helper == null) {
                                callLua(EVENT_ON_PURCHASE_FAILURE, "purchase m_helper is null");
                                return;
                            }
                            if (result.isFailure()) {
                                // User cancellation gets its own event with empty data; other
                                // failures carry the result text.
                                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                                    callLua(EVENT_ON_PURCHASE_CANCELLED, "");
                                }else{
                                    callLua(EVENT_ON_PURCHASE_FAILURE, "purchase result isFailure: " + result.toString());
                                }
                                return;
                            }
                            String payload = purchase.getDeveloperPayload();
                            // Stored before Lua is told, so Lua can call consume with the payload
                            // from the event.
                            m_mapPurchase.put(payload, purchase);

                            if(useNewSuccessCallEvent){
                                JSONObject purchaseParam = new JSONObject();
                                try {
                                    purchaseParam.put("iabPurchaseOriginalJson", purchase.getOriginalJson() );
                                    purchaseParam.put("iabPurchaseSignature", purchase.getSignature() );
                                    purchaseParam.put("sku", purchase.getSku());
                                    purchaseParam.put("payload", payload);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callLua(EVENT_ON_PURCHASE_SUCCESS, purchaseParam.toString());
                            }else{
                                callLua(EVENT_ON_PURCHASE_SUCCESS, payload);
                            }
                        }
                    },
                    orderId
            );
        } catch (Exception e) {
            // Launch errors, including a missing helper, become failure events.
            callLua(EVENT_ON_PURCHASE_FAILURE, "purchase Exception: " + e.toString());
        }
    }

    /**
     * Returns false when no stored purchase has this payload; otherwise it removes the entry at
     * once, so a repeated call returns false, and consumes it asynchronously.
     */
    public boolean consume(String payload) {
        Purchase purchase = m_mapPurchase.remove(payload);
        if (purchase == null) {
            return false;
        }
        try {
            m_helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // Builds the finished event from the purchase alone, with original JSON and
                    // signature, then hands the purchase to HummerJavaUtil.verifyPurchase.
                    JSONObject purchaseParam = new JSONObject();
                    try {
                        purchaseParam.put("iabPurchaseOriginalJson", purchase.getOriginalJson() );
                        purchaseParam.put("iabPurchaseSignature", purchase.getSignature() );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callLua(EVENT_ON_PURCHASE_FINISHED, purchaseParam.toString());

                    HummerJavaUtil.verifyPurchase(purchase);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Every event goes through the one stored handle, which is 0 before registerLuaCallback.
     */
    private void callLua(String event, String data) {
        AppActivity.callLuaEvent(m_uLuaCallback, event, data);
    }

    /**
     * Releases the Lua handle, unregisters the receiver and disposes the helper; the static sku
     * state and the purchase map stay, and init can start over.
     */
    public void destroy() {
        Cocos2dxLuaJavaBridge.releaseLuaFunction(m_uLuaCallback);
        m_uLuaCallback = 0;

        if (m_broadcastReceiver != null) {
            Cocos2dxHelper.getActivity().unregisterReceiver(m_broadcastReceiver);
            m_broadcastReceiver = null;
        }

        if (m_helper != null) {
            m_helper.disposeWhenFinished();
            m_helper = null;
        }
    }

    /**
     * Purchases-updated broadcasts are received but trigger no action.
     */
    @Override
    public void receivedBroadcast() {

    }

    /**
     * Creates the singleton on first call.
     */
    public static GooglePurchase getInstance() {
        if (instance == null) {
            instance = new GooglePurchase();
        }
        return instance;
    }
}
