/*
 * Serves a native ad from an AdConfig.AdData entry the app already holds, with no network load.
 * load reports success at once; the bind methods fill the caller's views from adData fields and
 * from images addressed through SdkCache. registerView counts a show and wires a click handler
 * that calls SdkEnv.openPlayStore and counts a click, both through TrackerHub, and release removes
 * those handlers. Several bind methods and setConsent are empty, and getAdLayout gives no layout.
 */
package com.support.our;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdConfig;
import com.support.google.ads.AdChoicesView;
import com.support.google.ads.NativeAdData;
import com.support.google.tracking.TrackerHub;

import java.lang.ref.WeakReference;

public final class NativeAd implements NativeAdData {

    /**
     * Holds the registered view without keeping it reachable, so release has to check that it is
     * still there.
     */
    WeakReference<View> adView;

    String placementId;
    AdConfig.AdData adData;

    public NativeAd(String placementId, AdConfig.AdData adData) {
        this.placementId = placementId;
        this.adData = adData;
    }

    @Override
    public NativeAdData load(NativeAdData.NativeAdLoadListener loadListener) {
        // Reports success synchronously, before load returns.
        loadListener.onAdLoadResult(this, 0);
        // Returns the same instance and passes 0 as the result code, so the listener sees this
        // object as the loaded ad.
        return this;
    }

    @Override
    public String getName() {
        // Field values are appended as they are, with no escaping, so a null title gives
        // "title":"null" and a quote inside a value ends up in the output unchanged.
        return new StringBuffer("{")
                .append("\"icon\":\"").append(adData.icon).append("\",")
                .append("\"title\":\"").append(adData.title).append("\",")
                .append("\"desc\":\"").append(adData.description).append("\",")
                .append("\"action\":\"").append(adData.actionText).append("\",")
                .append("\"image\":\"").append(adData.image).append("\"")
                .append("}").toString();
    }

    @Override
    public void registerView(View view, final NativeAdData.NativeAdListener listener) {
        adView = new WeakReference<>(view);
        // The label joins tag and id as text, so a tag of "x" and an id of 5 give "x5"; every call
        // counts one show, so registering twice counts two.
        TrackerHub.getInstance().trackCountedEvent("native", "show", adData.tag + adData.id, 1);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkEnv.openPlayStore(adData.getStoreId(), "nativeAd");
                TrackerHub.getInstance().trackCountedEvent("native", "click", adData.tag + adData.id, 1);
                if(listener != null) {
                    listener.onNativeAdClicked(NativeAd.this);
                }
            }
        };
        // The same listener goes on the root view and on any view tagged "ad_action", so a tap on
        // either one counts one click.
        view.setOnClickListener(clickListener);
        View actionView = view.findViewWithTag("ad_action");
        if (actionView != null) {
            actionView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void bindDescription(ViewGroup bannerView) {
        ImageView imageView = new ImageView(bannerView.getContext());
        // The cache key is the image name prefixed with "banner"; old children are removed first,
        // so repeated calls leave a single image.
        imageView.setImageURI(Uri.parse(SdkCache.cache().makeUri("banner" + adData.image, false)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerView.removeAllViews();
        bannerView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void bindIcon(ImageView iconView) {
        // Same cache lookup as the banner, with an "icon" prefix on the key.
        iconView.setImageURI(Uri.parse(SdkCache.cache().makeUri("icon" + adData.icon, false)));
    }

    @Override
    public void bindRating(RatingBar rating) {
    }

    @Override
    public void bindTitle(TextView title) {
        title.setText(adData.title);
    }

    @Override
    public void setConsent(AdChoicesView adChoicesView) {
    }

    @Override
    public ViewGroup getAdLayout() {
        // This ad supplies no layout of its own.
        return null;
    }

    @Override
    public void bindMedia(ViewGroup mediaView) {
    }

    @Override
    public void bindBody(TextView body) {
        body.setText(adData.body);
    }

    @Override
    public void release() {
        // Does nothing if registerView was never called or the view has been collected; afterwards
        // adView is null, so a second release also does nothing.
        if (adView != null && adView.get() != null) {
            adView.get().setOnClickListener(null);
            View actionView = adView.get().findViewWithTag("ad_action");
            if (actionView != null) {
                actionView.setOnClickListener(null);
            }
            adView.clear();
            adView = null;
        }
    }

    @Override
    public void bindSocialContext(TextView subtitle) {
        // Shows the body text, the same text bindBody uses.
        subtitle.setText(adData.body);
    }

    @Override
    public void bindAdChoices(TextView adChoicesView) {
    }

    @Override
    public void bindCallToAction(TextView action) {
        action.setText(adData.actionText);
    }
}
