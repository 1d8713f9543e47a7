// Stand-in for the Facebook SDK's game request content (shrunk name share.b.d).
package com.facebook.share.b;

public final class d {
    public final String a;
    public final String d;

    public d(b builder, byte unused) {
        this.a = builder.a;
        this.d = builder.d;
    }

    public static final class b {
        /** The message. */
        public String a;
        /** The title. */
        public String d;
    }
}
