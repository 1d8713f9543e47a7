/*
 * A minimal game Activity that starts the SDK in onCreate, then the ad layer, then reports an
 * event. ExampleMain drives it and reads the text collected in out.
 */
package com.support.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.support.google.SdkManager;
import com.support.google.ads.AdMaster;
import com.support.google.ads.BannerAd;
import com.support.google.tracking.TrackerHub;

/**
 * What a game does with the SDK: start it, bring the ads up, show a banner, report an event.
 */
public class ExampleActivity extends Activity {
    /**
     * Gets one line per server extra that the SDK passes to the callback given in onCreate, so
     * ExampleMain can print them all after the run.
     */
    final StringBuilder out = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        SdkManager.init(this, extra -> out.append("server extra: ").append(extra).append('\n'));
        AdMaster.getInstance().init(this);
        TrackerHub.getInstance().trackEvent("example_start");
    }

    void showBanner() {
        BannerAd.getInstance("banner").nextIndex(4, 1);
    }
}
