/*
 * Declares the contract each ad source follows. It is initialised with its config item and given
 * the consent source, then loads while reporting success or failure to an AdListener2. It is then
 * shown with an AdInteractionListener that hears show, click, reward, close or failure.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.AdConfig;

/**
 * One ad source of a placement: loads, shows and reports its events.
 */
public interface Ad2 {
    void init(Context appContext, AdConfig.GroupConfig.AdConfigItem config);

    void setConsent(AdChoicesView consent);

    void load(AdListener2 listener, boolean forLoadAll);

    void show(AdInteractionListener listener);

    /**
     * True when an ad is loaded and still fresh.
     */
    boolean hasValidAd();

    void destroy();

    void reportImpression();

    void reportClick();

    void reportClose();

    interface AdListener2 {
        void onAdLoadSuccess(Ad2 ad);

        void onAdLoadFails(Ad2 ad);
    }

    interface AdInteractionListener {
        void onAdReward(boolean success);

        void onAdShow();

        void onAdClicked();

        void onAdClosed();

        void onAdShowFails();
    }

    interface LoadingCallback {
        void closeLoading();
    }
}
