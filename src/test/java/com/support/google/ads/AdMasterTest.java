/*
 * Drives the ad layer end to end under Robolectric and compares the exact order of the callbacks
 * each ad reports. start() builds an activity, initializes SdkManager and then AdMaster, and
 * drains the main looper so queued loads finish before any readiness check. Each test covers one
 * ad kind: banners placed on the window's root view, full-screen and video ads with their fallback
 * group, the home-key frequency gate, and native ads bound into a layout or rendered as express
 * views. Callbacks are captured in an Events list.
 */
package com.support.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.support.google.SdkManager;
import com.support.google.ads.view.NativeAdViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdMasterTest {
    /**
     * Shared setup for every test. AdMaster.init and initAds run only after SdkManager.init has
     * the activity, and the final idle runs the work they posted to the main thread.
     */
    static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        AdMaster.getInstance().init(activity);
        AdMaster.getInstance().initAds(activity, true);
        idle();
        return activity;
    }

    /**
     * Runs every task queued on the main looper. Tests call it after each step that posts work,
     * because ad callbacks and view attachment only take effect once the queue is drained.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerGoesOnRootAndHides() {
        Activity activity = start();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        assertTrue(AdMaster.isFrameAdReady("banner"));
        // The test brings the banner up with nextIndex(4, 1) followed by idle. After that, the
        // container tagged "banner" on the root holds the ad view as its first child.
        BannerAd.getInstance("banner").nextIndex(4, 1);
        idle();
        ViewGroup shown = root.findViewWithTag("banner");
        assertTrue(shown.getChildAt(0) instanceof PublisherAdView);
        // hide() removes the tagged container from the root, yet getAdView still returns the
        // PublisherAdView, so hiding does not drop the loaded banner.
        BannerAd.getInstance("banner").hide();
        assertNull(root.findViewWithTag("banner"));
        assertTrue(AdMaster.getAdView("banner") instanceof PublisherAdView);
    }

    @Test
    public void fullAdShowsAndFallsBack() {
        start();
        assertTrue(AdMaster.isFullAdReady("full"));
        Events events = new Events();
        // A loaded unit reports exactly show and then close, with nothing in between.
        AdMaster.getInstance().showFullAd("full", events);
        idle();
        assertEquals(Arrays.asList("show", "close"), events);

        // An empty unit never loads; the fallback group shows instead (after the group's own fails).
        assertFalse(AdMaster.isFullAdReady("full_empty"));
        assertTrue(AdMaster.isFullAdReady("no_such_group"));
        events.clear();
        AdMaster.getInstance().showFullAd("full_empty", events);
        idle();
        // The empty unit reports "fails" first; the fallback's show and close then arrive on the
        // same listener.
        assertEquals(Arrays.asList("fails", "show", "close"), events);
        // A key with no group of its own shows the fallback, as isFullAdReady counts it.
        events.clear();
        AdMaster.getInstance().showFullAd("no_such_group", events);
        idle();
        assertEquals(Arrays.asList("show", "close"), events);
    }

    @Test
    public void videoRewardsAndFallsBack() {
        start();
        assertTrue(AdMaster.getInstance().isVideoAdReady("video"));
        Events events = new Events();
        AdMaster.getInstance().showVideoAd("video", events);
        idle();
        assertEquals(Arrays.asList("show", "reward", "close"), events);

        // Unlike the empty full-screen unit, the empty video unit counts as ready. Showing it
        // still reports fails before the fallback's show, reward and close.
        assertTrue(AdMaster.getInstance().isVideoAdReady("video_empty"));
        events.clear();
        AdMaster.getInstance().showVideoAd("video_empty", events);
        idle();
        assertEquals(Arrays.asList("fails", "show", "reward", "close"), events);
    }

    @Test
    public void homeAdFollowsFrequency() {
        Activity activity = start();
        // Storing 0 as AD_HOME_TIME makes the last home ad look long past, so one home-key press
        // is enough to pass the frequency check.
        SdkCache.cache().saveObject("AD_HOME_TIME", 0);
        AdMaster.registerHomeKeyListener(activity);
        assertFalse(AdMaster.getInstance().isAdReadyToShow());
        // The registered listener reacts to this system broadcast with reason "homekey"; idle lets
        // the receiver run before the assertion.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(AdMaster.getInstance().isAdReadyToShow());

        Events events = new Events();
        // Assigning the package-visible loadingCallback directly lets the test observe
        // closeLoading without a full ad show.
        AdMaster.getInstance().loadingCallback = events;
        // Running the close task counts as a home ad shown now, which is why readiness turns false
        // right after it.
        new AdMasterLoadingClose(AdMaster.getInstance()).run();
        idle();
        assertEquals(Arrays.asList("closeLoading"), events);
        // Shown just now, so the next one waits for the interval.
        assertFalse(AdMaster.getInstance().isAdReadyToShow());
        // Unregistering keeps the receiver from outliving this test's activity.
        AdMaster.unregisterHomeKeyListener(activity);
    }

    @Test
    public void nativeCallsBindUnifiedAndExpressAds() throws Exception {
        Activity activity = start();
        // The test layout is looked up by name; the views inside it are found by tag, not by id.
        int layout = activity.getResources().getIdentifier("native_ad_test", "layout", activity.getPackageName());
        Events clicks = new Events();
        assertTrue(AdMaster.isNativeAdAvailable("native"));

        // With 2 passed, the first child of the returned group holds two ad views.
        ViewGroup grid = (ViewGroup) AdMaster.getNativeAdViewWithStyle("native", layout, 2, 720, clicks, new NativeAdViewFactory.NativeAdViewOptions());
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        idle();
        View view = AdMaster.getNativeAdView("native", layout, clicks);
        TextView title = view.findViewWithTag("ad_title");
        assertEquals("/1234/native", title.getText().toString());
        ((TextView) view.findViewWithTag("ad_action")).performClick();
        assertEquals(Arrays.asList("nativeClick /1234/native"), clicks);
        // Releasing clears the bound title text and removes the click listener, so the view keeps
        // nothing from the released ad.
        AdMaster.releaseNativeView("native", view);
        assertEquals("", title.getText().toString());
        assertFalse(((View) view.findViewWithTag("ad_action")).hasOnClickListeners());
        idle();

        assertEquals("/1234/native", AdMaster.getNativeAdConfig("native").getName());
        idle();
        View inner = LayoutInflater.from(activity).inflate(layout, null);
        // bindNativeView fills the given view in place and returns that same instance.
        assertSame(inner, AdMaster.bindNativeView("native", inner));
        assertEquals("Open", ((TextView) inner.findViewWithTag("ad_action")).getText().toString());

        final View[] loaded = new View[2];
        NativeAdData.NativeAdListener2 result = new NativeAdData.NativeAdListener2() {
            @Override
            public void onNativeAdLoadSuccess(View v) {
                // The first callback fills slot 0 and the second fills slot 1. This lets the
                // asserts tell the loadNativeAd result apart from the showNativeAd one.
                loaded[loaded[0] == null ? 0 : 1] = v;
            }

            @Override
            public void onNativeAdLoadFails() {
            }
        };
        AdMaster.loadNativeAd("native", layout, result, clicks);
        View target = LayoutInflater.from(activity).inflate(layout, null);
        AdMaster.showNativeAd("native", target, result, clicks);
        idle();
        assertEquals("/1234/native", ((TextView) loaded[0].findViewWithTag("ad_title")).getText().toString());
        // showNativeAd binds into the caller's target and reports that same view as loaded.
        assertSame(target, loaded[1]);

        // Express ads render themselves: the same calls hand back their own view.
        AbstractNativeAd source = (AbstractNativeAd) NativeAd.find("native").ads.get(0);
        // The private unified flag is cleared by reflection, then every cached ad is drained with
        // pollAd. Together these force the next request down the express path.
        Field unified = source.getClass().getDeclaredField("unified");
        unified.setAccessible(true);
        unified.setBoolean(source, false);
        while (source.pollAd() != null) {
        }
        // With the cache emptied, the placement is unavailable until idle lets a new load
        // complete.
        assertFalse(AdMaster.isNativeAdAvailable("native"));
        idle();
        View express = AdMaster.getNativeAdView("native", layout, clicks);
        assertTrue(express instanceof NativeExpressAdView);
        ViewGroup parent = new FrameLayout(activity);
        parent.addView(express);
        AdMaster.releaseNativeView("native", express);
        // Releasing an express view detaches it from whatever parent it was added to.
        assertNull(express.getParent());
    }
}
