// Stand-in for the Facebook SDK's app invite dialog (shrunk name share.c.a_2).
package com.facebook.share.c;

public final class a_2 {
    /** Whether invites can be shown: app invites are no longer offered. */
    public static boolean d() {
        return false;
    }
}
