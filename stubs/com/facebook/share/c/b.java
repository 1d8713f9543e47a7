// Stand-in for the Facebook SDK's game request dialog (shrunk name share.c.b). Showing starts
// the request activity; it ends when the host hands back its result: an "error" extra fails,
// RESULT_OK gives the recipients of the "to" extra, anything else is a cancel.
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.g;
import com.facebook.i;
import com.facebook.internal.e;

import java.util.List;

public final class b {
    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    /** Whether the dialog can show: it is a web dialog here, always available. */
    public static boolean d() {
        return true;
    }

    public void a(com.facebook.e callbackManager, g callback) {
        ((e) callbackManager).b(e.b.GameRequest.a(), (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.a(new i(error));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.a(new a_2(data.getStringArrayListExtra("to")));
            } else {
                callback.a();
            }
            return true;
        });
    }

    public void a(com.facebook.share.b.d content) {
        Intent intent = new Intent("com.facebook.share.GAME_REQUEST")
                .putExtra("title", content.d)
                .putExtra("message", content.a);
        activity.startActivityForResult(intent, e.b.GameRequest.a());
    }

    public static final class a_2 {
        public final List<String> b;

        a_2(List<String> to) {
            this.b = to;
        }
    }
}
