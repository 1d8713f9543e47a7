// Stand-in for Firebase Remote Config: there is no server here, so a fetch brings nothing and
// every getter answers from the defaults it was given (false, 0 or "" for an unknown key).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final HashMap<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Developer mode only lifts the fetch throttling, and nothing is fetched here. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * The cache expiration is ignored and no request is made, unlike Firebase, which uses it to
     * decide whether to contact its server.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Task.call(() -> null);
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private synchronized String value(String key) {
        return defaults.get(key);
    }
}
