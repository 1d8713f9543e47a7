/*
 * Binds native ad data into a view tree by tag. createView inflates the app layout inside a new
 * helper; fillView stores the data on the root and hands each tagged part to the matching bind
 * method; registerView then attaches clicks. releaseView walks the same tags to empty the parts
 * and releases the data that fillView stored, so a layout can later be bound to other data.
 */
package com.support.google.ads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.support.google.ads.NativeAdData;

/**
 * Holds the app's native ad layout and binds a NativeAdData into its parts, found by tag.
 */
public final class NativeAdViewHelper extends FrameLayout {
    // View tag key of the bound NativeAdData (NativeAd keeps its source under 0x04000000).
    private static final int DATA_KEY = 0x04000001;
    // The first six are the parts that a limited click area makes non-clickable.
    private static final String[] TAGS = {"ad_title", "ad_body", "ad_icon", "ad_media", "ad_rating",
            "ad_social", "ad_action", "ad_choices", "ad_desc"};

    private NativeAdViewHelper(Context context) {
        super(context);
    }

    public static String[] getTags() {
        // Returns a copy, so callers can't change the array that fillView and releaseView iterate.
        return TAGS.clone();
    }

    /**
     * Inflates layoutId into a new helper and binds data into it.
     */
    public static View createView(Context context, int layoutId, NativeAdData data, NativeAdData.NativeAdListener listener) {
        NativeAdViewHelper helper = new NativeAdViewHelper(context);
        // attachToRoot true makes the layout's views children of the helper, so the tag lookups in
        // bind find them and the helper itself is the root given to registerView.
        LayoutInflater.from(context).inflate(layoutId, helper, true);
        helper.bind(data, listener);
        return helper;
    }

    public void bind(NativeAdData data, NativeAdData.NativeAdListener listener) {
        bindView(this, data, listener);
    }

    public void release() {
        releaseView(this);
    }

    public static void bindView(View view, NativeAdData data, NativeAdData.NativeAdListener listener) {
        // The cast needs a ViewGroup, and every part is filled before registerView is called.
        fillView((ViewGroup) view, data);
        data.registerView(view, listener);
    }

    /**
     * Binds each tagged part that has the expected type; the data stays on the view until release.
     */
    public static void fillView(ViewGroup view, NativeAdData data) {
        view.setTag(DATA_KEY, data);
        for (String tag : TAGS) {
            // findViewWithTag also checks the view itself and returns the first match, so at most
            // one view per tag is bound and a layout without a tag just skips that part.
            View part = view.findViewWithTag(tag);
            if (part == null) {
                continue;
            }
            switch (tag) {
                case "ad_title":
                    data.bindTitle((TextView) part);
                    break;
                case "ad_body":
                    data.bindBody((TextView) part);
                    break;
                case "ad_icon":
                    data.bindIcon((ImageView) part);
                    break;
                case "ad_media":
                    data.bindMedia((ViewGroup) part);
                    break;
                case "ad_rating":
                    data.bindRating((RatingBar) part);
                    break;
                case "ad_social":
                    data.bindSocialContext((TextView) part);
                    break;
                case "ad_action":
                    data.bindCallToAction((TextView) part);
                    break;
                case "ad_choices":
                    data.bindAdChoices((TextView) part);
                    break;
                // Only ad_desc reaches this branch, as the one tag not named in the cases above.
                default:
                    data.bindDescription((ViewGroup) part);
                    break;
            }
        }
    }

    /**
     * Empties the tagged parts, drops their click listeners and releases the bound data.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        for (String tag : TAGS) {
            View part = view.findViewWithTag(tag);
            if (part == null) {
                continue;
            }
            // Dropping the listener and the content leaves no reference from the layout to the old
            // ad.
            part.setOnClickListener(null);
            if (part instanceof TextView) {
                ((TextView) part).setText(null);
            } else if (part instanceof ImageView) {
                ((ImageView) part).setImageDrawable(null);
            } else if (part instanceof ViewGroup) {
                ((ViewGroup) part).removeAllViews();
            }
        }
        Object data = view.getTag(DATA_KEY);
        // The tag is cleared before release, so a second releaseView finds nothing and doesn't
        // release the data twice.
        view.setTag(DATA_KEY, null);
        if (data instanceof NativeAdData) {
            ((NativeAdData) data).release();
        }
    }
}
