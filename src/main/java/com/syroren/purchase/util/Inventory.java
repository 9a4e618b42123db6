/*
 * Holds the store's answer as two concurrent maps keyed by sku, one of owned purchases and one of
 * sku details. Both start empty and are package-private, so only code in this package can fill
 * them; the getters read them directly.
 */
package com.syroren.purchase.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the store answered: the owned purchases and the sku details, by sku.
 */
public class Inventory {
    final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();

    public List<String> getAllOwnedSkus() {
        // Returns a copy of the key set, so callers can change the list without touching the
        // inventory; the order is the map's, not purchase order.
        return new ArrayList<>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
