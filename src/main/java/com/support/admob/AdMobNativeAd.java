/*
 * Wraps an already loaded unified native ad so the app's native-ad code can fill its own views.
 * Each bind method copies one asset into the given view and hides that view when the asset is
 * absent. registerView makes the tagged parts of the app's layout clickable, logging each click
 * before passing it to the listener. load reports success at once, the media slot gets a fresh
 * MediaView, and release destroys the wrapped ad.
 */
package com.support.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.support.google.ads.AdChoicesView;
import com.support.google.ads.AdLogger;
import com.support.google.ads.NativeAdData;
import com.support.google.ads.view.NativeAdViewHelper;

/**
 * The NativeAdData over a loaded unified ad: its assets go into the app's views, and a missing
 * asset hides its view.
 */
public final class AdMobNativeAd implements NativeAdData {
    private final String placement;
    private final Context context;
    private final UnifiedNativeAd ad;

    public AdMobNativeAd(String placement, Context context, UnifiedNativeAd ad) {
        this.placement = placement;
        this.context = context;
        this.ad = ad;
    }

    /**
     * Already loaded when made, so the result is given at once.
     */
    @Override
    public NativeAdData load(NativeAdLoadListener listener) {
        // Passes this object with result 0; the listener runs synchronously, before load returns.
        listener.onAdLoadResult(this, 0);
        return this;
    }

    /**
     * A unified ad is drawn into the app's layout and has no layout of its own.
     */
    @Override
    public ViewGroup getAdLayout() {
        return null;
    }

    @Override
    public String getName() {
        return ad.getHeadline();
    }

    /**
     * Every tagged part of the root reports a click of this ad.
     */
    @Override
    public void registerView(View root, final NativeAdListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is logged under this placement with network label dfp before the
                // listener runs; with a null listener only the log happens.
                AdLogger.log("native", placement, "dfp", "click", "success");
                if (listener != null) {
                    listener.onNativeAdClicked(AdMobNativeAd.this);
                }
            }
        };
        // Only views found under the helper's tags get the listener; a tag with no matching view
        // is skipped.
        for (String tag : NativeAdViewHelper.getTags()) {
            View part = root.findViewWithTag(tag);
            if (part != null) {
                part.setOnClickListener(click);
            }
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // A null asset sets GONE, so the view takes no space; an empty string still shows the
        // view.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindTitle(TextView titleView) {
        setText(titleView, ad.getHeadline());
    }

    @Override
    public void bindBody(TextView bodyView) {
        setText(bodyView, ad.getBody());
    }

    @Override
    public void bindIcon(ImageView iconView) {
        UnifiedNativeAd.Image icon = ad.getIcon();
        iconView.setImageDrawable(icon == null ? null : icon.getDrawable());
        // Drawable and visibility are both reset, so a view reused for an ad without an icon loses
        // the previous icon.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindRating(RatingBar ratingBar) {
        Double rating = ad.getStarRating();
        // setRating is skipped on null, so a hidden bar keeps its old value.
        if (rating != null) {
            ratingBar.setRating(rating.floatValue());
        }
        ratingBar.setVisibility(rating == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindMedia(ViewGroup mediaView) {
        // Clears the container first so binding again does not stack several MediaViews.
        mediaView.removeAllViews();
        mediaView.addView(new MediaView(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The network draws its own AdChoices mark, so the app's one is hidden.
     */
    @Override
    public void bindAdChoices(TextView adChoicesView) {
        adChoicesView.setVisibility(View.GONE);
    }

    @Override
    public void bindSocialContext(TextView socialContextView) {
        setText(socialContextView, ad.getAdvertiser());
    }

    @Override
    public void bindCallToAction(TextView ctaView) {
        setText(ctaView, ad.getCallToAction());
    }

    /**
     * A unified ad has no description part.
     */
    @Override
    public void bindDescription(ViewGroup desc) {
    }

    /**
     * Consent went with the request that loaded this ad.
     */
    @Override
    public void setConsent(AdChoicesView consent) {
    }

    @Override
    public void release() {
        ad.destroy();
    }
}
