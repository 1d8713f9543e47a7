// Stand-in for the Facebook SDK's page like controller (shrunk name share.a.g).
package com.facebook.share.a;

public final class g {
    /** Whether the like dialog can show: liking pages is no longer offered. */
    public static boolean d() {
        return false;
    }

    /** Whether the like share dialog can show: no, as for d(). */
    public static boolean e() {
        return false;
    }
}
