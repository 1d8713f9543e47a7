/*
 * Wraps a rewarded video ad as a BaseAd. load destroys any previous ad, builds a new one for the
 * configured placement, and reports the outcome to the load listener. show replaces the ad's
 * listener with one that forwards display, click, reward and close to the interaction listener.
 * load, hasValidAd, show and destroy share rewardedAd and the loading flag, and the lifecycle
 * hooks do nothing.
 */
package com.support.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.support.google.AdConfig;
import com.support.google.ads.BaseAd;
import com.support.google.ads.Ad2;

public class Video extends BaseAd {

    /**
     * Replaced on each load that goes ahead, and set back to null by destroy.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * True from loadAd until a load callback or destroy clears it.
     */
    private boolean loading;

    @Override
    public void onResume(Activity activity)
    {
    }

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config)
    {
        super.init(context, config);
        // Registers a fixed device id with AdSettings as a test device each time init runs.
        AdSettings.addTestDevice("0e5193b10f0298bbe08742030fb9e3b1");
    }

    @Override
    public void load(final Ad2.AdListener2 listener, boolean forLoadAll)
    {
        // Skips the request while a load is pending. The flag is cleared by either load callback
        // or by destroy.
        if(!loading)
        {
            // Exceptions and Errors from the old ad's destroy are caught, so a failing destroy
            // does not stop the new request.
            if(rewardedAd != null)
            {
                try {
                    rewardedAd.destroy();
                }
                catch (Exception | Error e)
                {
                    e.printStackTrace();
                }
            }

            rewardedAd = new RewardedVideoAd(context, config.placementId);
            rewardedAd.setAdListener(new RewardedVideoAdListener()
            {
                @Override
                public void onError(Ad ad, AdError error)
                {
                    SdkLog.log("Video#fb error "+error.getErrorCode()+" "+error.getErrorMessage());
                    // The listener is told before loading is cleared, so a load started from
                    // inside this call is skipped because the flag is still true; the same holds
                    // in onAdLoaded.
                    listener.onAdLoadFails(Video.this);
                    loading = false;
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    SdkLog.log("Video#fb success");
                    listener.onAdLoadSuccess(Video.this);
                    loading = false;
                }

                @Override
                public void onAdClicked(Ad ad)
                {

                }

                @Override
                public void onLoggingImpression(Ad ad)
                {

                }

                @Override
                public void onRewardedVideoCompleted()
                {

                }

                @Override
                public void onRewardedVideoClosed()
                {

                }
            });
            rewardedAd.loadAd();
            // Set only after loadAd returns, so if loadAd throws, the flag stays false and the
            // next load tries again.
            loading = true;
        }
    }

    @Override
    public boolean hasValidAd()
    {
        // True only when an ad object exists, has loaded, and has not been invalidated.
        return rewardedAd != null && rewardedAd.isAdLoaded() && !rewardedAd.isAdInvalidated();
    }

    @Override
    public void show(final Ad2.AdInteractionListener listener)
    {
        // Checks only isAdLoaded, while hasValidAd also checks invalidation.
        if(rewardedAd != null && rewardedAd.isAdLoaded())
        {
            // Replacing the listener means the load listener gets no further callbacks from this
            // ad, and onAdLoaded is ignored from here on.
            rewardedAd.setAdListener(new RewardedVideoAdListener()
            {
                @Override
                public void onError(Ad ad, AdError error)
                {
                    listener.onAdShowFails();
                }

                @Override
                public void onAdLoaded(Ad ad)
                {

                }

                @Override
                public void onAdClicked(Ad ad)
                {
                    listener.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                    listener.onAdShow();
                }

                @Override
                public void onRewardedVideoCompleted()
                {
                    // The reward is always reported with false.
                    listener.onAdReward(false);
                }

                @Override
                public void onRewardedVideoClosed()
                {
                    listener.onAdClosed();
                }
            });
            try {
                rewardedAd.show();
                // Returning skips the failure call below, which is reached only when there is no
                // loaded ad or show threw.
                return;
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
            }
        }
        listener.onAdShowFails();
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void destroy()
    {
        if(rewardedAd != null) {
            rewardedAd.destroy();
            // Cleared so hasValidAd reports false and the next load builds a fresh ad.
            rewardedAd = null;
        }
        // A destroyed ad never calls back, so a pending load no longer blocks the next one.
        loading = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
