/*
 * Holds what every ad adapter shares: the context and config from init, the consent object, and a
 * load time in epoch seconds for the 30-minute expiry check. It also schedules timeouts through
 * SdkEnv and sends impression, click and close events with codes 1, 2 and 3. The lifecycle hooks
 * do nothing unless a subclass overrides them.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkEnv;
import com.support.google.AdConfig;

public abstract class BaseAd implements Ad2 {
    protected int loadTime;
    protected AdChoicesView consent;
    protected Context context;
    public AdConfig.GroupConfig.AdConfigItem config;

    /**
     * Links task and handle both ways: when SdkEnv runs the task after timeout milliseconds, it
     * passes the handle to onTimeout, and the handle's cancel removes that same posted task.
     */
    protected static Timeout scheduleTimeout(int timeout, Timeout.TimeoutTask task) {
        Timeout result = new Timeout();
        task.timeout = result;
        result.callback = task;
        SdkEnv.postDelay(task, timeout);
        return result;
    }

    @Override
    public void init(Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        this.context = appContext;
        this.config = config;
    }

    @Override
    public void setConsent(AdChoicesView consent) {
        this.consent = consent;
    }

    public void onPause() {

    }

    public void onResume(Activity activity) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    @Override
    public void destroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public final void updateLoadTime() {
        loadTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Example: a load time set at t is still fresh at t + 1799 and expired from t + 1800; a
     * loadTime that was never set stays 0, so it counts as expired.
     */
    final protected boolean isExpired() {
        long secondsDelta = System.currentTimeMillis() / 1000 - loadTime;
        return secondsDelta >= 1800;
    }

    @Override
    public void reportImpression() {
        // Reporting failures are only printed, so callers do not receive an exception from
        // reporting.
        try {
            SdkEnv.sendEvent(1, config.platform, config.placementId, config.eventTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportClick() {
        try {
            SdkEnv.sendEvent(2, config.platform, config.placementId, config.eventTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportClose() {
        try {
            SdkEnv.sendEvent(3, config.platform, config.placementId, config.eventTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
