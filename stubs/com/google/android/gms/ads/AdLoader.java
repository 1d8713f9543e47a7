// Stand-in for the Google Mobile Ads SDK's native ad loader: loads through StubServer and hands a
// UnifiedNativeAd for the ad unit to the listener, or the error code to the ad listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
    private final AdListener adListener;

    AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.unifiedListener = unifiedListener;
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        StubServer.load(adUnitId, new StubServer.Result() {
            @Override
            public void onLoaded() {
                if (unifiedListener != null) {
                    unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId));
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped in this stub, so an orientation set here never reaches the load,
         * unlike the SDK, which applies them to the native ads it requests.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, unifiedListener, adListener);
        }
    }
}
