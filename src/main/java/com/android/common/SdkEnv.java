/*
 * Static holder filled by onCreate, which records the application context, the activity when one
 * is passed, and the screen size and density, then opens the shared SdkCache in a folder inside
 * the app's files dir. Context-based calls such as getContext, k, share and openPlayStore, the
 * persistence in getUUID, and fixDp's real density all rely on onCreate having run. Ids the app
 * supplies sit in plain static fields. The main-thread handler is made on first use for post,
 * postDelay and remove. Ad events are routed to TrackerHub, and a broadcast receiver added and
 * removed by the home-key methods sets the flag isHome reports.
 */
package com.android.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.support.google.AdConfig;
import com.support.google.tracking.TrackerHub;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's environment as the SDK sees it: context, activity, screen, main-thread handler and
 * the ids the back end is told about.
 */
public final class SdkEnv {

    /**
     * One shared mutable instance returned by env(); density starts at 1 so fixDp returns dp
     * unchanged before onCreate.
     */
    public static final class Env {
        public String packageName;
        public String platform;
        public int screenWidth;
        public int screenHeight;
        public float density = 1f;
    }

    private static final Env ENV = new Env();
    private static Handler handler;

    private static Context appContext;
    /**
     * A weak reference, so the SDK does not hold a finished activity; getActivity returns null
     * once the activity is collected or when no activity was ever passed.
     */
    private static WeakReference<Activity> activityRef;
    private static String appId;
    private static String facebookId;
    private static String fireBaseToken;
    private static String projectId;
    private static String uuid;
    private static boolean home;
    private static BroadcastReceiver homeReceiver;

    public static void onCreate(Context context, String platform, String cacheDir) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A non-activity context leaves any activity recorded by an earlier call in place.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ENV.packageName = context.getPackageName();
        ENV.platform = platform;
        ENV.screenWidth = dm.widthPixels;
        ENV.screenHeight = dm.heightPixels;
        ENV.density = dm.density;
        // cacheDir names a folder under getFilesDir; calling again with the same context and name
        // keeps the existing SdkCache.
        SdkCache.open(appContext, new File(appContext.getFilesDir(), cacheDir));
    }

    /**
     * Synchronized so concurrent callers on worker threads share one handler; it always targets
     * the main looper, so posted runnables run on the UI thread.
     */
    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static Context getContext() {
        return appContext;
    }

    public static Env env() {
        return ENV;
    }

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void postDelay(Runnable r, long ms) {
        handler().postDelayed(r, ms);
    }

    /**
     * Removes only pending posts of this same Runnable object, so callers must keep the instance
     * they posted.
     */
    public static void remove(Runnable r) {
        handler().removeCallbacks(r);
    }

    /**
     * Example: density 2.75 and 16 dp give round(44.0) = 44 px; density 1.5 and 15 dp give
     * round(22.5) = 23 px.
     */
    public static int fixDp(int dp) {
        return Math.round(dp * ENV.density);
    }

    // Made on first use and kept in the cache, so it stays the same across starts.
    public static synchronized String getUUID() {
        // If the cache is not open yet, a random id is made and held only in memory, and it is
        // never saved even once the cache opens, so the next start makes another.
        if (uuid == null) {
            SdkCache cache = SdkCache.cache();
            uuid = cache == null ? null : cache.getText("SDK_UUID");
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                if (cache != null) cache.saveObject("SDK_UUID", uuid);
            }
        }
        return uuid;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setFacebookId(String id) {
        facebookId = id;
    }

    public static String getFacebookId() {
        return facebookId;
    }

    public static void setFireBaseToken(String token, String project) {
        fireBaseToken = token;
        projectId = project;
    }

    public static String getFireBaseToken() {
        return fireBaseToken;
    }

    public static String getProjectId() {
        return projectId;
    }

    // The app's key, from <meta-data android:name="sdk_key"> of its manifest; null when absent.
    public static String k() {
        // Any failure, including appContext still null before onCreate, is printed and gives null.
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("sdk_key");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, null);
        // Prefers the live activity; from the application context the chooser needs
        // FLAG_ACTIVITY_NEW_TASK, and with neither nothing is started.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(chooser);
        } else if (appContext != null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(chooser);
        }
    }

    public static void openPlayStore(String pkg, String from) {
        // pkg and from go into the URI unescaped; only the '=' inside the referrer value is
        // written percent-encoded.
        Uri uri = Uri.parse("market://details?id=" + pkg + "&referrer=utm_source%3D" + from);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Activity activity = getActivity();
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        } catch (Exception e) {
            // A failure to start, such as no app handling market: links, is only printed.
            e.printStackTrace();
        }
    }

    // what: 1 show, 2 click, 3 close; tag is the ad type (AdConfig.AdType). A show and a click go
    // to the trackers' own ad events; a close is a generic event.
    public static void sendEvent(int what, String platform, String placement, int tag) {
        if (what == 1) {
            TrackerHub.getInstance().logAdShow(tag, placement, platform, null);
            return;
        }
        if (what == 2) {
            TrackerHub.getInstance().logAdClick(tag, placement, platform, null);
            return;
        }
        // Codes other than 1, 2 and 3 go out as their number: what 7 becomes event sdk_ad_7 with
        // action "7".
        String action = what == 3 ? "close" : String.valueOf(what);
        Map<String, Object> params = new HashMap<>();
        params.put("ad_type", AdConfig.AdType.nameOf(tag));
        params.put("platform", platform);
        params.put("placement", placement);
        params.put("action", action);
        TrackerHub.getInstance().trackEventParams("sdk_ad_" + action, params);
    }

    // isHome() turns true once the player leaves through the home key (or recent apps) while the
    // receiver is registered: the home ad is then due when the game comes back.
    public static void registerHomeKey(Activity activity) {
        // Clears the flag on every call, so a home press before this call is forgotten; the
        // receiver is made and registered only once until unregisterHomeKey clears it.
        home = false;
        if (homeReceiver == null) {
            homeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    // Only these two reason extras set the flag; other closes of system dialogs
                    // leave it unchanged.
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        home = true;
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Android 13 (API 33) and later take an explicit export flag for receivers registered
            // at run time, so the three-argument form is used only there.
            if (Build.VERSION.SDK_INT >= 33) {
                // Registered on the application context, so any activity of the app can be passed
                // to unregisterHomeKey.
                activity.getApplicationContext().registerReceiver(homeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.getApplicationContext().registerReceiver(homeReceiver, filter);
            }
        }
    }

    public static void unregisterHomeKey(Activity activity) {
        if (homeReceiver != null) {
            // Errors while unregistering, such as a receiver already removed, are printed; the
            // field is cleared either way so the next registerHomeKey registers afresh.
            try {
                activity.getApplicationContext().unregisterReceiver(homeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeReceiver = null;
        }
        home = false;
    }

    /**
     * Reading does not reset the flag; it stays true until registerHomeKey or unregisterHomeKey
     * clears it.
     */
    public static boolean isHome() {
        return home;
    }
}
