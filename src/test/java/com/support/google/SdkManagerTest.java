/*
 * Checks SdkManager startup end to end: how the config asset is parsed into AdConfig, each
 * platform's state in AdConfig.initStatus, the trackers that TrackerHub holds and the RemoteConfig
 * defaults. It also compares starting with an Application against starting with an Activity, and
 * tests the encrypt, decrypt and share helpers. The one invented status key is removed in a
 * finally block.
 */
package com.support.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.support.google.tracking.TrackerHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    /**
     * Reads a private field of the TrackerHub singleton by reflection; the name must match the
     * declared field, or getDeclaredField throws NoSuchFieldException.
     */
    private static Object hubField(String name) throws Exception {
        Field field = TrackerHub.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(TrackerHub.getInstance());
    }

    @Test
    public void initLoadsConfigPlatformsTrackersAndRemoteConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        AdConfig config = AdConfig.getInstance();
        // Every expected value below comes from the config asset, so a change to the asset means a
        // change to these expectations.
        assertEquals("example-app", config.appId);
        assertTrue(config.isEnabled());
        AdConfig.GroupConfig banner = config.bannerConfigs.get("banner");
        assertEquals("banner", banner.placement);
        assertTrue(banner.enabled);
        assertEquals(320, banner.items.get(0).width);
        assertEquals("1234567", config.bannerConfigs.get("unity_banner").items.get(0).params.getString("gameId"));
        assertEquals("/1234/fallback", config.fullConfigs.get("fallback").items.get(0).unitId);
        assertEquals("1234_5678", config.rewardConfigs.get("fb_video").items.get(0).placementId);
        AdConfig.NativeConfig nativeConfig = config.nativeConfigs.get("native");
        assertEquals(2, nativeConfig.maxAds);
        // Native items are parsed as NativeTimeoutConfig, so the cast gives access to the timeout;
        // the house group's item has the same type.
        assertEquals(5000, ((AdConfig.NativeConfig.NativeTimeoutConfig) nativeConfig.items.get(0)).timeoutMs);
        assertTrue(config.nativeConfigs.get("house").items.get(0) instanceof AdConfig.NativeConfig.NativeTimeoutConfig);
        assertArrayEquals(new String[]{"full", "video"}, config.frequency.types);
        assertEquals(60, config.frequency.interval);
        assertEquals("hello", config.remoteConfigOptions.defaults.get("welcome"));
        assertTrue(config.loginConfig.requestFriends);
        assertEquals("coins_100", config.paymentConfig.bills.get("1").sku);
        assertFalse(config.paymentConfig.bills.get("2").inApp);
        assertEquals(2.99f, config.paymentConfig.bills.get("2").price, 0.001f);
        assertEquals(1, config.getItemCount(4));
        assertEquals("v3", config.getItem(5, 0).videoId);
        // Asking past the last item returns null rather than throwing.
        assertNull(config.getItem(5, 1));
        assertTrue(config.needTrack("level_up"));
        assertFalse(config.needTrack("unlisted"));

        for (String platform : new String[]{"dfp", "facebook", "unity", "our"}) {
            // 1 is the state every configured platform reaches after a full start with an
            // Activity.
            assertEquals(platform, Integer.valueOf(1), AdConfig.initStatus.get(platform));
        }
        assertTrue(hubField("firebaseTracker") instanceof com.support.firebase.Tracker);
        assertTrue(hubField("facebookTracker") instanceof com.support.facebook.Tracker);
        assertNotNull(SdkManager.remoteConfig);
        assertEquals("hello", SdkManager.remoteConfig.getString("welcome"));
    }

    @Test
    public void providersWaitForAnActivityAndUnknownOnesAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        SdkManager.initWithContext(app);
        // After a first start, unity is set back to 0 and an unknown name is added, so the second
        // initWithContext shows what it does to each when there is no Activity.
        AdConfig.initStatus.put("unity", 0);
        AdConfig.initStatus.put("nosuch", 0);
        try {
            SdkManager.initWithContext(app);
            assertEquals(Integer.valueOf(0), AdConfig.initStatus.get("unity"));
            // An unknown platform name is marked 2, unity stays at 0 until an Activity arrives,
            // and dfp stays at 1.
            assertEquals(Integer.valueOf(2), AdConfig.initStatus.get("nosuch"));
            assertEquals(Integer.valueOf(1), AdConfig.initStatus.get("dfp"));

            SdkManager.init(Robolectric.buildActivity(Activity.class).setup().get(), null);
            assertEquals(Integer.valueOf(1), AdConfig.initStatus.get("unity"));
        } finally {
            // Keeps the invented key out of initStatus for the tests that follow.
            AdConfig.initStatus.remove("nosuch");
        }
    }

    @Test
    public void encryptDecryptRoundTripAndShareOpensTheChooser() throws Exception {
        // Started without an Activity, the key is read from the manifest all the same.
        Field key = SdkManager.class.getDeclaredField("aesKey");
        key.setAccessible(true);
        // With the static key cleared, the round trip below works only if initWithContext loads
        // the key again.
        key.set(null, null);
        SdkManager.initWithContext(RuntimeEnvironment.getApplication());
        assertEquals("coins", SdkManager.decrypt(SdkManager.encrypt("coins")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);

        // The cipher text must contain no "+" or "/"; the plain text does contain them, to show
        // decrypt gives them back intact.
        String text = "{\"status\":1,\"user\":\"a+b/c\"}";
        String secret = SdkManager.encrypt(text);
        assertNotNull(secret);
        assertNotEquals(text, secret);
        assertFalse(secret.contains("+") || secret.contains("/"));
        assertEquals(text, SdkManager.decrypt(secret));
        // decrypt returns null, not an exception, both for text that is not a cipher text and for
        // a cipher text under a different key.
        assertNull(SdkManager.decrypt("not-a-cipher-text"));
        assertNull(SdkManager.decrypt(secret, "another-key-of-thirty-two-bytes!"));

        // share starts its chooser from the Activity of the last init; Robolectric records the
        // started intent instead of showing it.
        SdkManager.share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AdConfig.getInstance().shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
