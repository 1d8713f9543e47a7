/*
 * Collects SKU details and purchases, each keyed by SKU. getPurchase gives null for an SKU with no
 * entry, and putting a second purchase for the same SKU replaces the first.
 */
package com.support.checkout.billing;

import java.util.HashMap;

public class Inventory {
    public final HashMap<String, SkuDetails> skuMap = new HashMap<>();
    final HashMap<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
