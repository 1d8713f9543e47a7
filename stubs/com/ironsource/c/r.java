// Stand-in for IronSource's shrunk manager (com.ironsource.c.r) whose resume is b and pause is a;
// it notes the activity it is given.
package com.ironsource.c;

import android.app.Activity;

public class r {
    public Activity resumed;
    public Activity paused;

    public void b(Activity activity) {
        resumed = activity;
    }

    public void a(Activity activity) {
        paused = activity;
    }
}
