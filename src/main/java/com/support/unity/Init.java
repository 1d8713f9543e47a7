/*
 * Platform checks for Unity Ads: support requires API level 16 or higher, and init starts nothing
 * itself, only reporting whether the context is an Activity.
 */
package com.support.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class Init {

    /**
     * Unity Ads starts from an Activity (its adapters cast the context), so any other context
     * leaves the platform waiting for a later init with an Activity.
     */
    public static boolean init(Context context) {
        return context instanceof Activity;
    }

    public static boolean support() {
        return Build.VERSION.SDK_INT >= 16;
    }
}
