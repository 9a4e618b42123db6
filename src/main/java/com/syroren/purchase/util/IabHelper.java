/*
 * Wraps the store's AIDL billing service. startSetup binds the service and reports whether in-app
 * billing works; after that, queryInventoryAsync, launchPurchaseFlow paired with
 * handleActivityResult, and consumeAsync can run. asyncOperation, set and cleared under the lock
 * in flagStartAsync and flagEndAsync, marks the running operation, and a second start throws
 * IabAsyncInProgressException. Worker threads make the blocking service calls and post results
 * back through a main-looper Handler, which also clears the flag. disposeWhenFinished unbinds at
 * once or defers the unbind until the running operation ends.
 */
package com.syroren.purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, inventory, purchase flow and
 * consumption. One asynchronous operation runs at a time; answers arrive on the UI thread.
 */
public class IabHelper {
    /**
     * 0 and 3 are store response codes; the negative codes are made here for failures the store
     * itself does not report.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Ten seconds between an accepted bindService and the time-out callback.
     */
    static final long CONNECT_TIMEOUT_MILLIS = 10000L;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        void onIabServiceDisconnected();

        void onIabServiceConnectTimeOut();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    /** The app's store key; kept as given, nothing here checks signatures with it. */
    private final String publicKey;
    /**
     * Worker-thread results are posted here so their listeners run on the main thread; the connect
     * time-out runs here too.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a connection with the billing interface and a disconnect or dispose;
     * checkSetupDone tests it.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private Runnable connectTimeout;
    /**
     * Once true it stays true: setup callbacks then stay silent and checkSetupDone throws.
     */
    private boolean disposed;
    /**
     * Set when disposal is asked for while an operation runs; flagEndAsync then runs the deferred
     * dispose.
     */
    private boolean disposeAfterAsync;
    /**
     * Name of the running operation, or null when idle; it also appears in the message of the
     * exception a second start throws.
     */
    private String asyncOperation;
    /**
     * Saved by launchPurchaseFlow so handleActivityResult can tell its result from the results of
     * other activities.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        // Keeping the application context means the binding does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. A service that does not
     * connect within the time-out is reported through onIabServiceConnectTimeOut.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Connection callbacks come on the main thread, like the posted time-out, so the two do
        // not race over service.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binder without the billing interface is no connection: the time-out still runs.
                service = disposed ? null : IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    return;
                }
                // Only a usable binder cancels the time-out; the listener's result then follows
                // isBillingSupported, e.g. 3 gives the not-supported message.
                mainHandler.removeCallbacks(connectTimeout);
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not supported."));
                } catch (Exception e) {
                    // A remote failure during the check still ends setup, with code -1001.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Setup failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing service makes checkSetupDone throw until the store reconnects; the
                // binding stays, so the system may call onServiceConnected again.
                service = null;
                if (!disposed) {
                    listener.onIabServiceDisconnected();
                }
            }
        };
        connectTimeout = new Runnable() {
            @Override
            public void run() {
                // Silent if a usable service has arrived or the helper was disposed; otherwise the
                // listener hears only the time-out, never onIabSetupFinished.
                if (service == null && !disposed) {
                    listener.onIabServiceConnectTimeOut();
                }
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        // Setting the package means only the store app can answer the bind intent.
        intent.setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            // bindService can throw, e.g. a SecurityException; that is treated like a refused
            // bind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        if (bound) {
            mainHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MILLIS);
        } else {
            // Nothing was bound, so dispose must not try to unbind this connection; setup fails at
            // once with code 3.
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Reads the owned purchases, and the sku details when asked, on a worker thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The check comes before the flag is taken, so a failed check leaves no operation marked
        // as running.
        checkSetupDone();
        flagStartAsync("refresh inventory");
        // The flag is cleared only in the posted runnable, just before the listener runs, so the
        // listener may start the next operation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Sku details are read only after the owned purchases are read successfully;
                    // any exception becomes -1001.
                    result = readPurchases(inventory);
                    if (result.isSuccess() && querySkuDetails) {
                        result = readSkuDetails(inventory, moreItemSkus);
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory query failed: " + e);
                }
                final IabResult answer = result;
                // A failed query hands the listener a null inventory, even if some purchases were
                // already read.
                final Inventory answered = answer.isSuccess() ? inventory : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(answer, answered);
                    }
                });
            }
        }, "iab-inventory").start();
    }

    private IabResult readPurchases(Inventory inventory) throws Exception {
        // A null continuation token reads the first page of owned items.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        // A Bundle without RESPONSE_CODE counts as -1002.
        int response = owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; data != null && i < data.size(); i++) {
            // Purchases and signatures are paired by index; a missing signature becomes "".
            Purchase purchase = new Purchase(data.get(i), signatures == null || i >= signatures.size() ? "" : signatures.get(i));
            inventory.purchases.put(purchase.getSku(), purchase);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult readSkuDetails(Inventory inventory, List<String> skus) throws Exception {
        Bundle query = new Bundle();
        // A null sku list becomes an empty list, so the store gets an empty list rather than null.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus == null ? new ArrayList<String>() : skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        for (int i = 0; list != null && i < list.size(); i++) {
            SkuDetails item = new SkuDetails(list.get(i));
            inventory.skuDetails.put(item.sku, item);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the store for the buy screen and starts it; the outcome comes back through
     * handleActivityResult. A store that refuses at once is reported straight to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        checkSetupDone();
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // A non-OK code and a missing intent both end the flow here; the flag is cleared first
            // so the listener can start a new operation.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Stored before the intent starts, because the result comes back later through the
            // activity and must be matched.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The flag stays set until handleActivityResult takes this request code; until then,
            // every other operation throws IabAsyncInProgressException.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch the purchase flow: " + e), null);
        }
    }

    /** True when the result belongs to the purchase flow under way; its listener then hears it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no flow under way, is left to the caller and leaves the flag
        // alone.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before the answer, so a second delivery of the same result
        // returns false.
        purchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE is read as OK, so the result code and the purchase data then
        // decide the outcome.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK code with a failed outcome is reported as -1002, so the listener never sees 0
            // with a null purchase; e.g. RESULT_OK with no purchase data gives -1002.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
        } catch (Exception e) {
            // Any exception while building the Purchase from the data becomes -1002 with a null
            // purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Consumes the purchase on a worker thread; the listener hears the outcome on the UI thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase's token is what the store consumes; the listener gets the same
                    // purchase back with the result.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
                }
                final IabResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }, "iab-consume").start();
    }

    /** Unbinds the service now, or once the operation under way has ended. */
    public synchronized void disposeWhenFinished() {
        // Holds the same lock as flagStartAsync and flagEndAsync, so an operation cannot end
        // between this check and setting the deferral.
        if (asyncOperation != null) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private synchronized void dispose() {
        // Set first, so setup callbacks that arrive during or after the unbind stay silent.
        disposed = true;
        mainHandler.removeCallbacks(connectTimeout);
        if (connection != null) {
            try {
                // Unbind errors are swallowed so disposal still goes on to clear the fields.
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
        }
        connection = null;
        service = null;
        // With the purchase listener gone, a late activity result makes handleActivityResult
        // return false.
        purchaseListener = null;
    }

    private void checkSetupDone() {
        // Throws before setup connects, after a disconnect and after dispose.
        if (service == null || disposed) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        // The check and the set share one lock, so two threads cannot both start an operation.
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
        // A deferred dispose runs before the listener is called, so a listener that then starts a
        // new operation gets IllegalStateException.
        if (disposeAfterAsync) {
            disposeAfterAsync = false;
            dispose();
        }
    }
}
