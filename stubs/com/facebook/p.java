// Stand-in for the Facebook SDK's graph request (shrunk name p). There is no network here: a
// request answers on the main thread with the JSON text that the host put in answers for its
// path, or with an error (no answer, bad JSON, or no active access token).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class p {
    public static final Map<String, String> answers = new HashMap<>();
    private final a_2 token;
    private final String path;
    public Bundle d = new Bundle();
    private b callback;

    public p(a_2 token, String path) {
        this.token = token;
        this.path = path;
    }

    public void a(b callback) {
        this.callback = callback;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            t response = answer();
            if (callback != null) {
                callback.a(response);
            }
        });
    }

    private t answer() {
        if (token == null || token.e()) {
            return new t(null, new l(new i("An active access token must be used to query " + path)));
        }
        String json = answers.get(path);
        if (json == null) {
            return new t(null, new l(new i("No answer for " + path)));
        }
        try {
            return new t(new JSONObject(json), null);
        } catch (JSONException e) {
            return new t(null, new l(new i(e.getMessage())));
        }
    }

    public interface b {
        void a(t response);
    }
}
