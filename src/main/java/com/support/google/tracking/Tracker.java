/*
 * Every analytics call is a separate method that each back end implements: events with or without
 * parameters, purchase metrics, values, timings, screens, error, warning and debug logs, and ad
 * shows and clicks.
 */
package com.support.google.tracking;

import android.content.Context;

import com.support.google.AdConfig;

import java.util.Map;

/**
 * One analytics back end. TrackerHub loads com.support.<name>.Tracker by reflection and fans every
 * call out to the trackers the config names.
 */
public interface Tracker {

    void initTracker(Context context, AdConfig.TrackerOptions options);

    void init(Context context);

    void trackEvent(String event);

    void trackEventParams(String event, Map<String, Object> params);

    void trackMetric(String productId, float price, String currency);

    void trackValue(String category, String action, String label, float value);

    void trackTiming(String category, String name, String label, long elapsed);

    void trackFlag(String currency, boolean paymentInfoAvailable, float price, String productId);

    void trackScreen(String category, String screenName);

    void setSampleRate(float sampleRate);

    void trackError(String reason);

    void trackWarning(String reason);

    void trackDebug(String debug);

    /**
     * Show and click take the same four fields: an int ad kind, placement, platform and id.
     */
    void logAdShow(int adType, String placement, String platform, String id);

    void logAdClick(int adType, String placement, String platform, String id);
}
