/*
 * Checks rules that ad groups share. One-by-one loading stops at the first unit that fills, while
 * loadAll mode loads every unit. A group reports only once per load, and loaded ads go stale at
 * 1800 seconds. A native load that times out reports failure but keeps an ad that arrives later.
 * group() builds dfp items in which an empty unit id is the one that fails to fill.
 */
package com.support.google.ads;

import static com.support.google.ads.AdMasterTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.support.google.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdGroupRulesTest {
    /**
     * Items are added in argument order, which is the order one-by-one mode tries them in.
     */
    private static AdConfig.GroupConfig group(boolean loadAll, String... units) {
        AdConfig.GroupConfig cfg = new AdConfig.GroupConfig();
        cfg.loadAll = loadAll;
        for (String unit : units) {
            AdConfig.GroupConfig.AdConfigItem item = new AdConfig.GroupConfig.AdConfigItem();
            item.platform = "dfp";
            item.unitId = unit;
            cfg.items.add(item);
        }
        return cfg;
    }

    private static FullAd full(Activity activity, String name, AdConfig.GroupConfig cfg) {
        FullAd ad = FullAd.getInstance(name);
        ad.setup(activity, cfg, new EmptyConsent());
        return ad;
    }

    @Test
    public void oneByOneStopsAtFirstFillWhileLoadAllLoadsEvery() {
        Activity activity = AdMasterTest.start();
        FullAd one = full(activity, "rule_one", group(false, "", "/1/a", "/1/b"));
        Events events = new Events();
        one.loadAll(events);
        // The second call arrives while the first is still loading, so it gets "busy" at once,
        // before idle runs the load.
        one.loadAll(events);
        idle();
        assertEquals(Arrays.asList("busy", "loaded"), events);
        assertTrue(one.ads.get(1).hasValidAd());
        // Unit "" fails and "/1/a" fills, which ends the chain, so "/1/b" is never loaded.
        assertFalse(one.ads.get(2).hasValidAd());

        FullAd all = full(activity, "rule_all", group(true, "", "/1/a", "/1/b"));
        events.clear();
        all.loadAll(events);
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(all.ads.get(1).hasValidAd() && all.ads.get(2).hasValidAd());

        // Only the last of the failures is reported, in either mode.
        for (boolean loadAll : new boolean[]{false, true}) {
            events.clear();
            full(activity, "rule_none" + loadAll, group(loadAll, "", "")).loadAll(events);
            idle();
            assertEquals(Arrays.asList("failed"), events);
        }
    }

    @Test
    public void loadedAdsExpireAfterHalfAnHour() throws Exception {
        AdMasterTest.start();
        BaseAd full = (BaseAd) FullAd.get("full").ads.get(0);
        // This loadTime is in seconds: at 1798 seconds old the ad is still valid, and 2 more make
        // 1800, half an hour, when it expires.
        full.loadTime -= 1798;
        assertTrue(full.hasValidAd());
        full.loadTime -= 2;
        assertFalse(full.hasValidAd());

        AbstractNativeAd source = (AbstractNativeAd) NativeAd.find("native").ads.get(0);
        Field queue = AbstractNativeAd.class.getDeclaredField("readyAds");
        queue.setAccessible(true);
        for (long age : new long[]{1799, 1}) {
            for (Object data : (Iterable<?>) queue.get(source)) {
                ((ExpirableNativeAd) data).loadTime -= age * 1000;
            }
            assertEquals(age == 1, !source.hasValidAd());
        }
        // Once every queued ad is stale, pollAd returns null instead of handing one out.
        assertNull(source.pollAd());
    }

    @Test
    public void nativeLoadTimesOutButKeepsTheLateAd() {
        Activity activity = AdMasterTest.start();
        for (int timeoutMs : new int[]{0, 5000}) {
            AdConfig.NativeConfig cfg = new AdConfig.NativeConfig();
            AdConfig.NativeConfig.NativeTimeoutConfig item = new AdConfig.NativeConfig.NativeTimeoutConfig();
            item.platform = "dfp";
            item.unitId = "/1/native";
            item.timeoutMs = timeoutMs;
            cfg.items.add(item);
            NativeAd group = NativeAd.getOrCreate("rule_timeout" + timeoutMs);
            group.setup(activity, cfg, new EmptyConsent());
            Events events = new Events();
            group.loadAll(events);
            idle();
            // Ten seconds of looper time pass the 5000 ms timeout, so the delayed work runs
            // whichever timeout is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // With timeoutMs 0 the timeout fires first and "failed" is reported; with 5000 the
            // load wins. In both cases checkAndLoad is true, showing the late ad was kept.
            assertEquals(Collections.singletonList(timeoutMs == 0 ? "failed" : "loaded"), events);
            assertTrue(group.checkAndLoad());
        }

        // A failure after the timeout is not reported a second time.
        AdConfig.NativeConfig cfg = new AdConfig.NativeConfig();
        AdConfig.NativeConfig.NativeTimeoutConfig item = new AdConfig.NativeConfig.NativeTimeoutConfig();
        item.platform = "dfp";
        item.unitId = "";
        item.timeoutMs = 0;
        cfg.items.add(item);
        NativeAd group = NativeAd.getOrCreate("rule_late_failure");
        group.setup(activity, cfg, new EmptyConsent());
        Events events = new Events();
        group.loadAll(events);
        // Here only idleFor runs the queued work, and in one advance it covers both the timeout
        // and the failing load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Collections.singletonList("failed"), events);
    }
}
