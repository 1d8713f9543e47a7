/*
 * Turns every callback into a short string appended in order, so a test checks a whole sequence
 * with one list equality. It implements each listener interface the ad layer takes, so one
 * instance can be passed to any call.
 */
package com.support.google.ads;

import java.util.ArrayList;

/**
 * Records what an ad reports, in order.
 */
final class Events extends ArrayList<String> implements Ad2.AdInteractionListener, Ad2.AdListener2,
        Ad2.LoadingCallback, NativeAdData.NativeAdListener {
    @Override
    public void onAdReward(boolean success) {
        add("reward");
    }

    @Override
    public void onAdShow() {
        add("show");
    }

    @Override
    public void onAdClicked() {
        add("click");
    }

    @Override
    public void onAdClosed() {
        add("close");
    }

    @Override
    public void onAdShowFails() {
        add("fails");
    }

    @Override
    public void onAdLoadSuccess(Ad2 ad) {
        add("loaded");
    }

    @Override
    public void onAdLoadFails(Ad2 ad) {
        // A null ad is recorded as "busy" and any other as "failed", which lets tests tell the two
        // failure cases apart.
        add(ad == null ? "busy" : "failed");
    }

    @Override
    public void closeLoading() {
        add("closeLoading");
    }

    @Override
    public void onNativeAdClicked(NativeAdData ad) {
        add("nativeClick " + ad.getName());
    }
}
