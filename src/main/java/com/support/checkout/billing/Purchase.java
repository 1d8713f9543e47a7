/*
 * Parses one purchase record from its JSON, keeping the raw JSON and the signature alongside the
 * fields read from it.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String itemType;
    public final String originalJson;
    public final String signature;
    public final String sku;
    public final String orderId;
    final String token;

    Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        // productId is required and throws JSONException when absent, while orderId and
        // purchaseToken become empty strings when missing.
        this.sku = o.getString("productId");
        this.orderId = o.optString("orderId");
        this.token = o.optString("purchaseToken");
    }
}
