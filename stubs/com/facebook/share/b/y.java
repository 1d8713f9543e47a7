// Stand-in for the Facebook SDK's shared media given by a URI (shrunk name share.b.y).
package com.facebook.share.b;

import android.net.Uri;

public final class y {
    public final Uri a;

    y(Uri uri) {
        this.a = uri;
    }

    public static final class a_2 {
        public Uri b;

        public y a() {
            return new y(b);
        }
    }
}
