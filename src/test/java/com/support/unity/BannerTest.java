/*
 * Checks that the unity_banner placement shows in the same root container tagged "banner" that
 * other banners use. The ad layer is started through SdkManager.init and AdMaster.initAds, without
 * AdMaster.init. It also checks that loading the banner sends no sdk_ad_close event to Firebase.
 */
package com.support.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.support.google.SdkManager;
import com.support.google.ads.AdMaster;
import com.support.google.ads.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void unityBannerIsShownAtTheGivenPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        AdMaster.getInstance().initAds(activity, true);
        shadowOf(Looper.getMainLooper()).idle();

        // nextIndex(4, 0) places the banner, and the idle that follows lets placement finish
        // before readiness is checked.
        BannerAd.getInstance("unity_banner").nextIndex(4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdMaster.isFrameAdReady("unity_banner"));

        View root = activity.getWindow().getDecorView().getRootView();
        ViewGroup container = root.findViewWithTag("banner");
        // Exactly one child, so the unity view is the only thing the container holds.
        assertEquals(1, container.getChildCount());
        View bannerView = container.getChildAt(0);
        // A positive minimum height shows the view was given a size rather than left collapsed.
        assertTrue(bannerView.getMinimumHeight() > 0);
        // getAdView returns the very instance the container shows.
        assertSame(bannerView, AdMaster.getAdView("unity_banner"));
        // A load is no close.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).events) {
            assertNotEquals("sdk_ad_close", event.first);
        }
    }
}
