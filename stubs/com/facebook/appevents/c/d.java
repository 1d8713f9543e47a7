// Stand-in for the Facebook SDK's automatic purchase logger (shrunk name c.d).
package com.facebook.appevents.c;

public final class d {
    /** Whether in-app purchases are logged automatically: never here, nothing watches the store. */
    public static boolean b() {
        return false;
    }
}
