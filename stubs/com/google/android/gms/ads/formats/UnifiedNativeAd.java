// Stand-in for the Google Mobile Ads SDK's unified native ad: the assets served for an ad unit
// (headline, body, call to action, a solid icon); it has no rating or advertiser.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private boolean destroyed;

    public UnifiedNativeAd(String adUnitId) {
        headline = adUnitId;
        body = "Native ad for " + adUnitId;
        callToAction = "Open";
        icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.BLUE);
            }
        };
    }

    public String getHeadline() {
        return destroyed ? null : headline;
    }

    public String getBody() {
        return destroyed ? null : body;
    }

    public String getCallToAction() {
        return destroyed ? null : callToAction;
    }

    public Image getIcon() {
        return destroyed ? null : icon;
    }

    /**
     * Always null here, so rating and advertiser views are never filled; the SDK gives them when
     * the served ad has them.
     */
    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
