// Stand-in for the Facebook SDK's user profile (shrunk name x): id and name of the current user.
package com.facebook;

import android.net.Uri;

public final class x {
    private static x current;
    public final String a;
    public final String b;

    public x(String id, String firstName, String middleName, String lastName, String name, Uri link) {
        this.a = id;
        this.b = name;
    }

    public static x a() {
        return current;
    }

    public static void a(x profile) {
        current = profile;
    }
}
