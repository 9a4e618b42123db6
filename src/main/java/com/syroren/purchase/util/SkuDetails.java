/*
 * Parses a sku details JSON object into the product id, display price and currency code; absent
 * keys become empty strings and malformed JSON throws JSONException.
 */
package com.syroren.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's price, read from the store's sku details JSON.
 */
public class SkuDetails {
    /**
     * Package-private and has no getter.
     */
    final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
        priceCurrencyCode = object.optString("price_currency_code");
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
