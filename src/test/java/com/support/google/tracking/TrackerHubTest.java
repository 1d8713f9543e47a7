/*
 * Checks that TrackerHub sends each tracking call to both Firebase Analytics and the list
 * h.logged, and how each call is renamed and reshaped for each. setUp resets the hub's singleton
 * fields by reflection and re-runs SdkManager.init. It then clears both captured lists so every
 * test starts empty. firebase() and facebook() turn captured Bundles into key-sorted strings, so
 * parameter order never affects a comparison. The tests cover the call-to-event mapping, the ad
 * events from a shown and clicked banner, and which calls the trackEvents list keeps out of the
 * Facebook output.
 */
package com.support.google.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;

import com.facebook.appevents.h;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.support.google.SdkManager;
import com.support.google.ads.AdMaster;
import com.support.google.ads.BannerAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TrackerHubTest {

    private Activity activity;
    private FirebaseAnalytics analytics;

    /** Starts the SDK as a game's first start does: the hub holds no tracker yet. */
    public static void firstStart(Activity activity) throws Exception {
        // Setting initialized to false and both tracker fields to null makes the next
        // SdkManager.init build the trackers again. Without this, the singleton would keep
        // trackers from an earlier test.
        for (String name : new String[] {"initialized", "firebaseTracker", "facebookTracker"}) {
            Field field = TrackerHub.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(TrackerHub.getInstance(), name.equals("initialized") ? Boolean.FALSE : null);
        }
        SdkManager.init(activity, null);
    }

    // "level_up", "purchase" and "native" are in the config's trackEvents; "other" is not.
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        firstStart(activity);
        // Setup posts work to the main looper, so the looper is drained before the analytics
        // instance is read.
        shadowOf(Looper.getMainLooper()).idle();
        analytics = FirebaseAnalytics.getInstance(activity);
        // Clearing after init drops whatever start-up itself logged, so only the test's own calls
        // are compared.
        analytics.events.clear();
        h.logged.clear();
    }

    public static String describe(Bundle bundle) {
        // The TreeMap sorts keys, so a Bundle holding b=1 and a=2 prints as {a=2, b=1}. A null
        // Bundle prints as {}.
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (bundle != null) for (String key : bundle.keySet()) sorted.put(key, bundle.get(key));
        return sorted.toString();
    }

    private List<String> firebase() {
        List<String> list = new ArrayList<>();
        for (Pair<String, Bundle> event : analytics.events) list.add(event.first + " " + describe(event.second));
        return list;
    }

    private static List<String> facebook() {
        List<String> list = new ArrayList<>();
        for (Bundle event : h.logged) list.add(describe(event));
        return list;
    }

    @Test
    public void hubFansEachCallOutToFirebaseAndFacebook() {
        TrackerHub hub = TrackerHub.getInstance();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("item", "coins");
        params.put("value", 3);
        hub.trackEvent("level_up");
        hub.trackEventParams("purchase", params);
        hub.trackMetric("coins_100", 0.5f, "USD");
        hub.trackValue("remove_ads", "order-1", "EUR", 2.5f);
        hub.trackFlag("USD", true, 0.5f, "coins_100");
        hub.trackScreen("uid", "player-7");
        hub.trackScreen("utm_medium", "cpc");
        hub.setSampleRate(4f);
        hub.trackError("level_up");
        hub.trackWarning("purchase");
        hub.trackDebug("native");

        // Each call maps to one named Firebase event. For example, trackMetric("coins_100", 0.5f,
        // "USD") becomes ecommerce_purchase with 0.5 under both price and value. setSampleRate(4f)
        // becomes sdk_rate_us with star=4.0.
        assertEquals(Arrays.asList(
                "level_up {}",
                "purchase {item=coins, value=3}",
                "ecommerce_purchase {currency=USD, item_id=coins_100, price=0.5, value=0.5}",
                "sdk_subscribe {currency=EUR, item_id=remove_ads, price=2.5, transaction_id=order-1}",
                "begin_checkout {currency=USD, item_id=coins_100, price=0.5, valid=true}",
                "sdk_rate_us {star=4.0}",
                "unlock_achievement {achievement_id=level_up}",
                "level_up {level=purchase}",
                "tutorial_complete {content=native}"), firebase());
        // The "uid" key of trackScreen sets the user id, while "utm_medium" becomes a user
        // property.
        assertEquals("player-7", analytics.userId);
        assertEquals("cpc", analytics.userProperties.get("utm_medium"));

        // Facebook events use their own names and carry _valueToSum wherever an amount exists. For
        // purchase, the params' value 3 becomes _valueToSum=3.0.
        assertEquals(Arrays.asList(
                "{_eventName=level_up}",
                "{_eventName=purchase, _valueToSum=3.0, item=coins, value=3}",
                "{_eventName=fb_mobile_purchase, _valueToSum=0.5, fb_content_id=coins_100, fb_currency=USD}",
                "{_eventName=Subscribe, _valueToSum=2.5, fb_content_id=remove_ads, fb_currency=EUR, fb_order_id=order-1}",
                "{_eventName=fb_mobile_initiated_checkout, _valueToSum=0.5, fb_content=[], fb_content_id=coins_100,"
                        + " fb_content_type=product, fb_currency=USD, fb_num_items=1, fb_payment_info_available=1}",
                "{_eventName=fb_mobile_rate, _valueToSum=4.0, fb_content=[], fb_content_id=Rate,"
                        + " fb_content_type=product, fb_max_rating_value=5}",
                "{_eventName=fb_mobile_achievement_unlocked, fb_description=level_up}",
                "{_eventName=fb_mobile_level_achieved, fb_level=purchase}",
                "{_eventName=fb_mobile_tutorial_completion, fb_content=[], fb_content_id=native, fb_success=1}"),
                facebook());
    }

    @Test
    public void bannerShowAndClickReachTheTrackersAdEvents() {
        AdMaster.getInstance().init(activity);
        AdMaster.getInstance().initAds(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Banners and videos that load report no close.
        assertFalse(firebase().toString().contains("sdk_ad_close"));
        analytics.events.clear();
        h.logged.clear();
        // nextIndex(4, 1) places the banner; the click goes to the ad view inside the tagged
        // container.
        BannerAd.getInstance("banner").nextIndex(4, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup shown = activity.getWindow().getDecorView().getRootView().findViewWithTag("banner");
        shown.getChildAt(0).performClick();

        // Each kind once (a banner may report its show more than once), and no subscription.
        String params = "ad_pos=banner_bottom, ad_type=banner, fst=null, platform=dfp";
        // A LinkedHashSet removes repeated entries but keeps first-seen order, so extra show
        // reports do not break the comparison.
        assertEquals(Arrays.asList(
                "sdk_ad_show {adType=3, " + params + ", tag=banner_bottom, type=banner}",
                "sdk_ad_click {adType=3, " + params + ", tag=banner_bottom, type=banner}"),
                new ArrayList<>(new LinkedHashSet<>(firebase())));
        assertEquals(Arrays.asList("{_eventName=AdImpression, " + params + "}", "{_eventName=AdClick, " + params + "}"),
                new ArrayList<>(new LinkedHashSet<>(facebook())));
    }

    @Test
    public void needTrackKeepsUnlistedNamesFromFacebookOnly() {
        TrackerHub hub = TrackerHub.getInstance();
        hub.trackEvent("other");
        hub.trackEventParams("other", new LinkedHashMap<>());
        hub.trackError("other");
        hub.trackWarning("other");
        hub.trackDebug("other");
        hub.trackCountedEvent("other", "show", "house1", 1);
        // All six calls still reach Firebase; only the Facebook side drops the unlisted name
        // "other".
        assertEquals(6, analytics.events.size());
        assertEquals("[]", facebook().toString());

        // The counted event is filtered on its category, and goes out as a value of 1.
        hub.trackSimpleEvent("native", "click");
        assertEquals("sdk_subscribe {currency=click, item_id=native, price=1.0, transaction_id=click}",
                firebase().get(6));
        assertEquals(Arrays.asList("{_eventName=Subscribe, _valueToSum=1.0, fb_content_id=native,"
                + " fb_currency=click, fb_order_id=click}"), facebook());

        // Purchases, checkouts and ratings are not filtered.
        hub.trackMetric("other", 1f, "USD");
        hub.trackFlag("USD", false, 1f, "other");
        hub.setSampleRate(1f);
        // Four events in all: the earlier subscribe plus these three, which pass even though
        // "other" is unlisted.
        assertEquals(4, h.logged.size());
    }
}
