// Stand-in for the Facebook SDK's login manager (shrunk name login.m). Login starts the login
// activity through the delegate and ends only when the host hands back its result:
// RESULT_OK with an "access_token" extra (and optional "expires_at", ms) signs in, an "error"
// extra fails, anything else is a cancel. No anonymous classes here: m$3 is a top-level class.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.g;
import com.facebook.i;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public final class m {
    private static m instance;
    public final String a = "NATIVE_WITH_FALLBACK";
    public final String b_3 = "FRIENDS";
    public final String c = "rerequest";
    private boolean expressLogin = true;

    public static synchronized m a() {
        if (instance == null) {
            instance = new m();
        }
        return instance;
    }

    public static boolean a(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    /** Starts the login activity; false when it cannot be started. */
    public static boolean a(q delegate, j.c request) {
        Intent intent = new Intent().setClassName(delegate.a(), "com.facebook.FacebookActivity");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(request.b_3));
        intent.putExtra("app_id", request.d);
        intent.putExtra("auth_type", request.g);
        intent.putExtra("express_login_allowed", a().expressLogin);
        try {
            delegate.a(intent, j.a());
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Logs how a login ended. */
    public static void a(Context context, j.d.a_2 code, Map<String, String> extras, Exception error,
                         boolean tried, j.c request) {
        l logger = b.a(context);
        if (logger == null) {
            return;
        }
        Bundle bundle = l.a(request.e);
        bundle.putString("2_result", code.name());
        if (error != null) {
            bundle.putString("5_error_message", error.getMessage());
        }
        if (extras != null) {
            bundle.putString("6_extras", new JSONObject(extras).toString());
        }
        logger.a.b("fb_mobile_login_complete", bundle);
    }

    public void a(boolean allowed) {
        expressLogin = allowed;
    }

    /** Sends the login activity's results that reach the callback manager to the callback. */
    public void a(com.facebook.e callbackManager, g callback) {
        ((com.facebook.internal.e) callbackManager).b(j.a(), (resultCode, data) -> a(resultCode, data, callback));
    }

    boolean a(int resultCode, Intent data, g callback) {
        String token = data == null ? null : data.getStringExtra("access_token");
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && token != null) {
            com.facebook.a_2 accessToken = new com.facebook.a_2(token, data.getLongExtra("expires_at", Long.MAX_VALUE));
            com.facebook.a_2.a(accessToken);
            if (callback != null) {
                callback.a(accessToken);
            }
        } else if (callback != null) {
            if (error != null) {
                callback.a(new i(error));
            } else {
                callback.a();
            }
        }
        return true;
    }

    public static final class a_2 implements q {
        private final Activity activity;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity a() {
            return activity;
        }

        @Override
        public void a(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class b {
        public static l a(Context context) {
            return context == null ? null : new l(context);
        }
    }
}
