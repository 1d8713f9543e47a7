// Stand-in for the Facebook SDK's login logger (shrunk name login.l): login events go to an
// app-events logger.
package com.facebook.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.appevents.h;

public final class l {
    public final h a = new h();
    /** The version of the installed Facebook app, null when it is not installed. */
    public final String c;

    l(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        c = version;
    }

    public static Bundle a(String authId) {
        Bundle bundle = new Bundle();
        bundle.putString("0_auth_logger_id", authId);
        return bundle;
    }
}
