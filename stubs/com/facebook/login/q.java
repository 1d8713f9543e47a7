// Stand-in for the Facebook SDK's activity start delegate (shrunk name login.q).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

public interface q {
    Activity a();

    void a(Intent intent, int requestCode);
}
