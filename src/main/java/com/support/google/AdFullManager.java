/*
 * Fetches the server extra. load posts a form of the user's ids, the referrer and the Facebook id
 * to AdConfig.extraUrl, then caches the answer under one key after comparing it with the previous
 * one. report then sends the outcome to every registered callback as new, unchanged or failed.
 * setReferrer and onFacebookIdChanged each start a fresh load, and callbacks are only ever added,
 * so each one hears every later load.
 */
package com.support.google;

import android.text.TextUtils;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks the app's back end (AdConfig.extraUrl) for the server extra, telling it what is known of
 * the user, and hands the answer to the callbacks on the main thread.
 */
public final class AdFullManager {

    public interface Callback {
        void onSuccess(String extra);

        void onFailure(String msg);

        void onUntouched(String extra);
    }

    private static final AdFullManager INSTANCE = new AdFullManager();
    private static final String KEY_EXTRA = "AD_FULL_EXTRA";

    public static AdFullManager getInstance() {
        return INSTANCE;
    }

    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private String referrer;

    public synchronized void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Stores the referrer for every later request and asks again right away.
     */
    public void setReferrer(String url) {
        referrer = url;
        load();
    }

    // SdkEnv already holds the new id: ask again with it.
    public void onFacebookIdChanged() {
        load();
    }

    public void load() {
        String url = AdConfig.getInstance().extraUrl;
        final SdkCache cache = SdkCache.cache();
        // With no back end configured or no cache yet, no request is made and no callback hears
        // anything.
        if (TextUtils.isEmpty(url) || cache == null) {
            return;
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("uuid", SdkEnv.getUUID());
        form.put("appId", SdkEnv.getAppId());
        form.put("packageName", SdkEnv.env().packageName);
        form.put("platform", SdkEnv.env().platform);
        form.put("token", SdkEnv.getFireBaseToken());
        form.put("projectId", SdkEnv.getProjectId());
        form.put("referrer", referrer);
        form.put("facebookId", SdkEnv.getFacebookId());
        // Values are URL-encoded in place, and missing values stay null rather than being encoded.
        form.replaceAll((key, value) -> value == null ? null : URLEncoder.encode(value));
        SdkLog.log("extra#load " + url);
        cache.requestUrl(-1, url, form, false, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int code, String path) {
                try {
                    String extra = SdkCache.readText(new FileInputStream(path));
                    // The downloaded file is read once and then deleted, so the answer lives on
                    // only under KEY_EXTRA in the cache.
                    new java.io.File(path).delete();
                    boolean same;
                    // Comparing and saving under the manager's lock means two overlapping loads
                    // with the same answer cannot both count it as new.
                    synchronized (AdFullManager.this) {
                        same = extra.equals(cache.getText(KEY_EXTRA));
                        if (!same) cache.saveObject(KEY_EXTRA, extra);
                    }
                    report(same ? 2 : 0, extra);
                } catch (Exception e) {
                    // Read or cache errors, a missing file included, reach the callbacks through
                    // onFailure with the exception's text.
                    report(1, e.toString());
                }
            }

            @Override
            public void onFailure(int code) {
                report(1, "request fails: " + code);
            }
        });
    }

    // what: 0 a new answer, 1 an error, 2 the same answer as last time.
    private void report(final int what, final String text) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Callback> list;
                synchronized (AdFullManager.this) {
                    // Copied under the lock, so callbacks added meanwhile, even from inside a
                    // callback, don't disturb this loop.
                    list = new ArrayList<>(callbacks);
                }
                for (Callback callback : list) {
                    if (what == 0) {
                        callback.onSuccess(text);
                    } else if (what == 1) {
                        callback.onFailure(text);
                    } else {
                        callback.onUntouched(text);
                    }
                }
            }
        });
    }
}
