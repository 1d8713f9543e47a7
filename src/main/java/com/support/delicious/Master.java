/*
 * Shows cross-promotion icon, banner and video ads that are built from cached JSON and AdConfig
 * items, and forwards availability checks and close requests to IconAds, BannerAds and VideoAds.
 * The icon and banner paths follow one pattern. Each looks up the current Activity, takes its
 * decor root as a FrameLayout, removes any earlier view with the same tag, builds a new view from
 * the cached JSON, places it at the given pixel offset and sends a show event. The video path only
 * picks a random item and hands it to VideoActivity.
 */
package com.support.delicious;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.view.GifView;
import com.support.google.AdConfig;
import com.support.google.ads.DeliciousAdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class Master implements DeliciousAdProvider {
    private IconAds iconAds = new IconAds();
    private BannerAds bannerAds = new BannerAds();
    private VideoAds videoAds = new VideoAds();

    @Override
    public boolean hasDeliciousIconAd() {
        return IconAds.hasAd();
    }

    @Override
    public void showDeliciousIconAd(final int x, final int y, int width, int height, String cacheName) {
        // With no Activity there is nowhere to attach a view, so the call does nothing.
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        // only one icon ad on screen at a time
        View oldView = rootView.findViewWithTag("gifticon");
        if (oldView != null) {
            rootView.removeView(oldView);
        }
        GifView iconView;
        try {
            // The cached text must be a JSON object holding an "icon" object. A parse failure or a
            // missing key throws JSONException, and the method returns before adding anything, so
            // the screen is left with no icon because the old one was already removed.
            String json = SdkCache.cache().readText(cacheName, true, false);
            iconView = IconAds.createIconView(activity, new JSONObject(json).getJSONObject("icon"), width, true);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AdConfig adConfig = AdConfig.getInstance();
        // Picks an index in [0, count): with 3 items, Math.random() in [0,1) times 3 truncates to
        // 0, 1 or 2.
        final AdConfig.AdData item = adConfig.getItem(4, (int) (Math.random() * AdConfig.getInstance().getItemCount(4)));
        try {
            // A missing or unreadable GIF is only logged; the view is still added and played
            // below.
            iconView.setGifInputStream(SdkCache.cache().openCache("gifticon" + item.iconName, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A click sends an event and opens the store listing for the package of the item chosen
        // above, which the listener captures as a final.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SdkEnv.sendEvent(2, "delicious", "default", 6);
                SdkEnv.openPlayStore(item.packageName, "gifticon");
            }
        });
        // The view gets exactly width by height pixels, offset x from the left and y from the top
        // of the root frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        // This tag is what the next call's findViewWithTag looks for to replace this view.
        iconView.setTag("gifticon");
        rootView.addView(iconView, params);
        SdkEnv.sendEvent(1, "delicious", "default", 6);
        // Playback starts only after the view has been attached to the root.
        iconView.play();
    }

    @Override
    public void closeDeliciousIconAd() {
        IconAds.close();
    }

    @Override
    public boolean hasDeliciousBannerAd() {
        return BannerAds.hasAd();
    }

    @Override
    public void showDeliciousBannerAd(final int x, final int y, int width, int height, String cacheName) {
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        // only one banner ad on screen at a time
        View oldView = rootView.findViewWithTag("giftbanner");
        if (oldView != null) {
            rootView.removeView(oldView);
        }
        View bannerView;
        try {
            String json = SdkCache.cache().readText(cacheName, true, false);
            // Unlike the icon path, any Exception aborts here, not just JSONException. The click
            // listener passed in only sends an event.
            bannerView = BannerAds.createBannerView(activity, new JSONObject(json).getJSONObject("banner"), height,
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            SdkEnv.sendEvent(2, "delicious", "default", 3);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        bannerView.setTag("giftbanner");
        rootView.addView(bannerView, params);
        SdkEnv.sendEvent(1, "delicious", "default", 3);
    }

    @Override
    public void closeDeliciousBannerAd() {
        BannerAds.close();
    }

    @Override
    public boolean hasDeliciousVideoAd() {
        return VideoAds.hasAd();
    }

    @Override
    public boolean hasDeliciousAd() {
        // True only when a banner and a video ad are both available.
        return BannerAds.hasAd() && VideoAds.hasAd();
    }

    @Override
    public void showDeliciousVideoAd(String cacheName) {
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            return;
        }
        // Uses the same random-index choice as the icon path, over the group queried with 5. The
        // chosen item's videoId and the cache name go to VideoActivity.start.
        AdConfig.AdData item = AdConfig.getInstance()
                .getItem(5, (int) (Math.random() * AdConfig.getInstance().getItemCount(5)));
        VideoActivity.start(activity, "default", item.videoId, cacheName, "delicious-video");
    }
}
