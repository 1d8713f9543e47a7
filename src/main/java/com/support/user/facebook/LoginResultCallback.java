/*
 * Every outcome reaches the UCenter listener through initCallback.center. Cancel and error report
 * false at once, while a result is passed to ab.a together with a ProfileCallback built on this
 * object.
 */
package com.support.user.facebook;

import com.android.common.SdkLog;
import com.facebook.a_2;
import com.facebook.g;
import com.facebook.i;
import com.facebook.internal.ab;

/**
 * Turns a login result (the new access token) into the profile request that ends in
 * ProfileCallback. A cancel or an error reports a failed login.
 */
final class LoginResultCallback implements g {
    final FacebookInitCallback initCallback;

    LoginResultCallback(FacebookInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void a(Object result) {
        ab.a((a_2) result, new ProfileCallback(this));
    }

    @Override
    public void a() {
        SdkLog.log("ufb#login cancelled");
        // center.listener must be set before a cancel or error arrives, or this line throws
        // NullPointerException.
        initCallback.center.listener.onReceiveLoginResult(false);
    }

    @Override
    public void a(i error) {
        SdkLog.log("ufb#login error: " + error);
        initCallback.center.listener.onReceiveLoginResult(false);
    }
}
