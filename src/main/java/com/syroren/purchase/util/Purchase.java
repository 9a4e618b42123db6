/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text and signature
 * next to the sku, payload and token read from it. Text that is not a JSON object throws
 * JSONException, and no Purchase is built.
 */
package com.syroren.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the store's purchase JSON, with the store's signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    /**
     * Package-private with no getter, unlike the other fields.
     */
    final String token;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        // The token comes from "token", or from "purchaseToken" when "token" is absent; with
        // neither key it is an empty string, as optString returns "" for a missing key.
        this.token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
