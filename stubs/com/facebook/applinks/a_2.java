// Stand-in for the Facebook SDK's deferred app link data (shrunk name a_2). There is no server
// here: the deferred link is the one the host put in pending (none when null), answered later on
// the main thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    public static Uri pending;
    public final Uri a;

    private a_2(Uri uri) {
        this.a = uri;
    }

    public static void a(Context context, a_3 callback) {
        Uri uri = pending;
        new Handler(Looper.getMainLooper()).post(() -> callback.a(uri == null ? null : new a_2(uri)));
    }

    public interface a_3 {
        void a(a_2 data);
    }
}
