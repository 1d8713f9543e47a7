/*
 * Each ad wraps one randomly chosen type-3 config item; pollAd returns the queued ad or else a new
 * one.
 */
package com.support.our;

import com.support.google.AdConfig;
import com.support.google.ads.AbstractNativeAd;
import com.support.google.ads.NativeAdData;

/**
 * House native ads made from AdConfig's banner items (type 3, the ones with a banner image).
 * House data is held locally and does not expire, so an ad is at hand whenever items exist.
 */
public class Native extends AbstractNativeAd {

    @Override
    protected NativeAdData createNativeAd() {
        AdConfig config = AdConfig.getInstance();
        // Math.random() is below 1, so with 4 items the index truncates to a value from 0 to 3.
        return new NativeAd(placement, config.getItem(3, (int) (Math.random() * config.getItemCount(3))));
    }

    @Override
    public boolean hasValidAd() {
        return AdConfig.getInstance().getItemCount(3) > 0;
    }

    @Override
    public NativeAdData pollAd() {
        NativeAdData ad = super.pollAd();
        return ad != null ? ad : createNativeAd();
    }
}
