/*
 * Handles the result of a restore query started by Payment.checkPurchases and reports each
 * requested bill to the PaymentListener as succeeded or failed. Owned in-app items are checked
 * against the verify URL through VerifyCallback when one is set. Accepted ones are collected in
 * toConsume and consumed in one batch after every check has answered, with pendingCount holding
 * how many answers are still due. Owned subscriptions are checked the same way but never consumed.
 * A failed query, or a query of all bills that finds nothing owned, produces a single failure for
 * the requested bill.
 */
package com.support.checkout;

import android.text.TextUtils;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.Purchase;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

final class InventoryHandler implements IabHelper.QueryInventoryFinishedListener {
    final Payment payment;
    /**
     * In-app SKUs to check; each must be a key of payment.indexBySku, because the looked-up value
     * is unboxed to int.
     */
    final ArrayList skus;
    /**
     * True only when checkPurchases was called with -1. In that case unowned SKUs are not
     * reported, and only an all-empty result is reported, as one failure.
     */
    final boolean queryAll;
    final PaymentListener listener;
    final ArrayList subSkus;
    /**
     * Bill number the query was made for, or -1 for all bills; used only for the whole-query
     * failure reports.
     */
    final int bill;
    /**
     * Verifications still outstanding for owned in-app items; raised in the first loop of
     * onQueryInventoryFinished and lowered by consumeWhenDone.
     */
    int pendingCount;
    /**
     * Purchases that passed verification and wait for the batch consume; rejected ones are never
     * added.
     */
    final ArrayList<Purchase> toConsume;

    InventoryHandler(Payment payment, ArrayList skus, boolean queryAll, PaymentListener listener, ArrayList subSkus, int bill) {
        this.payment = payment;
        this.skus = skus;
        this.queryAll = queryAll;
        this.listener = listener;
        this.subSkus = subSkus;
        this.bill = bill;
        this.pendingCount = 0;
        this.toConsume = new ArrayList<>();
    }

