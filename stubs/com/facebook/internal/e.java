// Stand-in for the Facebook SDK's callback manager (shrunk name internal.e): activity results
// go to the callback registered for their request code, this manager's own before the static one.
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class e implements com.facebook.e {
    private static final Map<Integer, a> statics = new HashMap<>();
    private final Map<Integer, a> callbacks = new HashMap<>();

    public static synchronized void a(int requestCode, a callback) {
        statics.put(requestCode, callback);
    }

    public void b(int requestCode, a callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        a callback = callbacks.get(requestCode);
        if (callback == null) {
            synchronized (e.class) {
                callback = statics.get(requestCode);
            }
        }
        return callback != null && callback.a(resultCode, data);
    }

    public interface a {
        boolean a(int resultCode, Intent data);
    }

    /** Request codes of the SDK's activities. */
    public enum b {
        Login, Share, GameRequest;

        public int a() {
            return 0xface + ordinal();
        }
    }
}
