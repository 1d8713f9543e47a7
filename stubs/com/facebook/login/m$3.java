// Stand-in for the Facebook SDK's static login result callback (shrunk name login.m$3): hands
// a login activity's result to the login manager when no callback manager took it.
package com.facebook.login;

import android.content.Intent;

public final class m$3 implements com.facebook.internal.e.a {
    private final m manager;

    public m$3(m manager) {
        this.manager = manager;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return manager.a(resultCode, data, null);
    }
}
