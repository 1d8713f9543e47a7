// Stand-in for IronSource's shrunk logger (com.ironsource.c.d.c) that ironsource/Init reports to.
package com.ironsource.c.d;

import android.util.Log;

public class c {
    public enum a_2 {
        API
    }

    public void a(a_2 tag, String message, int level) {
        Log.println(Log.DEBUG, "IronSource", tag + " " + message + " " + level);
    }

    public void a(a_2 tag, String message, Throwable error) {
        Log.println(Log.ERROR, "IronSource", tag + " " + message + " " + Log.getStackTraceString(error));
    }
}
