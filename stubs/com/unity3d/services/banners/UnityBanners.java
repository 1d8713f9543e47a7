// Stand-in for Unity Ads banners (com.unity3d.services.banners.UnityBanners): a load posts, on the
// main thread, a plain solid-colour view to the banner listener for a non-empty placement id,
// or an error for an empty one.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class UnityBanners {
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onUnityBannerError("empty placement id");
                    return;
                }
                // This placeholder is not an ad, and this stub never sends the show, click, hide
                // or unload callbacks that Unity Ads sends as a banner is used.
                View view = new View(activity);
                view.setBackgroundColor(Color.GRAY);
                view.setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
                listener.onUnityBannerLoaded(placementId, view);
            }
        });
    }
}
