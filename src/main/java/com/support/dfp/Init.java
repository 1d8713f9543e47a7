/*
 * Provides an init hook with an empty body and a check of the device's API level.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Build;

public class Init {

    public static void init(Context context) {

    }

    /**
     * Google's ad views need API level 14 or newer.
     */
    public static boolean support() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
