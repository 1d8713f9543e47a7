// Stand-in for the Google Mobile Ads SDK's native express view: a solid placeholder that loads
// through StubServer.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;

    public NativeExpressAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        // Here the dp size becomes pixel layout params, with -1 and -2 read as MATCH_PARENT and
        // WRAP_CONTENT; the SDK sizes the ad in dp without replacing them.
        setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StubServer.load(adUnitId, StubServer.forListener(listener));
    }

    /** A destroyed view drops its listener, so a later load reports nothing. */
    public void destroy() {
        listener = null;
    }
}
