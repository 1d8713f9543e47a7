// Stand-in for IronSource's shrunk lifecycle manager (com.ironsource.c.q): notes the activity it
// is given on resume (a) and on pause (b).
package com.ironsource.c;

import android.app.Activity;

public class q {
    public Activity resumed;
    public Activity paused;

    public void a(Activity activity) {
        resumed = activity;
    }

    public void b(Activity activity) {
        paused = activity;
    }
}
