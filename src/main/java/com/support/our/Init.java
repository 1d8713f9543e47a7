/*
 * Entry points for the house platform: init does nothing and support always returns true.
 */
package com.support.our;

import android.content.Context;

public class Init {

    public static void init(Context context) {

    }

    /**
     * House ads come from the config's own items, so every device supports them.
     */
    public static boolean support() {
        return true;
    }
}
