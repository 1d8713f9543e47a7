// Stand-in for IronSource's shrunk SDK object (com.ironsource.c.z): the singleton whose activity,
// logger and managers ironsource/Init walks on resume and pause.
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.d.c;

public class z {
    private static final z instance = new z();

    public Activity h_3;
    public final c e_3 = new c();
    public q b_3 = new q();
    public q c_3 = new q();
    public r d_3 = new r();
    public aj m = new aj();
    public ag n = new ag();
    public m o_3 = new m();
    public o p = new o();

    public static z a() {
        return instance;
    }
}
