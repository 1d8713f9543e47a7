// Stand-in for the Facebook SDK's login client (shrunk name login.j): the login request and
// the result codes.
package com.facebook.login;

import java.util.Set;

public final class j {
    /** The request code of the login activity. */
    public static int a() {
        return com.facebook.internal.e.b.Login.a();
    }

    public static final class c {
        public final String a;
        public final Set<String> b_3;
        public final String c;
        final String d;
        public final String e;
        public boolean f;
        final String g;

        public c(String loginBehavior, Set<String> permissions, String defaultAudience, String authType,
                 String applicationId, String authId) {
            this.a = loginBehavior;
            this.b_3 = permissions;
            this.c = defaultAudience;
            this.d = applicationId;
            this.e = authId;
            this.g = authType;
        }
    }

    public static final class d {
        public enum a_2 {
            ERROR
        }
    }
}
