// Stand-in for the Facebook SDK's access token (shrunk name a_2): the signed-in user's token.
package com.facebook;

public final class a_2 {
    private static a_2 current;
    public final String e;
    private final long expiresAt;

    public a_2(String token, long expiresAt) {
        this.e = token;
        this.expiresAt = expiresAt;
    }

    public static a_2 a() {
        return current;
    }

    public static void a(a_2 token) {
        current = token;
    }

    /** Whether a current token exists and has not expired. */
    public static boolean b() {
        return current != null && !current.e();
    }

    /** Whether this token has expired. */
    public boolean e() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
