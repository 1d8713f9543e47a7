/*
 * Reports whether at least one type-5 item exists, counted afresh from AdConfig on every call.
 */
package com.support.delicious;

import com.support.google.AdConfig;

/**
 * House video ads: AdConfig items of type 5, played by VideoActivity.
 */
public class VideoAds {
    public static boolean hasAd() {
        return AdConfig.getInstance().getItemCount(5) > 0;
    }
}
