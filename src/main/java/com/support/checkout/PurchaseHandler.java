/*
 * Receives the result of a purchase flow started by Payment.pay and turns it into PaymentListener
 * calls for one bill. A successful purchase is verified against the configured URL through
 * VerifyCallback when one is set, and only an accepted in-app purchase is consumed before success
 * is reported. Purchase tracking and the global purchaseListener run right after verification
 * starts, without waiting for its answer. Failed results are split into cancellation,
 * already-owned and other failures.
 */
package com.support.checkout;

import android.text.TextUtils;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.Purchase;
import com.support.checkout.billing.SkuDetails;
import com.support.google.AdConfig;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;
import com.support.google.tracking.TrackerHub;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PurchaseHandler implements IabHelper.OnIabPurchaseFinishedListener {
    final Payment payment;
    final PaymentListener listener;
    final int bill;
    /**
     * Config entry for the bill; inApp decides whether the purchase is consumed.
     */
    final AdConfig.PaymentConfig.Bill slot;

    PurchaseHandler(Payment payment, PaymentListener listener, int bill, AdConfig.PaymentConfig.Bill slot) {
        this.payment = payment;
        this.listener = listener;
        this.bill = bill;
        this.slot = slot;
    }

    @Override
    public final void onIabPurchaseFinished(IabResult result, final Purchase info) {
        if (result.isSuccess()) {
            Payment.PaymentCallback callback = new Payment.PaymentCallback() {
                @Override
                public final void onSuccess() {
                    // Only in-app items are consumed; subscriptions skip this step, and a consume
                    // error still ends in success.
                    if (slot.inApp) {
                        try {
                            payment.billingHelper.consume(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onPaymentSuccess(bill);
                }

                @Override
                public final void onFailure() {
                    listener.onPaymentFail(bill);
                }
            };

            // Verify the purchase on the server when a verify URL is configured
            if (TextUtils.isEmpty(payment.config.verifyUrl)) {
                callback.onSuccess();
            } else {
                try {
                    // Builds the same verification request that InventoryHandler sends, from this
                    // purchase's JSON and signature.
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
                    // A request that cannot be built or sent falls back to strictVerify.
                    if (payment.config.strictVerify) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess();
                    }
                }
            }

            // Runs regardless of verification, which may still be pending.
            try {
                if (AdConfig.getInstance().purchaseListener != null) {
                    AdConfig.getInstance().purchaseListener.onPurchase();
                }
                // Null when setup loaded no details for this bill. The dereference then throws,
                // and all tracking here is skipped.
                SkuDetails details = payment.detailsByIndex.get(bill);
                String price = details.price;
                Pattern p = Pattern.compile("(\\d+.*\\d*)");
                Matcher m = p.matcher(price);
                if (m.find()) {
                    price = m.group();
                }
                TrackerHub.getInstance().trackMetric(slot.sku, Float.parseFloat(price), details.currencyCode);
                if ("subs".equals(info.itemType)) {
                    // Subscriptions are also tracked as a value, together with their order ID.
                    TrackerHub.getInstance().trackValue(slot.sku, info.orderId, details.currencyCode, Float.parseFloat(price));
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else {
            // -1005 is reported through onPaymentCanceled instead of as a failure.
            if (result.response == -1005) {
                listener.onPaymentCanceled(bill);
            } else if (result.response == 7) {
                // Item already owned
                if (AdConfig.getInstance().purchaseListener != null) {
                    AdConfig.getInstance().purchaseListener.onPurchase();
                }

                // An owned in-app item without purchase data is recovered by a restore query for
                // this bill. That query reports the outcome itself, so the method returns without
                // reporting a second time.
                if (slot.inApp) {
                    if (info == null) {
                        payment.checkPurchases(bill, listener);
                        return;
                    }
                    try {
                        // Consume errors are only printed, and success still follows.
                        payment.billingHelper.consume(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.onPaymentSuccess(bill);
            } else {
                listener.onPaymentFail(bill);
            }
        }
    }
}
