// Stand-in for the Google Mobile Ads SDK's publisher banner view: a solid placeholder of the first
// ad size that loads through StubServer, reports its impression once shown and its click when
// tapped.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StubServer;

public final class PublisherAdView extends View {
    private String adUnitId;
    private AdListener listener;
    private AdSize[] sizes;
    private boolean loaded;
    private boolean paused;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdSizes(AdSize... sizes) {
        this.sizes = sizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        final AdListener l = listener;
        StubServer.load(adUnitId, new StubServer.Result() {
            @Override
            public void onLoaded() {
                if (!destroyed) {
                    loaded = true;
                    if (l != null) {
                        l.onAdLoaded();
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (l != null) {
                    l.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /**
     * Measures at the first ad size in dp; a negative width or height takes what the parent offers.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (sizes != null && sizes.length > 0) {
            float density = getResources().getDisplayMetrics().density;
            int w = sizes[0].getWidth() < 0 ? getMeasuredWidth() : (int) (sizes[0].getWidth() * density);
            // A negative height measures as 50 dp, so SMART_BANNER on a screen of density 2.0 is
            // full width by 100 px; the SDK picks a smart banner's height from the screen instead.
            int h = sizes[0].getHeight() < 0 ? (int) (50 * density) : (int) (sizes[0].getHeight() * density);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !paused && listener != null) {
            listener.onAdImpression();
        }
    }

    /** A tap on a loaded ad opens its landing page, outside the app. */
    @Override
    public boolean performClick() {
        if (loaded && listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
        return super.performClick();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
