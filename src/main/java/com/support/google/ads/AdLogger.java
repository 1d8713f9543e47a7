/*
 * Writes one SdkLog line under the AdLog tag in the form type#name platform op state, for example
 * video#main foo create null.
 */
package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * One log line per ad step: kind of ad, placement, platform, operation and its state.
 */
public final class AdLogger {
    private AdLogger() {
    }

    public static void log(String type, String name, String platform, String op, String state) {
        SdkLog.log("AdLog", type + "#" + name + " " + platform + " " + op + " " + state);
    }
}
