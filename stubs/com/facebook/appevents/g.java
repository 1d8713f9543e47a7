// Stand-in for the Facebook SDK's app-events logger (shrunk name g): events go to its h.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.p;

public final class g {
    private static a_2 flushBehavior = a_2.a;
    private static String userId;
    public final h a = new h();

    private g() {
    }

    public static g b(Context context, String appId) {
        return new g();
    }

    public static void a(a_2 behavior) {
        flushBehavior = behavior;
    }

    public static void a(String id) {
        userId = id;
    }

    /** Sends properties of the user set by a(String) to the graph; its answer goes to the callback. */
    public static void a(Bundle properties, p.b callback) {
        p request = new p(com.facebook.a_2.a(), "user_properties");
        request.d.putString("user_unique_id", userId);
        request.d.putBundle("data", properties);
        request.a(callback);
        request.a();
    }

    /** Logs the app's activation. */
    public static void a(Application application) {
        new g().a.b("fb_mobile_activate_app", null);
    }

    public void a(String name, Bundle params) {
        a.a(name, params);
    }

    public void a(String name, double value, Bundle params) {
        a.c(name, value, params);
    }

    public enum a_2 {
        a
    }
}
