/*
 * Checks the "house" native placement after SdkManager and AdMaster start with initAds given
 * false. Each getNativeAdView call binds the test layout with the house game's title and button
 * text. Clicking the action button starts an activity whose data has the game's package in its id
 * parameter, and it also reports the click to the listener. releaseNativeView then removes the
 * click listener, and the loop repeats all of this three times on the same placement.
 */
package com.support.our;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.support.google.SdkManager;
import com.support.google.ads.AdMaster;
import com.support.google.ads.NativeAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    @Test
    public void houseNativeViewIsBoundAndOpensStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        AdMaster.getInstance().init(activity);
        AdMaster.getInstance().initAds(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The layout is looked up by name from the package's resources; its views are then found
        // by tag.
        int layout = activity.getResources().getIdentifier("native_ad_test", "layout", activity.getPackageName());
        final List<NativeAdData> clicks = new ArrayList<>();
        NativeAdData.NativeAdListener listener = new NativeAdData.NativeAdListener() {
            @Override
            public void onNativeAdClicked(NativeAdData ad) {
                clicks.add(ad);
            }
        };

        // house data never expires: the placement has an ad on every call
        for (int i = 0; i < 3; i++) {
            assertTrue(AdMaster.isNativeAdAvailable("house"));
            View view = AdMaster.getNativeAdView("house", layout, listener);
            assertEquals("Game One", ((TextView) view.findViewWithTag("ad_title")).getText().toString());
            assertEquals("Install", ((TextView) view.findViewWithTag("ad_action")).getText().toString());
            view.findViewWithTag("ad_action").performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // intent from its own click.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.example.gameone", store.getData().getQueryParameter("id"));
            // There is one click per pass, so after pass i the list holds i + 1 entries: 1, then
            // 2, then 3.
            assertEquals(i + 1, clicks.size());
            AdMaster.releaseNativeView("house", view);
            assertFalse(view.findViewWithTag("ad_action").hasOnClickListeners());
        }
    }
}
