/*
 * Parses one product listing from its JSON into display fields, tagged with the item type the
 * caller gives.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String type;
    public final String sku;
    public final String price;
    public final long priceAmountMicros;
    public final String currencyCode;
    public final String title;
    public final String description;

    SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.type = itemType;
        // Only productId is required. Every other key falls back to an empty string, or to 0 for
        // the micros price, where for example 990000 micros is 0.99 in currencyCode.
        this.sku = o.getString("productId");
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.currencyCode = o.optString("price_currency_code");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }
}
