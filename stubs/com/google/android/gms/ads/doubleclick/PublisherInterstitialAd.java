// Stand-in for the Google Mobile Ads SDK's publisher interstitial: loads through StubServer; a
// loaded ad shows by reporting opened, then closed, on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.StubServer;

public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        loaded = false;
        StubServer.load(adUnitId, new StubServer.Result() {
            @Override
            public void onLoaded() {
                loaded = true;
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
        });
    }

    /**
     * An ad shows once; showing without a loaded ad does nothing.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Opened and closed come back to back in one main-thread task with nothing shown, unlike
        // the SDK, which reports closed only once the user dismisses the ad.
        StubServer.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
