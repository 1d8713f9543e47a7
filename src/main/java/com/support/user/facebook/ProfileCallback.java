/*
 * Handles the answer to a profile request made for a LoginResultCallback, reaching the UCenter
 * through owner.initCallback.center. On failure it logs the exception and reports a failed login.
 * On success it builds an x from the id, name fields and link of the JSON object, passes it to
 * x.a, and has the center rebuild its selfJson through updateSelf. It then reports a successful
 * login and starts a friends fetch or reports an empty list.
 */
package com.support.user.facebook;

import android.net.Uri;

import com.android.common.SdkLog;
import com.facebook.i;
import com.facebook.internal.ab;
import com.facebook.x;

import org.json.JSONObject;

final class ProfileCallback implements ab.a_2 {
    final LoginResultCallback owner;

    ProfileCallback(LoginResultCallback loginCallback) {
        super();
        owner = loginCallback;
    }

    @Override
    public final void a(i facebookException) {
        SdkLog.log("ufb#Got unexpected exception: " + facebookException);
        if (owner.initCallback.center.listener != null)
            owner.initCallback.center.listener.onReceiveLoginResult(false);
    }

    @Override
    public final void a(JSONObject openGraphObject) {
        String id = openGraphObject.optString("id");
        if (id == null) {
            return;
        }
        String link = openGraphObject.optString("link");
        x user = new x(id, openGraphObject.optString("first_name"), openGraphObject
                .optString("middle_name"), openGraphObject.optString("last_name"), openGraphObject
                .optString("name"), link != null ? Uri.parse(link) : null);
        x.a(user);
        owner.initCallback.center.updateSelf();
        // A center released while the profile was asked for has no listener left to tell.
        if (owner.initCallback.center.listener == null) {
            return;
        }
        owner.initCallback.center.listener.onReceiveLoginResult(true);
        // fetchFriends returns false when friends are already cached or were not requested, so the
        // listener gets "[]" here; otherwise the request's own callback reports the list.
        if (!owner.initCallback.center.fetchFriends()) {
            owner.initCallback.center.listener.onReceiveFriends("[]");
        }
    }
}
