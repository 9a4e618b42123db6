/*
 * Static facade that forwards each call to the GooglePurchase singleton, creating it on first use;
 * tryAgain maps to queryInventory, which redelivers owned purchases or restarts setup after a
 * timeout.
 */
package com.syroren.purchase;

import android.content.Intent;

public class Purchase {

    public static void init() {
        GooglePurchase.getInstance().init();
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return GooglePurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public static void destroy() {
        GooglePurchase.getInstance().destroy();
    }

    public static void registerLuaCallback(int uLuaCallback) {
        GooglePurchase.getInstance().registerLuaCallback(uLuaCallback);
    }

    public static void purchase(String productId, String orderId) {
        GooglePurchase.getInstance().purchase(productId, orderId);
    }

    /**
     * This is also the way to recover after a connect timeout, since only queryInventory acts on
     * that flag.
     */
    public static void tryAgain() {
        GooglePurchase.getInstance().queryInventory();
    }

    public static boolean consume(String payload) {
        return GooglePurchase.getInstance().consume(payload);
    }
}
