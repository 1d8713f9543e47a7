// Part of the Google Mobile Ads SDK stand-in (no such class in the SDK): it answers each load on
// the main thread, filled when the ad unit id is set and failed with an error code when it is empty.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StubServer {
    // Error code of a request that cannot be served, such as one without an ad unit id.
    public static final int ERROR_INVALID_REQUEST = 1;

    private StubServer() {
    }

    public interface Result {
        void onLoaded();

        void onFailed(int errorCode);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void load(final String adUnitId, final Result result) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only an empty or null ad unit id fails; the SDK can also fail a request with a
                // valid id, for instance when there is no fill or a network error.
                if (TextUtils.isEmpty(adUnitId)) {
                    result.onFailed(ERROR_INVALID_REQUEST);
                } else {
                    result.onLoaded();
                }
            }
        });
    }

    public static Result forListener(final AdListener listener) {
        return new Result() {
            @Override
            public void onLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        };
    }
}
