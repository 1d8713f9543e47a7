// Stand-in for the Facebook SDK's utilities (shrunk name ab).
package com.facebook.internal;

import com.facebook.i;
import com.facebook.p;

import org.json.JSONObject;

public final class ab {
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }

    /** Asks the graph for the user of the token ("me") and hands the answer to the callback. */
    public static void a(com.facebook.a_2 token, final a_2 callback) {
        p request = new p(token, "me");
        request.d.putString("fields", "id,name,first_name,middle_name,last_name,link");
        request.a(response -> {
            if (response.b == null) {
                callback.a(response.a);
            } else {
                callback.a(response.b.f);
            }
        });
        request.a();
    }

    public interface a_2 {
        void a(i error);

        void a(JSONObject user);
    }
}
