/*
 * Consent implementation that does nothing: it never asks, reports consent as neither needed nor
 * given, and returns no consent data; start only writes a log line.
 */
package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkLog;
import com.support.google.AdConfig;

public final class EmptyConsent implements AdChoicesView {
    @Override
    public void init(Context appContext, AdConfig.ConsentInfo cfg) {

    }

    @Override
    public void start() {
        SdkLog.log("consent#empty start");
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isConsentNeeded() {
        return false;
    }

    @Override
    public boolean hasConsent() {
        return false;
    }

    @Override
    public Bundle getConsentData() {
        return null;
    }
}
