/*
 * Loads a DFP PublisherAdView banner sized from the item config. Load results go to an
 * Ad2.AdListener2, and close, click and impression events go to the BaseAd reporting methods. Each
 * load destroys the previous view and builds a new one, so getAdView returns whatever view the
 * latest load created. onStop and onResume pause and resume that view, and hasValidAd turns true
 * after the first successful load.
 */
package com.support.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.support.google.AdConfig;
import com.support.google.ads.AdAdapter;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseAd;

public class Banner extends BaseAd implements AdAdapter {
    /**
     * Recreated on every load; null until the first load.
     */
    PublisherAdView adView;
    /**
     * Set on a successful load; nothing in this class clears it.
     */
    boolean loaded;

    @Override
    public void load(final Ad2.AdListener2 listener, boolean forLoadAll) {
        try {
            // A failure to destroy the old view is logged and ignored, so it cannot block the new
            // request.
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adView = new PublisherAdView(context);
            // With no named size, the config dimensions are used when both are non-zero. For
            // example, width 320 and height 50 give AdSize(320, 50), while either dimension at 0
            // falls back to AdSize.BANNER.
            if (TextUtils.isEmpty(config.bannerSize)) {
                if (config.width == 0 || config.height == 0) {
                    adView.setAdSizes(AdSize.BANNER);
                } else {
                    adView.setAdSizes(new AdSize(config.width, config.height));
                }
            } else {
                // Unknown size names fall through to AdSize.BANNER.
                switch (config.bannerSize) {
                    case "smart":
                        adView.setAdSizes(AdSize.SMART_BANNER);
                        break;
                    case "rect":
                        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                        break;
                    case "full":
                        adView.setAdSizes(AdSize.FULL_BANNER);
                        break;
                    case "large":
                        adView.setAdSizes(AdSize.LARGE_BANNER);
                        break;
                    default:
                        adView.setAdSizes(AdSize.BANNER);
                        break;

                }
            }
            adView.setAdUnitId(config.unitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    reportClose();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    SdkLog.log("Banner#dfp error: " + errorCode);
                    listener.onAdLoadFails(Banner.this);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    reportClick();
                }

                @Override
                public void onAdImpression() {
                    reportImpression();
                }

                @Override
                public void onAdLoaded() {
                    SdkLog.log("Banner#dfp ok");
                    loaded = true;
                    listener.onAdLoadSuccess(Banner.this);
                }
            });

            // When consent is required and data is available, the consent bundle goes along as
            // network extras for mediated banner adapters; otherwise the plain request is sent.
            // Both requests add the same test device.
            Bundle consentData = consent.getConsentData();
            if (consent.isConsentNeeded() && consentData != null) {
                SdkLog.log("Banner#dfp EEA load");
                adView.loadAd(new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(MediationBannerAdapter.class, consentData)
                        .addTestDevice("0CE3087180C0906BF7A5437369721923")
                        .build());
                return;
            }
            adView.loadAd(new PublisherAdRequest.Builder()
                    .addTestDevice("0CE3087180C0906BF7A5437369721923")
                    .build());
        } catch (Exception | Error e) {
            e.printStackTrace();
            listener.onAdLoadFails(this);
        }
    }

    @Override
    public void show(Ad2.AdInteractionListener showListener) {

    }

    @Override
    public boolean hasValidAd() {
        return loaded;
    }


    @Override
    public void onStop() {
        // Guarded because onStop and onResume can arrive before any load has created the view.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(context, config);
    }

    @Override
    public void onResume(Activity activity) {
        if (adView != null) {
            adView.resume();
        }
    }
}
