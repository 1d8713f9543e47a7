/*
 * Passes activity resume and pause on to the state reached through z.a(). Each handler calls e_3.a
 * with its own name, hands the activity to each non-null field among b_3, c_3 and d_3, and then to
 * every value in the maps held by m, n, o_3 and p. Any Throwable is caught and passed to e_3.a
 * with the same name, so a failure partway leaves the later fields unvisited. init does nothing,
 * and support only checks the API level.
 */
package com.support.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ironsource.c.af;
import com.ironsource.c.ai;
import com.ironsource.c.d.c;
import com.ironsource.c.m;
import com.ironsource.c.n;
import com.ironsource.c.o;
import com.ironsource.c.p;
import com.ironsource.c.z;

public class Init {

    /**
     * Empty, so nothing here has to run before onResume or onPause.
     */
    public static void init(Context context) {

    }

    public static boolean support() {
        // True on API level 15 and above; a device on level 14 gets false.
        return Build.VERSION.SDK_INT >= 15;
    }

    public static void onResume(Activity activity) {
        z ironSource = z.a();
        try {
            // The activity is stored in h_3 before any other step, and onPause never clears it, so
            // h_3 keeps the last resumed activity.
            ironSource.h_3 = activity;
            ironSource.e_3.a(c.a_2.API, "onResume()", 1);

            if (ironSource.b_3 != null) {
                ironSource.b_3.a(activity);
            }

            if (ironSource.c_3 != null) {
                ironSource.c_3.a(activity);
            }

            if (ironSource.d_3 != null) {
                // d_3 is given b on resume and a on pause, the reverse of b_3 and c_3.
                ironSource.d_3.b(activity);
            }

            if (ironSource.m != null) {
                for (ai bannerAgent : ironSource.m.a.values()) {
                    bannerAgent.a(activity);
                }
            }

            if (ironSource.n != null) {
                for (af interstitialAgent : ironSource.n.b.values()) {
                    interstitialAgent.a(activity);
                }
            }

            if (ironSource.o_3 != null) {
                m providerRegistry = ironSource.o_3;
                // Values in the o_3 and p maps are skipped for a null activity, while the m and n
                // maps receive it even when it is null.
                if (activity != null) {
                    for (n providerAgent : providerRegistry.a.values()) {
                        providerAgent.a(activity);
                    }
                }
            }

            if (ironSource.p != null) {
                o receiverRegistry = ironSource.p;
                if (activity != null) {
                    for (p receiverAgent : receiverRegistry.a.values()) {
                        receiverAgent.a(activity);
                    }
                }
            }
        } catch (Throwable e) {
            // The Throwable replaces the 1 passed at the start, and nothing after the failing step
            // runs.
            ironSource.e_3.a(c.a_2.API, "onResume()", e);
        }
    }

    public static void onPause(Activity activity) {
        z ironSource = z.a();
        try {
            // Mirrors onResume with each a and b call swapped, and h_3 is left unchanged.
            ironSource.e_3.a(c.a_2.API, "onPause()", 1);
            if (ironSource.b_3 != null) {
                ironSource.b_3.b(activity);
            }

            if (ironSource.c_3 != null) {
                ironSource.c_3.b(activity);
            }

            if (ironSource.d_3 != null) {
                ironSource.d_3.a(activity);
            }
            if (ironSource.m != null) {
                for (ai bannerAgent : ironSource.m.a.values()) {
                    bannerAgent.b(activity);
                }
            }

            if (ironSource.n != null) {
                for (af interstitialAgent : ironSource.n.b.values()) {
                    interstitialAgent.b(activity);
                }
            }

            if (ironSource.o_3 != null) {
                m providerRegistry = ironSource.o_3;
                if (activity != null) {
                    for (n providerAgent : providerRegistry.a.values()) {
                        providerAgent.b(activity);
                    }
                }
            }
            if (ironSource.p != null) {
                o receiverRegistry = ironSource.p;
                if (activity != null) {
                    for (p receiverAgent : receiverRegistry.a.values()) {
                        receiverAgent.b(activity);
                    }
                }
            }
        } catch (Throwable e) {
            // As in onResume, the caught Throwable is passed on with the method name instead of
            // being rethrown.
            ironSource.e_3.a(c.a_2.API, "onPause()", e);
        }
    }
}
