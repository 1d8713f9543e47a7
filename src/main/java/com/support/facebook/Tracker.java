/*
 * Sends app tracking calls to an SDK logger: each track or log method packs its arguments into a
 * Bundle under fixed keys, picks an event name and an optional numeric value, and hands them to
 * appEventsLogger inside a try/catch. initTracker starts the SDK, and its ready callback stores
 * the logger and retries install-referrer handling. The referrer path reads a deferred app link,
 * keeps the utm pairs, forwards them to TrackerHub, caches the trimmed link and passes it to
 * AdFullManager. appEventsLogger and referrerHandled are the state shared across these calls.
 * trackScreen does not use the logger field.
 */
package com.support.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.common.SdkCache;
import com.android.common.SdkLog;
import com.facebook.applinks.a_2;
import com.facebook.appevents.g;
import com.facebook.appevents.h;
import com.facebook.m;
import com.facebook.p;
import com.facebook.t;
import com.facebook.w;
import com.support.google.AdFullManager;
import com.support.google.AdConfig;
import com.support.google.tracking.TrackerHub;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards events to the logger built in initTracker's callback. Until that callback assigns
 * appEventsLogger, every log call here throws, and the event is only printed, not queued.
 */
public class Tracker implements com.support.google.tracking.Tracker
{
    /**
     * Null until initTracker's ready callback assigns it; read by every track and log method
     * except trackScreen.
     */
    private g appEventsLogger;

    /**
     * Set to true only after a non-null app link has been processed, and never reset, so every
     * later call in the process skips the request.
     */
    private boolean referrerHandled;

