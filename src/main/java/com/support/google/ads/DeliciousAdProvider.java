/*
 * Callers ask with the has methods and then show. Icon and banner take a screen rectangle and a
 * cache file name, and each has a close method; video takes only the cache name.
 */
package com.support.google.ads;

/**
 * House ads (icon, banner, video) drawn from the cached data of the app's back end.
 */
public interface DeliciousAdProvider {
    boolean hasDeliciousIconAd();

    void showDeliciousIconAd(int x, int y, int width, int height, String cacheName);

    void closeDeliciousIconAd();

    boolean hasDeliciousBannerAd();

    void showDeliciousBannerAd(int x, int y, int width, int height, String cacheName);

    void closeDeliciousBannerAd();

    boolean hasDeliciousVideoAd();

    boolean hasDeliciousAd();

    void showDeliciousVideoAd(String cacheName);
}
