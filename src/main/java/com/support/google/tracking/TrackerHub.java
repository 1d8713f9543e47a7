/*
 * Fans each tracking call out to whichever Tracker instances were loaded, so callers talk to one
 * object instead of several. initTrackers fills the slots from AdConfig's tracker list and must
 * run first; until then every slot is null and each call does nothing. Every forwarding method
 * null-checks each slot, so a tracker that failed to load is skipped. Several methods send
 * facebook and appsflyer only the events that AdConfig.needTrack approves, while ga and firebase
 * get every such call, and each method picks its own subset of trackers.
 */
package com.support.google.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.support.google.AdConfig;

import java.util.Map;

public final class TrackerHub implements Tracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same slots.
     */
    private static final TrackerHub INSTANCE = new TrackerHub();

    public static TrackerHub getInstance() {
        return INSTANCE;
    }

    /**
     * Set only at the end of initTrackers, which makes later initTrackers calls return at once.
     */
    private boolean initialized;

    /**
     * Receives any entry whose name matches none of the five named cases; with several such
     * entries, the last one in the list wins.
     */
    private Tracker defaultTracker;
    private Tracker firebaseTracker;
    private Tracker facebookTracker;
    private Tracker appsflyerTracker;

    private Tracker gaTracker;
    /**
     * Typed as UmengTracker because initTrackers casts into it; a different type there throws
     * ClassCastException, which is caught and leaves this slot null.
     */
    private UmengTracker umengTracker;

    // Loads com.support.<name>.Tracker by reflection and initializes it.
    @NonNull
    private static Tracker createTracker(Context context, AdConfig.TrackerOptions options) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // For example, options.name "firebase" gives com.support.firebase.Tracker; an unknown name
        // throws ClassNotFoundException to the caller.
        final Class<?> clazz = Class.forName(String.format("com.support.%s.Tracker", options.name));
        // asSubclass throws ClassCastException if the class does not extend Tracker.
        // initTrackers catches it and skips that entry.
        final Tracker tracker = clazz.asSubclass(Tracker.class).newInstance();
        // The instance is initialized with its own options before it is returned, so every stored
        // slot is ready to use, and an exception thrown here stops that entry from being stored.
        tracker.initTracker(context, options);
        return tracker;
    }

    /**
     * Left empty: the hub gets its trackers through initTrackers, not through options of its own.
     */
    @Override
    public void initTracker(Context context, AdConfig.TrackerOptions options) {

    }

    @Override
    public void init(Context context) {
        // Only umeng, the default tracker and facebook are initialized here; ga, firebase and
        // appsflyer are never given this call.
        if (umengTracker != null) {
            umengTracker.init(context);
        }
        if (defaultTracker != null) {
            defaultTracker.init(context);
        }
        if (facebookTracker != null) {
            facebookTracker.init(context);
        }
    }

    @Override
    public void trackEvent(String event) {
        // ga and firebase get every event; facebook and appsflyer get it only when
        // needTrack(event) is true.
        if (gaTracker != null) gaTracker.trackEvent(event);
        if (firebaseTracker != null) firebaseTracker.trackEvent(event);
        if (AdConfig.getInstance().needTrack(event)) {
            if (facebookTracker != null)
                facebookTracker.trackEvent(event);
            if (appsflyerTracker != null)
                appsflyerTracker.trackEvent(event);
        }
    }

    @Override
    public void trackEventParams(String event, Map<String, Object> params) {
        // The gate is checked first here, but ga and firebase still receive the event whatever
        // needTrack returns.
        if (AdConfig.getInstance().needTrack(event)) {
            if (facebookTracker != null)
                facebookTracker.trackEventParams(event, params);
            if (appsflyerTracker != null)
                appsflyerTracker.trackEventParams(event, params);
        }
        if (gaTracker != null) gaTracker.trackEventParams(event, params);
        if (firebaseTracker != null) firebaseTracker.trackEventParams(event, params);
    }

    @Override
    public void trackMetric(String productId, float price, String currency) {
        // ga is not given metrics.
        if (facebookTracker != null)
            facebookTracker.trackMetric(productId, price, currency);
        if (appsflyerTracker != null)
            appsflyerTracker.trackMetric(productId, price, currency);
        if (firebaseTracker != null)
            firebaseTracker.trackMetric(productId, price, currency);
    }

    // Tracker has no int overload, so the count is passed on as a float value.
    public void trackCountedEvent(String category, String action, String label, int value) {
        // ga and firebase see every count; the gate below is keyed on category, not on action or
        // label.
        if (gaTracker != null) gaTracker.trackValue(category, action, label, value);
        if (firebaseTracker != null) firebaseTracker.trackValue(category, action, label, value);
        if (AdConfig.getInstance().needTrack(category)) {
            if (facebookTracker != null)
                facebookTracker.trackValue(category, action, label, value);
            if (appsflyerTracker != null)
                appsflyerTracker.trackValue(category, action, label, value);
        }
    }

    @Override
    public void trackValue(String category, String action, String label, float value) {
        // Unlike trackCountedEvent, no needTrack gate applies here and ga is left out.
        if (firebaseTracker != null)
            firebaseTracker.trackValue(category, action, label, value);
        if (facebookTracker != null)
            facebookTracker.trackValue(category, action, label, value);
        if (appsflyerTracker != null)
            appsflyerTracker.trackValue(category, action, label, value);
    }

    /**
     * Empty, so timing values reach no tracker.
     */
    @Override
    public void trackTiming(String category, String name, String label, long elapsed) {
    }

    @Override
    public void trackFlag(String currency, boolean paymentInfoAvailable, float price, String productId) {
        if (firebaseTracker != null)
            firebaseTracker.trackFlag(currency, paymentInfoAvailable, price, productId);
        if (facebookTracker != null)
            facebookTracker.trackFlag(currency, paymentInfoAvailable, price, productId);
        if (appsflyerTracker != null)
            appsflyerTracker.trackFlag(currency, paymentInfoAvailable, price, productId);
    }

    @Override
    public void trackScreen(String category, String screenName) {
        // appsflyer gets no screen calls.
        if (firebaseTracker != null)
            firebaseTracker.trackScreen(category, screenName);
        if (facebookTracker != null)
            facebookTracker.trackScreen(category, screenName);
        if (gaTracker != null) gaTracker.trackScreen(category, screenName);
    }

    @Override
    public void logAdShow(int adType, String placement, String platform, String id) {
        // appsflyer gets no ad show or ad click calls.
        if (firebaseTracker != null)
            firebaseTracker.logAdShow(adType, placement, platform, id);
        if (facebookTracker != null)
            facebookTracker.logAdShow(adType, placement, platform, id);
        if (gaTracker != null) gaTracker.logAdShow(adType, placement, platform, id);
    }

    @Override
    public void logAdClick(int adType, String placement, String platform, String id) {
        if (firebaseTracker != null)
            firebaseTracker.logAdClick(adType, placement, platform, id);
        if (facebookTracker != null)
            facebookTracker.logAdClick(adType, placement, platform, id);
        if (gaTracker != null) gaTracker.logAdClick(adType, placement, platform, id);
    }

    @Override
    public void setSampleRate(float sampleRate) {
        // ga's sample rate is never set from here.
        if (firebaseTracker != null)
            firebaseTracker.setSampleRate(sampleRate);
        if (facebookTracker != null)
            facebookTracker.setSampleRate(sampleRate);
        if (appsflyerTracker != null)
            appsflyerTracker.setSampleRate(sampleRate);
    }

    @Override
    public void trackError(String reason) {
        // firebase gets every error; the reason text itself is the key passed to needTrack for the
        // other two, and the same pattern holds in trackWarning and trackDebug.
        if (firebaseTracker != null)
            firebaseTracker.trackError(reason);
        if (AdConfig.getInstance().needTrack(reason)) {
            if (facebookTracker != null)
                facebookTracker.trackError(reason);
            if (appsflyerTracker != null)
                appsflyerTracker.trackError(reason);
        }
    }

    @Override
    public void trackWarning(String reason) {
        if (firebaseTracker != null)
            firebaseTracker.trackWarning(reason);
        if (AdConfig.getInstance().needTrack(reason)) {
            if (facebookTracker != null)
                facebookTracker.trackWarning(reason);
            if (appsflyerTracker != null)
                appsflyerTracker.trackWarning(reason);
        }
    }

    @Override
    public void trackDebug(String debug) {
        if (firebaseTracker != null)
            firebaseTracker.trackDebug(debug);
        if (AdConfig.getInstance().needTrack(debug)) {
            if (facebookTracker != null)
                facebookTracker.trackDebug(debug);
            if (appsflyerTracker != null)
                appsflyerTracker.trackDebug(debug);
        }
    }

    public void trackSimpleEvent(String category, String action) {
        // The action is reused as the label with a count of 1, so ("menu", "open") becomes
        // trackCountedEvent("menu", "open", "open", 1).
        trackCountedEvent(category, action, action, 1);
    }

    public void reportParams(String event, Map<String, Object> params) {
        // Same recipients as trackEventParams but with no needTrack gate, so facebook and
        // appsflyer always get the event.
        if (facebookTracker != null)
            facebookTracker.trackEventParams(event, params);
        if (appsflyerTracker != null)
            appsflyerTracker.trackEventParams(event, params);
        if (firebaseTracker != null)
            firebaseTracker.trackEventParams(event, params);
        if (gaTracker != null) gaTracker.trackEventParams(event, params);
    }

    public void initTrackers(Context context) {
        // After one full run, trackers added to AdConfig later are never loaded.
        if (initialized) return;

        for (AdConfig.TrackerOptions tracker : AdConfig.getInstance().trackers) {
            try {
                // Any failure for one entry, whether a missing class, a wrong type or a throwing
                // initTracker, is printed, and the loop goes on to the next entry.
                final Tracker instance = createTracker(context, tracker);
                // A duplicate name overwrites the slot, so the last entry with that name is kept.
                switch (tracker.name) {
                    case "ga":
                        gaTracker = instance;
                        break;
                    case "umeng":
                        umengTracker = (UmengTracker) instance;
                        break;
                    case "facebook":
                        facebookTracker = instance;
                        break;
                    case "firebase":
                        firebaseTracker = instance;
                        break;
                    case "appsflyer":
                        appsflyerTracker = instance;
                        break;
                    default:
                        defaultTracker = instance;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set even if every entry failed, so a failed load is not retried.
        initialized = true;
    }
}
