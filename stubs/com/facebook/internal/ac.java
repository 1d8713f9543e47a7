// Stand-in for the Facebook SDK's argument checks (shrunk name ac).
package com.facebook.internal;

public final class ac {
    public static void a(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
