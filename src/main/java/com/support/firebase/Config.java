/*
 * Wraps Firebase Remote Config behind the RemoteConfig interface. create applies optional
 * defaults, chooses a cache lifetime, starts an asynchronous fetch and activates the fetched
 * values only when that fetch succeeds. The getters read straight from the shared
 * FirebaseRemoteConfig singleton, so until a fetch has been activated they return the defaults or
 * the library's own fallback values. create is meant to run first, but the getters do not check
 * that it has.
 */
package com.support.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.support.google.AdConfig;
import com.support.google.RemoteConfig;

public class Config implements RemoteConfig {



    @Override
    public void create(Context context, AdConfig.RemoteConfigOptions options) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        try {
            // Defaults are optional. A failure while setting them, even an Error, is only printed,
            // so the fetch below still runs.
            if (options.defaults != null)
                remoteConfig.setDefaults(options.defaults);
        }catch (Exception | Error e) {
            e.printStackTrace();
        }

        long cacheExpiration = 900; // 15 minutes in seconds
        // If the application is in debug mode, the expiration is set to 0. This means that each
        // fetch will retrieve values from the service.

        if (SdkLog.debug()) {
            cacheExpiration = 0;
            // Developer-mode settings are applied only in debug; otherwise the singleton keeps
            // whatever settings it already had.
            remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build());
        }
        // cacheExpiration is the amount of time fetched data will be cached before it expires.
        try {
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    SdkLog.log("remote: complete " + task.isSuccessful());
                    // A failed fetch leaves the previously active values in place, and nothing
                    // here retries it.
                    if (task.isSuccessful())
                        remoteConfig.activateFetched();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("remote: " + e.getLocalizedMessage());
        }

    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    @Override
    public int getInt(String key) {
        // Narrowing cast: a stored value outside the int range wraps, so 4294967297 comes back as
        // 1.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

}
