// Stand-in for the Facebook SDK's server protocol (shrunk name z).
package com.facebook.internal;

public final class z {
    /** The graph's base URL. */
    public static String b() {
        return "https://graph.facebook.com";
    }
}
