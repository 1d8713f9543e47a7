// Stand-in for Firebase Analytics: records the events, user id and user properties it is given,
// while collection is enabled, instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String LEVEL = "level";
        public static final String PRICE = "price";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }

    private static FirebaseAnalytics instance;

    /** Logged events in order: name and parameters (null when none were given). */
    public final ArrayList<Pair<String, Bundle>> events = new ArrayList<>();
    public final HashMap<String, String> userProperties = new HashMap<>();
    public String userId;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            FirebaseApp.initializeApp(context.getApplicationContext());
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept as given; the SDK drops events whose name is over 40 characters, does
        // not start with a letter, or uses a reserved prefix.
        if (enabled) events.add(Pair.create(name, params));
    }

    public void setUserId(String id) {
        if (enabled) userId = id;
    }

    public void setUserProperty(String name, String value) {
        // Any name and value are kept; the SDK rejects property names over 24 characters and
        // values over 36.
        if (enabled) userProperties.put(name, value);
    }
}
