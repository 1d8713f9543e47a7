// Stand-in for the Facebook SDK's start-up and settings (shrunk name m).
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public final class m {
    private static String applicationId;
    private static boolean debug;
    private static final HashSet<w> behaviors = new HashSet<>();

    /**
     * Starts the SDK: reads the app id from the manifest, then tells the callback later, on the
     * main thread.
     */
    public static void a(Context context, a_2 callback) {
        if (applicationId == null) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                applicationId = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::a);
        }
    }

    /** Allows start-up on the first call of a(Context, a_2); nothing starts earlier here. */
    public static void p() {
    }

    public static void d() {
        debug = true;
    }

    public static void a(w behavior) {
        behaviors.add(behavior);
    }

    /** Whether messages of this behaviour are logged. */
    public static boolean b(w behavior) {
        return debug && behaviors.contains(behavior);
    }

    public static String l() {
        return applicationId;
    }

    /** The graph API version. */
    public static String i() {
        return "v3.2";
    }

    public interface a_2 {
        void a();
    }
}
