/*
 * Wraps a DFP PublisherInterstitialAd. init creates it with the item's unit id, load attaches a
 * load listener and sends the request, and show swaps in a listener that maps ad events onto the
 * Ad2.AdInteractionListener. The single interstitial instance is reused across loads, so init must
 * run before load or show. The loaded flag together with the BaseAd expiry check decides
 * hasValidAd.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.support.google.AdConfig;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseAd;

public class Full extends BaseAd {

    private PublisherInterstitialAd interstitialAd;
    private boolean loaded;

    @Override
    public void load(final Ad2.AdListener2 listener, boolean forLoadAll) {
        try {
            // Cleared first, so hasValidAd stays false while a reload is still pending.
            loaded = false;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    SdkLog.log("Full#dfp error: " + errorCode);
                    loaded = false;
                    listener.onAdLoadFails(Full.this);
                }

                @Override
                public void onAdLoaded() {
                    loaded = true;
                    SdkLog.log("Full#dfp ok");
                    listener.onAdLoadSuccess(Full.this);
                    // The load time is updated only after the listener has heard of success.
                    updateLoadTime();
                }
            });
            Bundle consentData = consent.getConsentData();
            if (consent.isConsentNeeded() && consentData != null) {
                SdkLog.log("Full#dfp EEA load");
                interstitialAd.loadAd(new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(MediationInterstitialAdapter.class, consentData)
                        .build());
                return;
            }
            interstitialAd.loadAd(new PublisherAdRequest.Builder()
                    .build());
        } catch (Exception | Error e) {
            e.printStackTrace();
            listener.onAdLoadFails(this);
        }
    }

    @Override
    public void show(final Ad2.AdInteractionListener listener) {
        // This replaces the load listener, so any load callbacks that arrive later reach this one
        // instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdClicked() {
            }

            // A failure event while showing is reported as a show failure.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdShowFails();
            }

            // onAdClicked is ignored, so clicks reach the listener only when the user leaves the
            // app.
            @Override
            public void onAdLeftApplication() {
                listener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                listener.onAdShow();
            }
        });
        // Cleared before showing, so the same interstitial is not reported as valid a second time.
        loaded = false;
        interstitialAd.show();
    }

    @Override
    public boolean hasValidAd() {
        return loaded && !isExpired();
    }

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(context, config);
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(config.unitId);
    }
}
