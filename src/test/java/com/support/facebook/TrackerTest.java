/*
 * Checks how com.support.facebook.Tracker turns a deferred install link into an fb_referrer event.
 * Each test sets a_2.pending, starts a tracker and idles the main looper so posted work finishes.
 * It then reads the fb_referrer bundles sent to FirebaseAnalytics, the bundles in h.logged, the
 * user properties and the referrer text saved in SdkCache under KEY.
 */
package com.support.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.android.common.SdkCache;
import com.facebook.applinks.a_2;
import com.facebook.appevents.h;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.support.google.SdkManager;
import com.support.google.tracking.TrackerHub;
import com.support.google.tracking.TrackerHubTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * The referrer counts as handled while this key is in the cache; saveObject(KEY, null) removes
     * that mark so a new Tracker sends again, as referrerParsingRules does between cases.
     */
    private static final String KEY = "com.facebook.vending.INSTALL_REFERRER";

    private Activity activity;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        analytics = FirebaseAnalytics.getInstance(activity);
        analytics.events.clear();
        analytics.userProperties.clear();
        // These recorders keep growing across calls, so they are emptied after SdkManager.init and
        // the assertions see only what the test body caused.
        h.logged.clear();
    }

    @After
    public void tearDown() {
        // Clears the link so one test's link is not seen by the next test's startup.
        a_2.pending = null;
    }

    // The fb_referrer bundles that reached firebase, as sorted maps.
    private List<String> referrers() {
        List<String> list = new ArrayList<>();
        for (Pair<String, Bundle> event : analytics.events) {
            if (!event.first.equals("fb_referrer")) continue;
            // A TreeMap sorts the keys, so toString gives a fixed order that the string assertions
            // can match whatever order the Bundle keeps.
            TreeMap<String, Object> sorted = new TreeMap<>();
            for (String key : event.second.keySet()) sorted.put(key, event.second.get(key));
            list.add(sorted.toString());
        }
        return list;
    }

    @Test
    public void deferredLinkAtFirstStartBecomesFbReferrerAndUtmScreens() throws Exception {
        // %3D is "=" and %26 is "&", so the referrer decodes to
        // utm_source=ads&utm_medium=cpc&utm_campaign=spring&gclid=x; gclid is not a utm key and
        // appears only in the saved text.
        a_2.pending = Uri.parse("game://install?id=1&referrer="
                + "utm_source%3Dads%26utm_medium%3Dcpc%26utm_campaign%3Dspring%26gclid%3Dx");
        TrackerHubTest.firstStart(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Asked twice at a first start, but one install reports its referrer once.
        assertEquals("[{utm_campaign=spring, utm_medium=cpc, utm_source=ads}]", referrers().toString());
        int logged = 0;
        for (Bundle bundle : h.logged) if ("fb_referrer".equals(bundle.get("_eventName"))) logged++;
        assertEquals(1, logged);
        assertEquals("{utm_campaign=spring, utm_medium=cpc, utm_source=ads}",
                new TreeMap<>(analytics.userProperties).toString());
        // fb_referrer is in trackEvents, so facebook logs it too.
        assertEquals("{_eventName=fb_referrer, _valueToSum=0.0, utm_campaign=spring, utm_medium=cpc, utm_source=ads}",
                TrackerHubTest.describe(h.logged.get(0)));
        // The saved text is the decoded query after the first "&", with the "referrer=" prefix and
        // gclid kept.
        assertEquals("referrer=utm_source=ads&utm_medium=cpc&utm_campaign=spring&gclid=x",
                SdkCache.cache().getText(KEY));

        // Handled: a later start sends nothing.
        int sent = referrers().size();
        // A later start through TrackerHub finds KEY already cached, so it reports nothing.
        TrackerHub.getInstance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, referrers().size());
    }

    @Test
    public void referrerParsingRules() {
        Tracker tracker = new Tracker();
        // No link yet: nothing is sent or saved, and a later start tries again.
        tracker.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(referrers().isEmpty());
        // KEY stays unset after a start with no link, which is what lets the next init on the same
        // tracker try again.
        assertFalse(SdkCache.cache().hasObject(KEY));

        // The first of a repeated key wins; empty values and other keys are left out.
        a_2.pending = Uri.parse("game://install?id=1&referrer="
                + "utm_source%3Da%26utm_source%3Db%26utm_term%3D%26utm_content%3Dc%26x%3Dy");
        tracker.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The link decodes to utm_source=a&utm_source=b&utm_term=&utm_content=c&x=y: a beats b,
        // the empty utm_term and the non-utm x are dropped, and two keys remain.
        assertEquals("[{utm_content=c, utm_source=a}]", referrers().toString());

        // A referrer of one pair is parsed too.
        SdkCache.cache().saveObject(KEY, null);
        a_2.pending = Uri.parse("game://install?id=1&referrer=utm_source%3Dsolo");
        new Tracker().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because analytics.events still holds the earlier case's bundle and each case
        // adds one.
        assertEquals("{utm_source=solo}", referrers().get(1));
        // Without "referrer=", all that follows the first "&" is parsed, however short; with no
        // utm key, fb_referrer is still sent, empty.
        SdkCache.cache().saveObject(KEY, null);
        a_2.pending = Uri.parse("game://install?id=1&utm_term%3Dt%26utm_medium%3Dm");
        new Tracker().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{utm_medium=m, utm_term=t}", referrers().get(2));
        assertEquals("utm_term=t&utm_medium=m", SdkCache.cache().getText(KEY));
        SdkCache.cache().saveObject(KEY, null);
        // After the first "&" there is only "x", which holds no utm pair, so the bundle is sent
        // with no keys.
        a_2.pending = Uri.parse("game://install?id=1&x");
        new Tracker().init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", referrers().get(3));
    }
}
