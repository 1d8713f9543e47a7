// Stand-in for the Facebook SDK's graph response (shrunk name t): the JSON answer or the error.
package com.facebook;

import org.json.JSONObject;

public final class t {
    public final JSONObject a;
    public final l b;

    public t(JSONObject a, l b) {
        this.a = a;
        this.b = b;
    }
}
