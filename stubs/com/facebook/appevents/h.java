// Stand-in for the Facebook SDK's app-events logger implementation (shrunk name h). There is no
// upload here: each event is recorded in logged as a copy of its parameters plus "_eventName"
// and, when given, "_valueToSum".
package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

import com.facebook.m;
import com.facebook.w;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class h {
    public static final String a = "AppEventsLogger";
    public static final List<Bundle> logged = new ArrayList<>();

    public void a(String name, Bundle params) {
        c(name, null, params);
    }

    /** Logs an event that the SDK itself raises. */
    public void b(String name, Bundle params) {
        c(name, null, params);
    }

    public void a(BigDecimal amount, Currency currency, Bundle params, boolean implicit) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("fb_currency", currency.getCurrencyCode());
        if (implicit) {
            event.putString("_implicitlyLogged", "1");
        }
        c("fb_mobile_purchase", amount.doubleValue(), event);
    }

    void c(String name, Double value, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_eventName", name);
        if (value != null) {
            event.putDouble("_valueToSum", value);
        }
        synchronized (logged) {
            logged.add(event);
        }
        if (m.b(w.APP_EVENTS)) {
            Log.d(a, "event " + event);
        }
    }
}
