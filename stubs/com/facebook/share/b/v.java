// Stand-in for the Facebook SDK's shared photo (shrunk name share.b.v).
package com.facebook.share.b;

import android.graphics.Bitmap;

public final class v {
    public final Bitmap a;

    v(Bitmap bitmap) {
        this.a = bitmap;
    }

    public static final class a_2 {
        public Bitmap b;

        public v a() {
            return new v(b);
        }
    }
}
