/*
 * After a() runs, center.callbackManager holds a new instance, and that instance is handed on
 * together with a LoginResultCallback built on this object, which later reaches UCenter through
 * center.
 */
package com.support.user.facebook;

import com.facebook.m;

/**
 * Runs once the Facebook SDK is up: gives UCenter its callback manager and routes the login
 * manager's results to a LoginResultCallback.
 */
final class FacebookInitCallback implements m.a_2 {
    final UCenter center;

    FacebookInitCallback(UCenter center) {
        this.center = center;
    }

    @Override
    public void a() {
        center.callbackManager = new com.facebook.internal.e();
        com.facebook.login.m.a().a(center.callbackManager, new LoginResultCallback(this));
    }
}
