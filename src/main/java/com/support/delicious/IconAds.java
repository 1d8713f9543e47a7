/*
 * Checks for and removes house icon ads and builds their GifView. removeTagged is shared with
 * BannerAds to take a tagged view out of the current activity's window.
 */
package com.support.delicious;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkEnv;
import com.android.view.GifView;
import com.support.google.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * House icon ads: AdConfig items of type 4, shown as a GIF tagged "gifticon".
 */
public class IconAds {
    public static boolean hasAd() {
        return AdConfig.getInstance().getItemCount(4) > 0;
    }

    public static void close() {
        removeTagged("gifticon");
    }

    static void removeTagged(String tag) {
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            return;
        }
        // Searches the whole window from the root, so the view is found whichever container holds
        // it, and only the first match is removed.
        View view = activity.getWindow().getDecorView().getRootView().findViewWithTag(tag);
        // A view whose parent is not a ViewGroup is left in place.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The icon object may give "background" (a color) and "padding" (a share of the width).
     */
    public static GifView createIconView(Activity activity, JSONObject icon, int width, boolean clickable)
            throws JSONException {
        GifView view = new GifView(activity);
        String background = icon.optString("background", null);
        if (background != null) {
            try {
                view.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                // A bad color is rethrown as JSONException, so callers handle one exception type
                // for every bad icon setting.
                throw new JSONException("bad color " + background);
            }
        }
        // Width 200 with padding 0.1 gives 20 px on every side. Without padding it is 0, and
        // fractions are cut off.
        int padding = (int) (width * icon.optDouble("padding", 0));
        view.setPadding(padding, padding, padding, padding);
        view.setClickable(clickable);
        return view;
    }
}
