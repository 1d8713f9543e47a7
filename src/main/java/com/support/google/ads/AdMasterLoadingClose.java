/*
 * Runnable that asks AdMaster to show an ad and dismisses the loading screen through
 * loadingCallback once the ad closes or fails to show; reward, show and click events are ignored.
 */
package com.support.google.ads;

public final class AdMasterLoadingClose implements Runnable {
    final AdMaster adMaster;

    public AdMasterLoadingClose(AdMaster adMaster) {
        this.adMaster = adMaster;
    }

    @Override
    public final void run() {
        adMaster.showAd(new Ad2.AdInteractionListener() {
            @Override
            public final void onAdReward(boolean success) {
            }

            @Override
            public final void onAdShow() {
            }

            @Override
            public final void onAdClicked() {
            }

            @Override
            public final void onAdClosed() {
                // loadingCallback may be unset, in which case nothing is closed.
                if (adMaster.loadingCallback != null) {
                    adMaster.loadingCallback.closeLoading();
                }
            }

            @Override
            public final void onAdShowFails() {
                // A failed show is handled like a close, so the loading screen goes away either
                // way.
                onAdClosed();
            }
        });
    }
}
