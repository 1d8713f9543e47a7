/*
 * Receives a PaymentSystem's results; bill callbacks carry the bill number given to pay or
 * checkPurchases.
 */
package com.support.google.payment;

public interface PaymentListener {
    void onPaymentSystemValid();

    void onPaymentSystemError(int code, String message);

    void onReceiveBillPrices(String prices);

    void onPaymentSuccess(int bill);

    void onPaymentFail(int bill);

    void onPaymentCanceled(int bill);
}