    // Consumes the collected purchases once every pending verification has finished
    final synchronized void consumeWhenDone() {
        // Synchronized because every verification answers through its own callback, possibly from
        // a runnable posted by VerifyCallback, and they all share this counter and list.
        --this.pendingCount;
        // Example: two owned items give a count of 2. The first answer leaves 1 and does nothing,
        // and the second reaches 0 and consumes both.
        if (this.pendingCount <= 0) {
            try {
                IabHelper helper = this.payment.billingHelper;
                ArrayList<Purchase> purchases = this.toConsume;
                // Consume needs a helper that is not disposed and has finished setup; if either
                // check throws, the catch prints it and nothing is consumed.
                helper.checkNotDisposed();
                helper.checkSetupDone("consume");
                // Called with the whole batch, which is empty when every verification was
                // rejected.
                helper.consumePurchases(purchases);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
        if (result.isSuccess()) {
            // Set to 1 once any requested in-app or subscription SKU is owned; read only for the
            // final failure check of a full query.
            int success = 0;

            // First pass only counts owned items, before any verification starts, because
            // verification can answer synchronously (no verify URL, or a request error). Counting
            // inside the second loop would let the first answer drop the count to 0 and consume
            // before later items were added.
            for (Object aSkus : skus) {
                String sku = (String) aSkus;
                int index = this.payment.indexBySku.get(sku);
                if (inventory.hasPurchase(sku)) {
                    ++this.pendingCount;
                    success = 1;
                } else {
                    // For a single-bill check, an unowned SKU fails at once; for a full check it
                    // is ignored.
                    if (!this.queryAll) this.listener.onPaymentFail(index);
                }
            }

            // Second pass starts one verification per owned in-app SKU. Both callbacks end in
            // consumeWhenDone, so each counted item lowers the count exactly once.
            for (Object skus1 : skus) {
                final String sku = (String) skus1;
                final int index = this.payment.indexBySku.get(sku);
                if (inventory.hasPurchase(sku)) {
                    final Purchase info = inventory.getPurchase(sku);
                    Payment.PaymentCallback callback = new Payment.PaymentCallback() {
                        @Override
                        public final void onSuccess() {
                            // Added before the decrement, so the batch consume triggered by this
                            // call already includes it.
                            toConsume.add(inventory.getPurchase(sku));
                            listener.onPaymentSuccess(index);
                            InventoryHandler.this.consumeWhenDone();
                        }

                        @Override
                        public final void onFailure() {
                            listener.onPaymentFail(index);
                            InventoryHandler.this.consumeWhenDone();
                        }
                    };

                    // Without a verify URL, every owned purchase is accepted immediately.
                    if (TextUtils.isEmpty(payment.config.verifyUrl)) {
                        callback.onSuccess();
                    } else {
                        try {
                            // Verify request fields: the device UUID, the bill's price JSON, the
                            // package name, and the purchase's original JSON and signature, each
                            // URL-encoded except the package name.
                            HashMap<String, String> post = new HashMap<>();
                            post.put("uuid", SdkEnv.getUUID());
                            try {
                                // getBillInfo returns null before setup has loaded details, so
                                // toJson then throws and sku_json carries the exception message
                                // instead.
                                PaymentSystem.BillInfo state = payment.getBillInfo(payment.indexBySku.get(info.sku));
                                post.put("sku_json", URLEncoder.encode(state.toJson()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                post.put("sku_json", URLEncoder.encode(e.getLocalizedMessage()));
                            }
                            post.put("packageName", SdkEnv.env().packageName);
                            post.put("jsonData", URLEncoder.encode(info.originalJson));
                            post.put("signature", URLEncoder.encode(info.signature));
                            // The server's answer comes back through VerifyCallback, which maps it
                            // to this callback.
                            SdkCache.cache().requestUrl(-1, payment.config.verifyUrl, post, false, new VerifyCallback(payment, callback));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If building or sending the request throws, strictVerify decides:
                            // true rejects the purchase and false accepts it.
                            if (payment.config.strictVerify) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    }
                }
            }

            // Subscriptions go through the same verification but report straight to the listener,
            // and they are never counted or consumed.
            for (Object subSkus1 : subSkus) {
                String sku = (String) subSkus1;
                final int index = this.payment.indexBySku.get(sku);
                if (inventory.hasPurchase(sku)) {
                    final Purchase info = inventory.getPurchase(sku);
                    Payment.PaymentCallback callback = new Payment.PaymentCallback() {
                        @Override
                        public final void onSuccess() {
                            listener.onPaymentSuccess(index);
                        }

                        @Override
                        public final void onFailure() {
                            listener.onPaymentFail(index);
                        }
                    };

                    if (TextUtils.isEmpty(payment.config.verifyUrl)) {
                        callback.onSuccess();
                    } else {
                        try {
                            HashMap<String, String> post = new HashMap<>();
                            post.put("uuid", SdkEnv.getUUID());
                            try {
                                PaymentSystem.BillInfo state = payment.getBillInfo(payment.indexBySku.get(info.sku));
                                post.put("sku_json", URLEncoder.encode(state.toJson()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                post.put("sku_json", URLEncoder.encode(e.getLocalizedMessage()));
                            }
                            post.put("packageName", SdkEnv.env().packageName);
                            post.put("jsonData", URLEncoder.encode(info.originalJson));
                            post.put("signature", URLEncoder.encode(info.signature));
                            SdkCache.cache().requestUrl(-1, payment.config.verifyUrl, post, false, new VerifyCallback(payment, callback));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (payment.config.strictVerify) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    }
                    // Counted as found as soon as the SKU is owned, before verification answers.
                    success = 1;
                } else {
                    if (!this.queryAll) this.listener.onPaymentFail(index);
                }
            }

            // queryAll holds only when bill is -1, so the listener receives onPaymentFail(-1) when
            // nothing at all is owned.
            if (this.queryAll && success == 0) {
                this.listener.onPaymentFail(this.bill);
            }
        } else {
            // A failed inventory query fails the requested bill, or -1 for a full check.
            this.listener.onPaymentFail(this.bill);
        }
    }
}
