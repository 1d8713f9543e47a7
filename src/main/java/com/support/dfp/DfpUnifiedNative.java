/*
 * Loads a unified native ad through an AdLoader and, once it arrives, wraps it in an AdMobNativeAd
 * that handles every binding, naming and view call. load builds the loader with an image
 * orientation taken from config and sends a request, adding consent extras when needed. It reports
 * 0 on success or 2 on failure to the NativeAdLoadListener and logs each step through AdLogger.
 * setConsent must be called before load. The delegating methods work only after the success
 * callback has set adDelegate. registerView can also strip clickability from tagged parts of the
 * layout.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.google.AdConfig;
import com.support.google.ads.AdChoicesView;
import com.support.google.ads.AdLogger;
import com.support.google.ads.ExpirableNativeAd;
import com.support.google.ads.NativeAdData;
import com.support.google.ads.view.NativeAdViewHelper;

public final class DfpUnifiedNative extends ExpirableNativeAd implements NativeAdData {

    Context context;
    private AdConfig.NativeConfig.NativeTimeoutConfig config;
    private AdChoicesView eeaChecker;
    /**
     * Null until onUnifiedNativeAdLoaded runs. Each delegating method calls it directly, so
     * calling any of them earlier throws a NullPointerException.
     */
    NativeAdData adDelegate;
    private AdLoader adLoader;
    String placement;
    private String adUnitId;

    public DfpUnifiedNative(String placement, Context context, AdConfig.NativeConfig.NativeTimeoutConfig config) {
        super();
        this.context = context;
        this.config = config;
        // The unit id is read once here, so reassigning config.unitId later does not change the
        // requests.
        this.adUnitId = config.unitId;
        this.placement = placement;
    }

    @Override
    public final ViewGroup getAdLayout() {
        return adDelegate.getAdLayout();
    }

    @Override
    public final NativeAdData load(final NativeAdLoadListener loadListener) {
        try {
            // The portraitImage flag selects portrait images; otherwise landscape images are
            // requested.
            NativeAdOptions options = new NativeAdOptions.Builder()
                    .setImageOrientation(config.portraitImage ? NativeAdOptions.ORIENTATION_PORTRAIT : NativeAdOptions.ORIENTATION_LANDSCAPE)
                    .build();
            adLoader = new AdLoader.Builder(context, adUnitId).forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Each successful load replaces the delegate; the earlier one is not
                            // released here.
                            adDelegate = new com.support.admob.AdMobNativeAd(placement, context, unifiedNativeAd);
                            loadListener.onAdLoadResult(DfpUnifiedNative.this, 0);
                            markLoadTime();
                            AdLogger.log("native", placement, "dfp", "load", "success");

                        }
                    }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadListener.onAdLoadResult(DfpUnifiedNative.this, 2);
                    AdLogger.log("native", placement, "dfp", "load", "fails " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    // This callback only logs. Success is reported from the unified-ad callback,
                    // which carries the ad object.
                    SdkLog.log("Native#dfp onAdLoaded");
                }
            })
                    .withNativeAdOptions(options).build();
            // The same consent precondition as the express variant applies: a null eeaChecker
            // throws into the catch, which reports 2.
            Bundle consentData = eeaChecker.getConsentData();
            if (eeaChecker.isConsentNeeded() && consentData != null) {
                AdLogger.log("native", placement, "dfp", "load", "start EEA");
                adLoader.loadAd(new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(MediationNativeAdapter.class, consentData)
                        .build());
                return this;
            }
            AdLogger.log("native", placement, "dfp", "load", "start non-EEA");
            adLoader.loadAd(new PublisherAdRequest.Builder()
                    .build());
        } catch (Exception | Error e) {
            AdLogger.log("native", placement, "dfp", "load", "fails " + e.getMessage());
            loadListener.onAdLoadResult(this, 2);
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public final String getName() {
        return adDelegate.getName();
    }

    @Override
    public final void bindDescription(ViewGroup desc) {
        adDelegate.bindDescription(desc);
    }

    @Override
    public final void registerView(View root, NativeAdListener listener) {
        adDelegate.registerView(root, listener);
        // With limitClickArea on, each of the first six tags from NativeAdViewHelper.getTags is
        // looked up under root. A found view and its direct children are made non-clickable,
        // deeper descendants are left untouched, and missing tags are skipped. The tag array must
        // hold at least six entries.
        if (config.limitClickArea()) {
            // only the registered views stay clickable
            String[] tags = NativeAdViewHelper.getTags();
            for (int i = 0; i < 6; i++) {
                View tagView = root.findViewWithTag(tags[i]);
                if (tagView != null) {
                    tagView.setClickable(false);
                    if (tagView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) tagView;
                        int childCount = viewGroup.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View childAt = viewGroup.getChildAt(j);
                            childAt.setClickable(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void bindIcon(ImageView iconView) {
        adDelegate.bindIcon(iconView);
    }

    @Override
    public final void bindRating(RatingBar ratingBar) {
        adDelegate.bindRating(ratingBar);
    }

    @Override
    public final void bindTitle(TextView titleView) {
        adDelegate.bindTitle(titleView);
    }

    @Override
    public final void bindMedia(ViewGroup mediaView) {
        adDelegate.bindMedia(mediaView);
    }

    @Override
    public final void bindAdChoices(TextView adChoicesView) {
        adDelegate.bindAdChoices(adChoicesView);
    }

    @Override
    public final void bindSocialContext(TextView socialContextView) {
        adDelegate.bindSocialContext(socialContextView);
    }

    @Override
    public final void bindCallToAction(TextView ctaView) {
        adDelegate.bindCallToAction(ctaView);
    }

    @Override
    public final void bindBody(TextView bodyView) {
        adDelegate.bindBody(bodyView);
    }

    @Override
    public final void setConsent(AdChoicesView eeaChecker) {
        this.eeaChecker = eeaChecker;
    }

    @Override
    public final void release() {
        // Needs a delegate from a successful load. The loader is dropped, so a new load builds a
        // fresh one.
        adDelegate.release();
        adLoader = null;
    }
}
