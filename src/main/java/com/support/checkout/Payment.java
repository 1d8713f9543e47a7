/*
 * Implements PaymentSystem on top of IabHelper. init binds the billing service, and once setup
 * finishes it queries every configured SKU, caches the SkuDetails by bill number and publishes a
 * price JSON. Bills are the integer keys of config.bills, and indexBySku and detailsByIndex
 * translate between those numbers and SKUs for this class, PurchaseHandler and InventoryHandler.
 * pay launches a purchase flow answered by a PurchaseHandler, checkPurchases runs a restore query
 * answered by an InventoryHandler, and onActivityResult must forward flow results to the helper.
 * init must run first, because the other calls use the config and billingHelper it sets.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.SparseArray;

import com.android.common.SdkLog;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.IabServiceConnection;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.SkuDetails;
import com.support.google.AdConfig;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;
import com.support.google.tracking.TrackerHub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Payment implements PaymentSystem {
    /**
     * Created in init and shared with the handlers, which consume through it; null before init.
     */
    IabHelper billingHelper;
    AdConfig.PaymentConfig config;
    /**
     * SkuDetails keyed by bill number, filled only when the setup inventory query succeeds; until
     * then getBillInfo returns null.
     */
    SparseArray<SkuDetails> detailsByIndex;
    /**
     * Maps each configured SKU to its bill number; the handlers unbox its values, so every SKU
     * they look up must be configured.
     */
    HashMap<String, Integer> indexBySku;
    /**
     * Price JSON handed to the listener; stays "{}" until setup has finished.
     */
    private String billPricesJson;
    /**
     * Configured SKUs split by slot.inApp; checkPurchases(-1) passes these lists themselves to the
     * query.
     */
    private ArrayList<String> inAppSkus;
    /**
     * Held weakly so this object does not keep the Activity alive; pay fails once the Activity has
     * been collected.
     */
    private WeakReference<Activity> activityRef;
    private ArrayList<String> subSkus;
    /**
     * Set only when the setup inventory query succeeds, and reported by isSetupDone.
     */
    private boolean setupDone;

    public Payment() {
        this.billPricesJson = "{}";
        this.detailsByIndex = new SparseArray<>();
        this.indexBySku = new HashMap<>();
        this.inAppSkus = new ArrayList<>();
        this.subSkus = new ArrayList<>();
    }

    /**
     * Wraps SkuDetails as a BillInfo that reads the fields on every call; title and description
     * are trimmed.
     */
    private PaymentSystem.BillInfo buildPriceInfo(final SkuDetails details) {
        return new PaymentSystem.BillInfo() {
            @Override
            public final String getId() {
                return details.sku;
            }

            @Override
            public final String getType() {
                return details.type;
            }

            @Override
            public final String getPrice() {
                return details.price;
            }

            @Override
            public final long getPriceAmountMicros() {
                return details.priceAmountMicros;
            }

            @Override
            public final String getCurrency() {
                return details.currencyCode;
            }

            @Override
            public final String getTitle() {
                return details.title.trim();
            }

            @Override
            public final String getDescription() {
                return details.description.trim();
            }

            @Override
            public final String toJson() {
                // Converts micros to units: 4990000 becomes 4.99. This is written as an unquoted
                // JSON number, while the formatted price stays a string.
                float price = details.priceAmountMicros / 1000000f;
                return "{\"id\":\"" + details.sku + "\", \"type\":\""
                        + details.type + "\", \"price\":\""
                        + details.price + "\", \"price_amount\":" + price + ", \"currency\":\""
                        + details.currencyCode + "\", \"title\":\"" + getTitle() + "\", \"desc\":\"" + getDescription() + "\"}";
            }
        };
    }

    @Override
    public PaymentSystem.BillInfo getBillInfo(int bill) {
        try {
            // SparseArray.get yields null for an unknown bill or before setup, and that null is
            // returned to the caller.
            SkuDetails details = this.detailsByIndex.get(bill);
            if (details == null) return null;
            return buildPriceInfo(details);
        } catch (Exception | Error e) {
            return null;
        }
    }

    @Override
    public void destroy() {
        try {
            // Any exception is only printed, including the one thrown when the helper is still
            // null because init never ran.
            this.billingHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Must be called from the Activity's onActivityResult so the helper can finish a
            // launched purchase flow and call the PurchaseHandler.
            this.billingHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are also reported to TrackerHub with both codes.
            TrackerHub.getInstance().trackCountedEvent("payment-fails?", "requestCode " + requestCode + " resultCode " + resultCode, e.getMessage(), 0);
        }
    }

    @Override
    public void pay(int bill, PaymentListener listener) {
        try {
            // Null for an unconfigured bill. The later slot.inApp read then throws into the outer
            // catch, and the listener gets onPaymentFail.
            AdConfig.PaymentConfig.Bill slot = this.config.bills.get(String.valueOf(bill));

            try {
                SkuDetails details = this.detailsByIndex.get(bill);
                if (details != null) {
                    String price = details.price;
                    // Pulls the number out of a formatted price, so "$4.99" gives "4.99". If
                    // parsing still fails, the inner catch skips tracking without stopping the
                    // purchase.
                    Pattern p = Pattern.compile("(\\d+.*\\d*)");
                    Matcher m = p.matcher(price);
                    if (m.find()) {
                        price = m.group();
                    }
                    // With loaded details, the store currency and parsed price are tracked;
                    // otherwise USD, false and the configured slot.price are tracked.
                    TrackerHub.getInstance().trackFlag(details.currencyCode, true, Float.parseFloat(price), slot.sku);
                } else {
                    TrackerHub.getInstance().trackFlag("USD", false, slot.price, slot.sku);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // activityRef is set by init or setActivity.
            Activity activity = this.activityRef.get();
            if (null == activity) {
                throw new RuntimeException("activity is null");
            }

            SdkLog.log("Payment#checkout launch... " + bill);
            // The handler carries the bill and slot so the result can be verified, consumed and
            // reported for the right bill.
            IabHelper.OnIabPurchaseFinishedListener purchaseHandler = new PurchaseHandler(this, listener, bill, slot);

            // In-app and subscription flows pass different item types and request codes.
            if (slot.inApp) {
                this.billingHelper.launchPurchaseFlow(
                        activity,
                        slot.sku,
                        "inapp",
                        44975,
                        purchaseHandler, "");
            } else {
                this.billingHelper.launchPurchaseFlow(
                        activity,
                        slot.sku,
                        "subs",
                        44976,
                        purchaseHandler, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Payment#checkout error: " + e.getMessage() + " \nbill: " + bill);
            // Any launch failure, including an unconfigured bill or a missing Activity, fails the
            // bill if a listener was given.
            if (listener != null) listener.onPaymentFail(bill);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void init(final Activity activity, AdConfig.PaymentConfig config, final PaymentListener listener) {
        // The listener is required because every setup and price outcome is reported only through
        // it.
        if (listener == null) throw new RuntimeException("pay listener is empty");
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
        Iterator<Map.Entry<String, AdConfig.PaymentConfig.Bill>> it = this.config.bills.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdConfig.PaymentConfig.Bill> entry = it.next();
            AdConfig.PaymentConfig.Bill slot = entry.getValue();
            // The bill number comes from the config key, so keys must be integer strings; a
            // non-numeric key throws out of init.
            this.indexBySku.put(slot.sku, Integer.parseInt(entry.getKey()));
            if (slot.inApp) {
                this.inAppSkus.add(slot.sku);
            } else {
                this.subSkus.add(slot.sku);
            }
        }
        // Built from the application Context, so the helper is never given the Activity itself.
        this.billingHelper = new IabHelper(activity.getApplicationContext(), config.publicKey);
        boolean debug = SdkLog.debug();
        this.billingHelper.checkNotDisposed();
        this.billingHelper.debugLog = debug;
        // Runs when the service connection reports setup. On success it queries all SKUs so their
        // details can fill the price cache.
        IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public final void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        Payment.this.billingHelper.queryInventoryAsync(true, Payment.this.inAppSkus, Payment.this.subSkus, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public final void onQueryInventoryFinished(IabResult operResult, Inventory inventory) {
                                if (operResult.isSuccess()) {
                                    // Set before prices are built, so isSetupDone is true even if
                                    // some SKUs returned no details.
                                    Payment.this.setupDone = true;
                                    StringBuffer sb = new StringBuffer("{");
                                    Iterator<Map.Entry<String, AdConfig.PaymentConfig.Bill>> it = Payment.this.config.bills.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, AdConfig.PaymentConfig.Bill> entry = it.next();
                                        AdConfig.PaymentConfig.Bill slot = entry.getValue();
                                        try {
                                            // SKUs the store returned no details for are left out
                                            // of both the JSON and detailsByIndex.
                                            SkuDetails details = inventory.skuMap.get(slot.sku);
                                            if (details != null) {
                                                // Each entry maps the bill number to its price
                                                // object, as in {"1":{...},"2":{...}}.
                                                sb.append("\"").append(entry.getKey()).append("\":").append(Payment.this.buildPriceInfo(details).toJson()).append(",");
                                                Payment.this.detailsByIndex.put(Integer.parseInt(entry.getKey()), details);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Drop the trailing comma before closing the JSON object
                                    int last = sb.length() - 1;
                                    // With no entries, the buffer is just "{". lastIndexOf then
                                    // returns -1, nothing is deleted, and the result is "{}".
                                    if (sb.lastIndexOf(",") == last) {
                                        sb.deleteCharAt(last);
                                    }
                                    sb.append("}");
                                    Payment.this.billPricesJson = sb.toString();
                                    // Listener order: validity first, then the price JSON.
                                    listener.onPaymentSystemValid();
                                    listener.onReceiveBillPrices(Payment.this.billPricesJson);
                                } else {
                                    listener.onPaymentSystemError(operResult.response, operResult.message);
                                }
                            }
                        });
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        listener.onPaymentSystemError(e.hashCode(), e.getMessage());
                    }
                } else {
                    listener.onPaymentSystemError(result.response, result.message);
                }
            }
        };
        // Performs the helper's setup step by step: refuse a second setup, then bind the billing
        // service with a connection that calls setupListener.
        this.billingHelper.checkNotDisposed();
        if (this.billingHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        this.billingHelper.logDebug("Starting in-app billing setup.");
        this.billingHelper.serviceConn = new IabServiceConnection(this.billingHelper, setupListener);
        // The explicit package limits the bind to the Play Store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Checks that some installed service answers the intent before binding.
        List<ResolveInfo> services = this.billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            // Flag 1 is Context.BIND_AUTO_CREATE; the setup result arrives later through
            // serviceConn.
            this.billingHelper.context.bindService(serviceIntent, this.billingHelper.serviceConn, 1);
            return;
        }
        // With no matching service, setup fails synchronously through the same listener path.
        setupListener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
    }

    @Override
    public String getBillPrices() {
        return this.billPricesJson;
    }

    @Override
    public void checkPurchases(int bill, PaymentListener listener) {
        // -1 checks every configured bill
        boolean all = bill == -1;
        try {
            ArrayList<String> inApp;
            ArrayList<String> sub;
            // A full check reuses the configured lists; a single bill builds one-element lists
            // from its slot.
            if (all) {
                inApp = this.inAppSkus;
                sub = this.subSkus;
            } else {
                inApp = new ArrayList<>();
                sub = new ArrayList<>();
                // An unconfigured bill gives null here, the next line throws, and the catch fails
                // that bill.
                AdConfig.PaymentConfig.Bill slot = this.config.bills.get(String.valueOf(bill));
                if (slot.inApp) {
                    inApp.add(slot.sku);
                } else {
                    sub.add(slot.sku);
                }
            }
            // Called with false, unlike the setup query in init whose skuMap is read afterwards;
            // InventoryHandler reads only purchases.
            this.billingHelper.queryInventoryAsync(false, inApp, sub, new InventoryHandler(this, inApp, all, listener, sub, bill));
        } catch (Exception e) {
            listener.onPaymentFail(bill);
        }
    }

    @Override
    public boolean isSetupDone() {
        return this.setupDone;
    }

    /**
     * Outcome of one purchase verification; the handlers and VerifyCallback call one of the two
     * methods for each check.
     */
    interface PaymentCallback {
        void onSuccess();

        void onFailure();
    }
}
