/*
 * Runs the example game under Robolectric and prints, rather than asserts, what the SDK did: each
 * platform's start state, whether the "banner" group is ready, whether a banner view reached the
 * window, and the server extras collected.
 */
package com.support.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.support.google.AdConfig;
import com.support.google.ads.AdMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric and prints what the SDK did for it:
 * mvn -B -q test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Work that the SDK posts to the main looper during startup runs only when the looper is
        // idled, so the printed states show finished startup.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("platforms: " + AdConfig.initStatus);
        System.out.println("banner ready: " + AdMaster.isFrameAdReady("banner"));
        activity.showBanner();
        // The lookup searches the whole window; null means no view carries the "banner" tag.
        View banner = activity.getWindow().getDecorView().getRootView().findViewWithTag("banner");
        System.out.println("banner on screen: " + (banner != null && ((ViewGroup) banner).getChildCount() > 0));
        System.out.print(activity.out);
    }
}