    /**
     * Logs the bare event name, passing null where the other methods pass a Bundle.
     */
    @Override
    public void trackEvent(String name)
    {
        try {
            this.appEventsLogger.a.a(name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float d becomes the event's numeric value, alongside a fixed Bundle describing a product
     * rated out of 5.
     */
    @Override
    public void setSampleRate(float d)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_content_type", "product");
            bns.putString("fb_content", "[]");
            bns.putString("fb_content_id", "Rate");
            bns.putInt("fb_max_rating_value", 5);
            this.appEventsLogger.a("fb_mobile_rate", d, bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackMetric(String id, float price, String currency)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_content_id", id);
            // Read from the float's own digits, so 0.99f gives 0.99.
            BigDecimal amount = new BigDecimal(String.valueOf(price));
            // Currency.getInstance throws for an unknown or null code; the catch below then skips
            // the purchase entirely.
            Currency purchaseCurrency = Currency.getInstance(currency);
            // logs through the logger's implementation, warning when implicit purchase logging is on
            h loggerImpl = this.appEventsLogger.a;
            if (com.facebook.appevents.c.d.b()) {
                Log.w(h.a,
                        "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events");
            }
            loggerImpl.a(amount, purchaseCurrency, bns, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackError(String desc)
    {
        // The description is the only parameter, and no numeric value is passed.
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_description", desc);
            this.appEventsLogger.a("fb_mobile_achievement_unlocked", bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackWarning(String level)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_level", level);
            this.appEventsLogger.a("fb_mobile_level_achieved", bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackValue(String id, String orderId, String currency, float value)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_content_id", id);
            bns.putString("fb_order_id", orderId);
            bns.putString("fb_currency", currency);
            // The float value becomes the event's numeric value; id, order and currency go in as
            // strings.
            this.appEventsLogger.a("Subscribe", value, bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackFlag(String currency, boolean value, float pricing, String productid)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_content_id", productid);
            bns.putString("fb_content_type", "product");
            bns.putString("fb_content", "[]");
            bns.putInt("fb_num_items", 1);
            // The boolean is stored as a number, so true gives 1 and false gives 0.
            bns.putInt("fb_payment_info_available", value ? 1 : 0);
            bns.putString("fb_currency", currency);
            // pricing is passed as the event's numeric value, and the item count is fixed at 1.
            this.appEventsLogger.a("fb_mobile_initiated_checkout", pricing, bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackDebug(String id)
    {
        try {
            Bundle bns = new Bundle();
            bns.putString("fb_content_id", id);
            bns.putString("fb_content", "[]");
            // Success is stored as the string "1", not as an int.
            bns.putString("fb_success", "1");
            this.appEventsLogger.a("fb_mobile_tutorial_completion", bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logAdClick(int adType, String adpos, String platform, String fst) {
        try {
            Bundle bns = new Bundle();
            bns.putString("ad_pos", adpos);
            bns.putString("platform", platform);
            bns.putString("fst", fst);
            // The int ad type is turned into its name, so the event carries text rather than a
            // number; logAdShow builds the same Bundle under a different event name.
            bns.putString("ad_type", AdConfig.AdType.nameOf(adType));
            this.appEventsLogger.a("AdClick", bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logAdShow(int adType, String adpos, String platform, String fst) {
        try {
            Bundle bns = new Bundle();
            bns.putString("ad_pos", adpos);
            bns.putString("platform", platform);
            bns.putString("fst", fst);
            bns.putString("ad_type", AdConfig.AdType.nameOf(adType));
            this.appEventsLogger.a("AdImpression", bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        // Creates no logger, so track calls made after init alone stay without one until
        // initTracker's callback runs.
        trackInstallReferrer(context);
    }

    /**
     * The app link is requested asynchronously. This method can be reached from init, from
     * initTracker directly, and from initTracker's ready callback, and the two guards decide
     * whether a request goes out.
     */
    private void trackInstallReferrer(Context context) {
        // The cache key keeps this to one run across launches, and referrerHandled does the same
        // within a process: it is checked when asking and again when an answer arrives.
        if (!referrerHandled && !SdkCache.cache().hasObject("com.facebook.vending.INSTALL_REFERRER")) {
            a_2.a(context, new a_2.a_3()
            {
                @Override
                public void a(a_2 appLinkData)
                {
                    // With a null app link, referrerHandled stays false, so a later call asks
                    // again.
                    if (appLinkData != null && !referrerHandled) {
                        // extracts the utm parameters from the deferred app link's referrer
                        String url = URLDecoder.decode(appLinkData.a.toString());
                        url = url.substring(url.indexOf("&")+1);
                        // Acts as the set of wanted keys; each key is removed once matched, so
                        // only the first occurrence of a key is kept.
                        HashMap<String, Boolean> utmKeys = new HashMap<>();
                        utmKeys.put("utm_source", true);
                        utmKeys.put("utm_medium", true);
                        utmKeys.put("utm_term", true);
                        utmKeys.put("utm_content", true);
                        utmKeys.put("utm_campaign", true);
                        HashMap<String, Object> bundle = new HashMap<>();

                        // Takes what follows "referrer=" (9 characters). For example,
                        // "a=1&referrer=utm_source=x&utm_medium=y" becomes
                        // "utm_source=x&utm_medium=y", which splits into two pairs. Without
                        // "referrer=", the whole string is split.
                        int referrerAt = url.indexOf("referrer=");
                        String[] pairs = (referrerAt < 0 ? url : url.substring(referrerAt + 9)).split("&");
                        // A referrer holding a single pair is parsed too.
                        if (pairs.length > 0) {
                            for (String v : pairs) {
                                // Pairs without a value are skipped: "utm_term=" splits to one
                                // element. A value that itself holds "=" keeps only its first
                                // part, so "utm_content=a=b" gives "a".
                                String[] keyval = v.split("=");
                                if (keyval.length > 1) {
                                    String key = keyval[0];
                                    String val = keyval[1];
                                    if (utmKeys.containsKey(key)) {
                                        bundle.put(key, val);
                                        // Each match is also passed to TrackerHub.trackScreen as a
                                        // name and value.
                                        TrackerHub.getInstance().trackScreen(key, val);
                                        utmKeys.remove(key);
                                    }
                                }
                            }
                        }
                        // Sent even when no utm key matched, in which case the map is empty.
                        TrackerHub.getInstance().trackEventParams("fb_referrer", bundle);
                        // Caches the string trimmed at the first "&", not the raw link; this entry
                        // is what makes the guard skip the request on later launches.
                        SdkCache.cache().saveObject("com.facebook.vending.INSTALL_REFERRER", url);
                        AdFullManager.getInstance().setReferrer(url);
                        // Set last, after the cache write and the hand-off to AdFullManager.
                        referrerHandled = true;
                    }
                }
            });
        }
    }

    @Override
    public void initTracker(final Context context, final AdConfig.TrackerOptions options)
    {
        m.p();
        if(SdkLog.debug())
        {
            m.d();
            m.a(w.APP_EVENTS);
        }

        // The callback first stores the logger from g.b, then retries referrer handling. The
        // direct call after this registration does not wait for the callback.
        m.a(context, new m.a_2()
        {
            @Override
            public void a()
            {
                SdkLog.log("Tracker#fb inited");
                appEventsLogger = g.b(context, options.appId);
                trackInstallReferrer(context);
            }
        });
        trackInstallReferrer(context);
    }

    /**
     * bundle must be non-null, because the loop runs outside the try. Only String, Integer, Long,
     * Double and Float values are copied, and any other type, including null, is logged and
     * dropped. A numeric "value" entry also becomes the event's value, so {"value": 3, "k": "x"}
     * logs 3.0 with both keys. A String "value" is kept in the Bundle but not used as the value.
     */
    @Override
    public void trackEventParams(String event, Map<String, Object> bundle)
    {
        Bundle bns = new Bundle();
        // Stays 0 when there is no numeric "value" entry.
        double value = 0;
        for(Map.Entry<String, Object> entry : bundle.entrySet())
        {
            Object v = entry.getValue();
            if(v instanceof String)
            {
                bns.putString(entry.getKey(), (String)v);
            }
            else if(v instanceof Integer)
            {
                bns.putInt(entry.getKey(), (int)v);
                if(entry.getKey().equals("value"))
                {
                    value = (Integer) v;
                }
            }
            else if(v instanceof Long)
            {
                bns.putLong(entry.getKey(), (long)v);
                if(entry.getKey().equals("value"))
                {
                    value = (Long) v;
                }
            }
            else if(v instanceof Double)
            {
                bns.putDouble(entry.getKey(), (double)v);
                if(entry.getKey().equals("value"))
                {
                    value = (Double) v;
                }
            }
            else if(v instanceof Float)
            {
                bns.putFloat(entry.getKey(), (float)v);
                if(entry.getKey().equals("value"))
                {
                    value = (Float) v;
                }
            }
            else
            {
                SdkLog.log("Error: unsupported event: "+event+" with data "+entry.getKey()+" : "+v);
            }
        }
        try {
            this.appEventsLogger.a(event, value, bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackTiming(String event, String action, String label, long val)
    {
        Bundle bns = new Bundle();
        bns.putString("action", action);
        bns.putString("label", label);
        // val goes into the Bundle under "value" and is also passed as the event's numeric value.
        bns.putLong("value", val);
        try {
            this.appEventsLogger.a(event, val, bns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackScreen(String name, String value)
    {
        // name must be non-null. The name "uid" sends value to g.a alone; any other name goes as a
        // one-pair Bundle, with a callback that ignores the response.
        if(name.equals("uid"))
        {
            g.a(value);
        }
        else {
            Bundle bns = new Bundle();
            bns.putString(name, value);
            g.a(bns, new p.b()
            {
                @Override
                public void a(t response)
                {
                }
            });
        }
    }
}
