/*
 * Turns the HTTP answer of a purchase verification request into one PaymentCallback call, posted
 * through SdkEnv.post. A readable answer is decided by its status field. A failed request or an
 * unreadable answer is decided by config.strictVerify, which rejects when true and accepts
 * otherwise.
 */
package com.support.checkout;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.SdkManager;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

final class VerifyCallback implements SdkCache.CacheCallback {
    final Payment payment;
    final Payment.PaymentCallback callback;

    VerifyCallback(Payment payment, Payment.PaymentCallback callback) {
        this.payment = payment;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int code) {
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                // Request failure: strictVerify chooses between reject and accept.
                if (payment.config.strictVerify) {
                    callback.onFailure();
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public final void onSuccess(int code, final String path) {
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The response body is read from the file path that SdkCache passes in.
                    InputStream is = new FileInputStream(path);
                    final String json = SdkCache.readText(is);
                    // The body is decrypted with a fixed key before JSON parsing.
                    final String decrypted = SdkManager.decrypt(json, "YOUR_RESPONSE_KEY");
                    JSONObject object = new JSONObject(decrypted);
                    // optInt yields 0 when status is missing, so only an explicit 1 accepts; any
                    // other value rejects even when strictVerify is false.
                    int status = object.optInt("status");
                    if (status == 1) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read, decrypt or parse errors fall back to strictVerify.
                    if (payment.config.strictVerify) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess();
                    }
                }
            }
        });
    }
}
