/*
 * Writes SDK messages to logcat at debug level under a tag, and reports whether the hosting app is
 * debuggable, which is false before SdkEnv.onCreate has stored a context.
 */
package com.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class SdkLog {

    private static final String TAG = "Sdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    // True when the app holding the SDK is debuggable.
    public static boolean debug() {
        Context context = SdkEnv.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
