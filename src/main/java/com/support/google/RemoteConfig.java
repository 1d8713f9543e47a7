/*
 * Abstracts a remote key-value config: create it with AdConfig's options, then read typed values
 * by key.
 */
package com.support.google;

import android.content.Context;

public interface RemoteConfig {
    void create(Context context, AdConfig.RemoteConfigOptions options);

    boolean getBoolean(String key);

    double getDouble(String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);
}
