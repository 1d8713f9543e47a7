/*
 * Wraps a DFP NativeExpressAdView as NativeAdData. The constructor builds the view at a fixed
 * size, and load attaches a listener and sends the request. The result reaches the
 * NativeAdLoadListener as code 0 on load or 2 on failure. setConsent must be called before load,
 * because load reads the consent checker. The express view renders its own content, so getAdLayout
 * hands out the view itself, while the bind and register methods do nothing and getName returns
 * null.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.google.AdConfig;
import com.support.google.ads.AdChoicesView;
import com.support.google.ads.ExpirableNativeAd;
import com.support.google.ads.NativeAdData;

public final class DfpExpressNative extends ExpirableNativeAd implements NativeAdData {
    private NativeExpressAdView adView;
    private AdChoicesView eeaChecker;
    private String placement;

    DfpExpressNative(String placement, Context context, AdConfig.NativeConfig.NativeTimeoutConfig config) {
        super();
        this.placement = placement;
        adView = new NativeExpressAdView(context);
        adView.setAdUnitId(config.unitId);
        // Fixed 274 by 178 size, with each value passed through SdkEnv.fixDp.
        adView.setAdSize(new AdSize(SdkEnv.fixDp(274), SdkEnv.fixDp(178)));
    }

    @Override
    public final ViewGroup getAdLayout() {
        return adView;
    }

    @Override
    public final NativeAdData load(final NativeAdLoadListener loadListener) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                SdkLog.log("Native#dfp error: " + errorCode);
                loadListener.onAdLoadResult(DfpExpressNative.this, 2);
            }

            @Override
            public void onAdLoaded() {
                SdkLog.log("Native#dfp ok");
                loadListener.onAdLoadResult(DfpExpressNative.this, 0);
                // The load time is marked only after the listener has been told of success.
                markLoadTime();
            }

            @Override
            public void onAdOpened() {
            }
        });
        try {
            // If setConsent was never called, eeaChecker is null, and the NullPointerException
            // lands in the catch below, which reports result 2.
            Bundle consentData = eeaChecker.getConsentData();
            if (eeaChecker.isConsentNeeded() && consentData != null) {
                SdkLog.log("Native#dfp EEA start");
                adView.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(MediationNativeAdapter.class, consentData)
                        .build());
                return this;
            }
            SdkLog.log("Native#dfp start");
            adView.loadAd(new AdRequest.Builder()
                    .build());
        } catch (Exception | Error e) {
            // Uses the same code 2 as an asynchronous load failure, so callers see a single
            // failure path.
            loadListener.onAdLoadResult(this, 2);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final void bindDescription(ViewGroup desc) {
    }

    @Override
    public final void registerView(View root, NativeAdListener listener) {
    }

    @Override
    public final void bindIcon(ImageView iconView) {
    }

    @Override
    public final void bindRating(RatingBar ratingBar) {
    }

    @Override
    public final void bindMedia(ViewGroup mediaView) {
    }

    @Override
    public final void bindAdChoices(TextView adChoicesView) {
    }

    @Override
    public final void bindSocialContext(TextView socialContextView) {
    }

    @Override
    public final void bindCallToAction(TextView ctaView) {
    }

    @Override
    public final void bindBody(TextView bodyView) {
    }

    @Override
    public final void bindTitle(TextView tv) {
    }

    @Override
    public final void setConsent(AdChoicesView eeaChecker) {
        this.eeaChecker = eeaChecker;
    }

    @Override
    public final void release() {
        // The view is destroyed and dropped: after release, getAdLayout returns null and a new load
        // throws.
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

}
