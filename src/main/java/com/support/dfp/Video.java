/*
 * Loads and shows a rewarded ad through RewardedAd. The load and show listeners are kept in
 * fields, and two shared callback objects report to them. load resets state, builds a new
 * RewardedAd and sends the request, adding consent extras when needed. show starts playback on the
 * Activity passed to init, and the close callback settles the reward outcome before notifying the
 * listener. loaded is true only between a successful load and the next show or close.
 */
package com.support.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.support.google.AdConfig;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseAd;

public class Video extends BaseAd {
    private RewardedAd rewardedAd;
    private boolean loaded;
    /**
     * Replaced on every load; the shared loadCallback always reports to the latest listener.
     */
    private Ad2.AdListener2 loadListener = null;
    private Ad2.AdInteractionListener showListener = null;
    private boolean rewardEarned = false;

    @Override
    public void load(final Ad2.AdListener2 listener, boolean forLoadAll) {
        try {
            rewardEarned = false;
            loaded = false;
            SdkLog.log("Video#am start...");
            // A fresh RewardedAd is built for each load, while the callback objects below are
            // reused.
            rewardedAd = new RewardedAd(context, config.unitId);
            this.loadListener = listener;
            Bundle consentData = consent.getConsentData();
            if (consent.isConsentNeeded() && consentData != null) {
                SdkLog.log("Video#am EEA load");
                rewardedAd.loadAd(new AdRequest.Builder()
                                .addNetworkExtrasBundle(MediationRewardedVideoAdAdapter.class, consentData)
                                .build(),
                        loadCallback);
                return;
            }
            rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdLoadFails(this);
            }
        }
    }

    @Override
    public void show(Ad2.AdInteractionListener showListener) {
        this.rewardEarned = false;
        this.showListener = showListener;
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            // The context given to init must be an Activity, because this cast sits outside any
            // try.
            rewardedAd.show((Activity) context, rewardedCallback);
        } else {
            SdkLog.log("Reward Video not show");
            if (this.showListener != null) {
                this.showListener.onAdShowFails();
            }
        }
        // Cleared whether or not the show started, so hasValidAd stays false until the next
        // successful load.
        loaded = false;
    }

    @Override
    public boolean hasValidAd() {
        SdkLog.log("check video valid: " + loaded);
        return loaded;
    }

    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            SdkLog.log("Dfp: onRewardedVideoAdFailedToLoad: " + errorCode);
            loaded = false;
            if (loadListener != null) {
                loadListener.onAdLoadFails(Video.this);
            }
        }

        @Override
        public void onRewardedAdLoaded() {
            SdkLog.log("Dfp: onRewardedVideoAdLoaded");
            loaded = true;
            if (loadListener != null) {
                loadListener.onAdLoadSuccess(Video.this);
            }
        }
    };
    private RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            SdkLog.log("Dfp: onRewarded");
            // This only sets a flag; the listener learns of the reward when the ad closes.
            rewardEarned = true;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            if (showListener != null) {
                showListener.onAdShowFails();
            }
        }

        @Override
        public void onRewardedAdOpened() {
            SdkLog.log("Dfp: onRewardedVideoAdOpened");
            if (showListener != null) {
                showListener.onAdShow();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            loaded = false;
            SdkLog.log("Dfp: onRewardedVideoAdClosed");
            reportClose();
            // AdColony mediation is rewarded on close regardless of the reward callback
            try {
                // A failure to read the adapter name is logged and ignored, so the close is still
                // reported.
                String mediation = rewardedAd.getMediationAdapterClassName();
                if (mediation != null && !"".equals(mediation)) {
                    Log.d("Dfp-Video", "Mediation Class: " + mediation);
                    if (mediation.toLowerCase().contains("adcolony")) {
                        Log.d("Dfp-Video", "This is adcolony mediation, just give reward");
                        rewardEarned = true;
                    }
                }
            } catch (Exception e) {
                Log.e("Dfp-Video", "", e);
            }

            // onAdReward receives the negation of rewardEarned: an earned reward passes false and
            // an unearned one passes true. It is called before onAdClosed.
            if (showListener != null) {
                if (rewardEarned) {
                    showListener.onAdReward(false);
                } else {
                    showListener.onAdReward(true);
                }
                showListener.onAdClosed();
            }
        }
    };

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(context, config);
    }
}
