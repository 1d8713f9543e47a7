/*
 * Exercises com.support.facebook.Video in two ways: the SDK shows the configured "fb_video" reward
 * ad and the test records each callback in order, and a Video built on its own is loaded,
 * destroyed and loaded again. Both tests start the SDK on a Robolectric Activity and idle the main
 * looper, which is where load and show callbacks arrive.
 */
package com.support.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.support.google.AdConfig;
import com.support.google.SdkManager;
import com.support.google.ads.Ad2;
import com.support.google.ads.AdMaster;
import com.support.google.ads.RewardAdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void facebookRewardVideoShowsRewardsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        AdMaster.getInstance().initAds(activity, true);
        // Idling after initAds lets the queued loads finish, so fb_video must already hold an ad
        // before the show.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RewardAdStore.get("fb_video").hasValidAd());
        final List<String> events = new ArrayList<>();
        AdMaster.getInstance().showVideoAd("fb_video", new Ad2.AdInteractionListener() {
            @Override
            public void onAdReward(boolean success) {
                events.add("reward");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onAdClosed() {
                events.add("close");
            }

            @Override
            public void onAdShowFails() {
                events.add("fails");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The order is the contract: show, then reward, then close, with no click and no fails
        // callback.
        assertEquals("[show, reward, close]", events.toString());
    }

    @Test
    public void aVideoDestroyedWhileLoadingLoadsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.init(activity, null);
        Video video = new Video();
        // Built outside any group from the first fb_video item, so only this test's listener
        // records events.
        video.init(activity, AdConfig.getInstance().rewardConfigs.get("fb_video").items.get(0));
        final List<String> events = new ArrayList<>();
        Ad2.AdListener2 listener = new Ad2.AdListener2() {
            @Override
            public void onAdLoadSuccess(Ad2 ad) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFails(Ad2 ad) {
                events.add("failed");
            }
        };
        video.load(listener, false);
        video.destroy();
        // All three calls are queued before the looper runs. Exactly one report, a success, is
        // expected, and afterwards the Video must hold a valid ad.
        video.load(listener, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
        assertTrue(video.hasValidAd());
    }
}
