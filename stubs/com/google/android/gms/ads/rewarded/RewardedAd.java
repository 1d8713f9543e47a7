// Stand-in for the Google Mobile Ads SDK's rewarded ad: loads through StubServer; a loaded ad shows
// by reporting opened, the earned reward, then closed, on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StubServer;

public final class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        StubServer.load(adUnitId, new StubServer.Result() {
            @Override
            public void onLoaded() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean wasLoaded = loaded;
        loaded = false;
        // Opened, reward and closed arrive in one main-thread task with nothing shown, where the
        // SDK waits for the user to watch and dismiss the ad.
        StubServer.post(new Runnable() {
            @Override
            public void run() {
                if (!wasLoaded) {
                    callback.onRewardedAdFailedToShow(StubServer.ERROR_INVALID_REQUEST);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }

    /**
     * No mediation network serves this stand-in.
     */
    public String getMediationAdapterClassName() {
        return null;
    }
}
