/*
 * Declares the consent source's lifecycle: init it with the app context and ConsentInfo, start and
 * stop it, then query the consent state and the extras.
 */
package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.support.google.AdConfig;

/**
 * The consent source handed to every ad: whether consent is needed, given, and the request extras.
 */
public interface AdChoicesView {
    void init(Context appContext, AdConfig.ConsentInfo cfg);

    void start();

    void stop();

    boolean isConsentNeeded();

    boolean hasConsent();

    Bundle getConsentData();
}
