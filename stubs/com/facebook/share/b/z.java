// Stand-in for the Facebook SDK's share content holding a URI media (shrunk name share.b.z).
package com.facebook.share.b;

public final class z {
    public final y a;

    public z(a_2 builder, byte unused) {
        this.a = builder.media;
    }

    public static final class a_2 {
        private y media;

        public a_2 a(y media) {
            this.media = media;
            return this;
        }
    }
}
