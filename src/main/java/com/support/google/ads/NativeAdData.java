/*
 * Life cycle of one native ad: load reports through NativeAdLoadListener. Then either getAdLayout
 * supplies a ready view, or NativeAdViewHelper calls the bind methods on the app's tagged views
 * and registerView attaches the click listener. release ends the ad.
 */
package com.support.google.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * One loaded native ad, bound into the parts of a view.
 */
public interface NativeAdData {
    NativeAdData load(NativeAdLoadListener listener);

    /**
     * A non-null view means the ad renders itself, and NativeAdViewFactory places that view as it
     * is; null makes the factory inflate the app's layout and bind the ad into it.
     */
    ViewGroup getAdLayout();

    String getName();

    void registerView(View root, NativeAdListener listener);

    void bindTitle(TextView titleView);

    void bindBody(TextView bodyView);

    void bindIcon(ImageView iconView);

    void bindRating(RatingBar ratingBar);

    void bindMedia(ViewGroup mediaView);

    void bindAdChoices(TextView adChoicesView);

    void bindSocialContext(TextView socialContextView);

    void bindCallToAction(TextView ctaView);

    void bindDescription(ViewGroup desc);

    void setConsent(AdChoicesView consent);

    void release();

    interface NativeAdListener {
        void onNativeAdClicked(NativeAdData ad);
    }

    interface NativeAdListener2 {
        void onNativeAdLoadSuccess(View view);

        void onNativeAdLoadFails();
    }

    interface NativeAdLoadListener {
        /**
         * result is 0 when loaded and 2 when failed.
         */
        void onAdLoadResult(NativeAdData ad, int result);
    }
}
