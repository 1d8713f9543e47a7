/*
 * Robolectric tests of the house-ad provider that AdMaster exposes as master. setUp writes two
 * config files, a malformed one, an icon image and a video file into SdkCache. Each test then
 * shows ads and checks three things: the views added, by tag, among the direct children of the
 * decor view's root; the store intents their clicks start; and the activity that plays video.
 */
package com.support.delicious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkCache;
import com.android.view.GifView;
import com.support.google.SdkManager;
import com.support.google.ads.AdMaster;
import com.support.google.ads.DeliciousAdProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MasterTest {
    /**
     * Written to the cache as gifticon2.gif; the icon test expects the icon view to be a GifView.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
    private Activity activity;
    private ViewGroup root;
    private DeliciousAdProvider master;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        AdMaster.getInstance().init(activity);
        master = AdMaster.getInstance().master;
        root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // what the back end leaves in the cache folder
        cache("icon.json", "{\"icon\": {\"background\": \"#000000\", \"padding\": 0.1}}".getBytes());
        cache("banner.json", "{\"banner\": {\"background\": \"#202020\", \"color\": \"#ffffff\"}}".getBytes());
        // Has the expected keys but with the wrong shapes, so both icon and banner must reject it.
        cache("bad.json", "{\"banner\": {}, \"icon\": 3}".getBytes());
        cache("gifticon2.gif", GIF);
        // Only its presence matters: the video test checks that VideoActivity is given this file's
        // URI.
        cache("video_v3", new byte[16]);
    }

    private static void cache(String name, byte[] data) throws IOException {
        // makeUri gives a file URI, and its path is where the provider looks for that name.
        try (FileOutputStream out = new FileOutputStream(new File(Uri.parse(SdkCache.cache().makeUri(name, false)).getPath()))) {
            out.write(data);
        }
    }

    /**
     * Returns the one direct child of root that carries the tag, or null, and fails if two do, so
     * showing an ad again must remove the old view.
     */
    private View tagged(String tag) {
        View found = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (tag.equals(root.getChildAt(i).getTag())) {
                assertNull("one " + tag + " only", found);
                found = root.getChildAt(i);
            }
        }
        return found;
    }

    /**
     * A click must start ACTION_VIEW on a market URI, whose id query parameter names the package
     * the ad opens.
     */
    private String nextStorePackage(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
        return intent.getData().getQueryParameter("id");
    }

    @Test
    public void iconAndBannerGoOnRootReplaceOpenStoreAndClose() {
        assertTrue(master.hasDeliciousIconAd() && master.hasDeliciousBannerAd() && master.hasDeliciousAd());
        master.showDeliciousIconAd(10, 20, 96, 96, "icon.json");
        View icon = tagged("gifticon");
        assertTrue(icon instanceof GifView);
        // A second show replaces the view: tagged finds only one, and it is a new object.
        master.showDeliciousIconAd(10, 20, 96, 96, "icon.json");
        assertNotSame(icon, tagged("gifticon"));
        tagged("gifticon").performClick();
        // The icon and the banner each open a different package.
        assertEquals("com.example.gametwo", nextStorePackage(activity));

        master.showDeliciousBannerAd(0, 0, 320, 50, "banner.json");
        View banner = tagged("giftbanner");
        master.showDeliciousBannerAd(0, 0, 320, 50, "banner.json");
        assertNotSame(banner, tagged("giftbanner"));
        tagged("giftbanner").performClick();
        assertEquals("com.example.gameone", nextStorePackage(activity));

        // Each close removes only its own kind of view.
        master.closeDeliciousIconAd();
        assertNull(tagged("gifticon"));
        master.closeDeliciousBannerAd();
        assertNull(tagged("giftbanner"));
    }

    @Test
    public void badCachedJsonAddsNothing() {
        master.showDeliciousIconAd(0, 0, 96, 96, "icon.json");
        master.showDeliciousBannerAd(0, 0, 320, 50, "banner.json");
        // After a good show, bad.json leaves no view of that kind, and for the icon a missing file
        // does the same.
        master.showDeliciousIconAd(0, 0, 96, 96, "bad.json");
        master.showDeliciousBannerAd(0, 0, 320, 50, "bad.json");
        master.showDeliciousIconAd(0, 0, 96, 96, "missing.json");
        assertNull(tagged("gifticon"));
        assertNull(tagged("giftbanner"));
    }

    @Test
    public void videoStartsActivityThatPlaysTheCachedFile() {
        assertTrue(master.hasDeliciousVideoAd());
        // The name given is not a file name: "video_" must lead to the URI of video_v3.
        master.showDeliciousVideoAd("video_");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        View view = video.findViewById(android.R.id.content);
        // The VideoView is the first child of the content root.
        ShadowVideoView shadow = shadowOf((android.widget.VideoView) ((ViewGroup) view).getChildAt(0));
        assertEquals(SdkCache.cache().makeUri("video_v3", false), shadow.getVideoURIString());
        long now = SystemClock.uptimeMillis();
        ((ViewGroup) view).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("com.example.gamethree", nextStorePackage(activity));
        // End of playback finishes VideoActivity.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }
}
