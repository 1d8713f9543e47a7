/*
 * Checks that SdkManager.resume and pause hand the activity to every object the test puts into the
 * maps on z.a(). Objects of types ai, af, n and p are registered under one-letter keys. Then each
 * of them, plus the b_3, c_3 and d_3 fields, is checked to hold the activity in resumed and then
 * in paused. A last pause(null) shows which of them record the null and which keep the earlier
 * activity.
 */
package com.support.ironsource;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.ironsource.c.af;
import com.ironsource.c.ai;
import com.ironsource.c.n;
import com.ironsource.c.p;
import com.ironsource.c.q;
import com.ironsource.c.z;
import com.support.google.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void resumeAndPauseReachEveryManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        z sdk = z.a();
        ai banner = new ai();
        af interstitial = new af();
        n provider = new n();
        p receiver = new p();
        // The maps are fields of the z.a() singleton, so these same objects are the ones visited
        // by the later resume and pause calls.
        sdk.m.a.put("b", banner);
        sdk.n.b.put("i", interstitial);
        sdk.o_3.a.put("n", provider);
        sdk.p.a.put("p", receiver);

        SdkManager.resume(activity);
        assertSame(activity, sdk.h_3);
        for (q manager : new q[]{sdk.b_3, sdk.c_3, banner, interstitial, provider, receiver}) {
            assertSame(activity, manager.resumed);
        }
        assertSame(activity, sdk.d_3.resumed);

        SdkManager.pause(activity);
        for (q manager : new q[]{sdk.b_3, sdk.c_3, banner, interstitial, provider, receiver}) {
            assertSame(activity, manager.paused);
        }
        assertSame(activity, sdk.d_3.paused);
        // h_3 keeps the resumed activity; provider and receiver agents skip a null activity.
        SdkManager.pause(null);
        assertSame(activity, sdk.h_3);
        // b_3 takes the null, while provider and receiver keep the earlier activity.
        assertNull(sdk.b_3.paused);
        assertSame(activity, provider.paused);
        assertSame(activity, receiver.paused);
    }
}
