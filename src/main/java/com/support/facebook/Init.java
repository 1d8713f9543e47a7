/*
 * Provides an init hook with an empty body and a check of the device's API level, as dfp does.
 */
package com.support.facebook;

import android.content.Context;
import android.os.Build;

public class Init {

    public static void init(Context context) {

    }

    /**
     * Audience Network needs API level 15 or newer.
     */
    public static boolean support() {
        return Build.VERSION.SDK_INT >= 15;
    }
}
