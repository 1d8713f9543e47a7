// Stand-in for the store's billing service: it answers unpaid (owns nothing, its purchase screen ends
// cancelled) unless the host's own calls set a product or a signed purchase on it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BillingStore extends IInAppBillingService.Stub {
    private final Context context;
    private final HashMap<String, String> products = new HashMap<>();
    private final LinkedHashMap<String, String[]> purchases = new LinkedHashMap<>();

    public BillingStore(Context context) {
        this.context = context;
    }

    // details: the store's product JSON (productId, price, price_amount_micros, price_currency_code, title, description)
    public synchronized void setProduct(String type, String details) throws JSONException {
        products.put(type + ":" + new JSONObject(details).getString("productId"), details);
    }

    // json: the purchase JSON (productId, orderId, purchaseToken, ...); signature: its Base64 signature
    public synchronized void setPurchase(String type, String json, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        purchases.put(type + ":" + purchase.getString("productId"), new String[]{json, signature, purchase.optString("purchaseToken")});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The answer depends only on apiVersion here, while the Play service also checks the
        // calling package and the item type.
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String details = products.get(type + ":" + sku);
            if (details != null) list.add(details);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", list);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(context, PurchaseScreen.class);
        String[] purchase = purchases.get(type + ":" + sku);
        if (purchase != null) {
            screen.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
            screen.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        }
        Bundle result = new Bundle();
        // This always answers 0, even for an item already owned, where the Play service answers 7,
        // and developerPayload is ignored.
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // The continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned, so every
        // purchase comes in one page, unlike the Play service, which pages them.
        for (String key : purchases.keySet()) {
            if (!key.startsWith(type + ":")) continue;
            items.add(key.substring(type.length() + 1));
            data.add(purchases.get(key)[0]);
            signatures.add(purchases.get(key)[1]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Iterator<String[]> it = purchases.values().iterator();
        while (it.hasNext()) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }
}
