/*
 * A billing back end: init with config and listener, then pay or checkPurchases per bill number.
 * The activity's onActivityResult must be forwarded so a purchase screen's result arrives.
 * getBillInfo exposes one bill's store details.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.AdConfig;

public interface PaymentSystem {
    void init(Activity activity, AdConfig.PaymentConfig config, PaymentListener listener);

    void setActivity(Activity activity);

    void pay(int bill, PaymentListener listener);

    void checkPurchases(int bill, PaymentListener listener);

    String getBillPrices();

    BillInfo getBillInfo(int bill);

    boolean isSetupDone();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();

    interface BillInfo {
        String getId();

        String getType();

        String getPrice();

        long getPriceAmountMicros();

        String getCurrency();

        String getTitle();

        String getDescription();

        String toJson();
    }
}
