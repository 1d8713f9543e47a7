/*
 * Sends app events to Firebase Analytics through the tracking interface. initTracker must run
 * before any tracking call, because it creates the analytics field that every other method
 * dereferences. It also fetches the Firebase instance token asynchronously, stores it with the
 * project id in SdkEnv and only then triggers AdFullManager's load. The other methods each build a
 * Bundle of fixed keys and log it under either a Firebase standard event or an sdk_ prefixed name.
 * Only trackEvent, trackEventParams and trackTiming catch exceptions thrown by logging.
 */
package com.support.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.support.google.AdConfig;
import com.support.google.AdFullManager;

import java.util.Map;

public class Tracker implements com.support.google.tracking.Tracker {

    /**
     * Null until initTracker runs. A call made earlier throws NullPointerException, unless that
     * method catches exceptions around logEvent.
     */
    private FirebaseAnalytics analytics;


    public Tracker() {

    }

    /**
     * Does nothing. All setup happens in initTracker.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initTracker(Context context, AdConfig.TrackerOptions options) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);


        // The token arrives later on the task callback, so initTracker returns before the token is
        // stored or ads are loaded.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                try {
                    // getResult throws when the task failed. The catch below absorbs that, while
                    // the failure listener logs the cause.
                    String token = task.getResult().getToken();
                    FirebaseOptions options = FirebaseApp.getInstance().getOptions();
                    SdkEnv.setFireBaseToken(token, options.getProjectId());
                    SdkLog.log("mf is created " + task.getResult().getToken()
                            + "\n projectId " + options.getProjectId());

                    // Ads start loading only after the token and project id have been stored. If
                    // the token fetch fails, load is never called from here.
                    AdFullManager.getInstance().load();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                SdkLog.log("mf is fail " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    @Override
    public void trackEvent(String event) {
        try {
            analytics.logEvent(event, null);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void trackEventParams(String event, Map<String, Object> data) {
        Bundle params = new Bundle();
        // data must be non-null, or the loop throws before anything is logged. Values of other
        // types, such as Boolean or null, are skipped with a log line, and the event is still sent
        // with the rest. For example, {a=1, b=true} logs a Bundle holding only the int a.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                params.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                params.putInt(entry.getKey(), (int) value);
            } else if (value instanceof Long) {
                params.putLong(entry.getKey(), (long) value);
            } else if (value instanceof Double) {
                params.putDouble(entry.getKey(), (double) value);
            } else if (value instanceof Float) {
                params.putFloat(entry.getKey(), (float) value);
            } else
                SdkLog.log("Error: unsupported event: " + event + " with data " + entry.getKey() + " : " + value);
        }
        try {
            analytics.logEvent(event, params);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackScreen(String key, String data) {
        // key must be non-null. Only "uid" sets the user id; any other key becomes a user property
        // of that name.
        if (key.equals("uid")) {
            analytics.setUserId(data);
        } else
            analytics.setUserProperty(key, data);
    }

    @Override
    public void logAdShow(int adType, String cat, String placement, String id) {

        Bundle params = new Bundle();
        // The ad type name is stored under both ad_type and type, cat under both ad_pos and tag,
        // and the raw int under adType.
        params.putString("ad_type", AdConfig.AdType.nameOf(adType));
        params.putString("ad_pos", cat);
        params.putString("platform", placement);
        params.putString("fst", id);
        params.putString("tag", cat);
        params.putString("type", AdConfig.AdType.nameOf(adType));
        params.putInt("adType", adType);
        analytics.logEvent("sdk_ad_show", params);
    }

    @Override
    public void logAdClick(int adType, String cat, String placement, String id) {

        // Uses the same parameter layout as logAdShow and differs only in the event name.
        Bundle params = new Bundle();
        params.putString("ad_type", AdConfig.AdType.nameOf(adType));
        params.putString("ad_pos", cat);
        params.putString("platform", placement);
        params.putString("fst", id);
        params.putString("tag", cat);
        params.putString("type", AdConfig.AdType.nameOf(adType));
        params.putInt("adType", adType);
        analytics.logEvent("sdk_ad_click", params);

    }

    @Override
    public void trackMetric(String productId, float value, String currency) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The same float goes in as PRICE and, widened, as VALUE: 0.99f becomes 0.9900000095367432
        // as a double.
        params.putFloat(FirebaseAnalytics.Param.PRICE, value);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        params.putDouble(FirebaseAnalytics.Param.VALUE, (double) value);
        analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }

    @Override
    public void trackValue(String productId, String orderId, String currency, float price) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putFloat(FirebaseAnalytics.Param.PRICE, price);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        // Logged under a custom event name rather than a Firebase standard event.
        analytics.logEvent("sdk_subscribe", params);
    }

    @Override
    public void trackError(String id) {
        Bundle params = new Bundle();
        // The id is sent as the achievement id of an UNLOCK_ACHIEVEMENT event.
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, id);
        analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    }

    @Override
    public void trackWarning(String name) {
        Bundle params = new Bundle();
        // The name is sent as the level of a LEVEL_UP event.
        params.putString(FirebaseAnalytics.Param.LEVEL, name);
        analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
    }

    @Override
    public void trackFlag(String currency, boolean isPurchased, float value, String productId) {
        Bundle params = new Bundle();
        // The purchase flag travels under the custom key "valid" inside a BEGIN_CHECKOUT event.
        params.putBoolean("valid", isPurchased);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putFloat(FirebaseAnalytics.Param.PRICE, value);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    @Override
    public void trackDebug(String name) {
        Bundle params = new Bundle();
        // The name is sent under "content" in a TUTORIAL_COMPLETE event.
        params.putString("content", name);
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
    }

    @Override
    public void trackTiming(String event, String category, String label, long data) {
        Bundle params = new Bundle();
        // The event name comes from the caller, and category is stored under the key "action".
        params.putString("action", category);
        params.putString("label", label);
        params.putLong("value", data);
        try {
            analytics.logEvent(event, params);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setSampleRate(float rate) {
        Bundle params = new Bundle();
        // The rate is only logged as "star" in an sdk_rate_us event; no sampling setting is
        // changed.
        params.putFloat("star", rate);
        analytics.logEvent("sdk_rate_us", params);
    }
}
