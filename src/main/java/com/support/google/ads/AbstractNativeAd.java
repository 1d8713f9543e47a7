/*
 * Keeps a queue of loaded native ads for one platform and placement, fills it with parallel loads
 * and hands entries out as views. load works out how many entries the configured cache size still
 * lacks and starts that many loadOne calls. Each loadOne call is raced against a timeout, so its
 * listener hears of it at most once. Loaded data waits in readyAds until pollAd takes it, usually
 * through deliverView, createView or bindView, and hasValidAd prunes entries 30 minutes old or
 * older. Every step is logged through track under the placement and platform set in init.
 */
package com.support.google.ads;

import android.content.Context;
import android.view.View;

import com.support.google.AdConfig;
import com.support.google.ads.view.NativeAdViewHelper;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractNativeAd extends BaseAd {
    /**
     * Load callbacks add to this queue, while pollAd and hasValidAd remove from it; the concurrent
     * queue lets hasValidAd's iterator remove entries while loads keep adding.
     */
    private final ConcurrentLinkedQueue<NativeAdData> readyAds = new ConcurrentLinkedQueue<>();

    protected String adType;
    protected String placement;

    private void loadOne(final Ad2.AdListener2 listener) {
        Timeout timeoutHolder = null;
        try {
            final NativeAdData nativeAd = createNativeAd();
            nativeAd.setConsent(consent);

            timeoutHolder = scheduleTimeout(
                    ((AdConfig.NativeConfig.NativeTimeoutConfig) config).timeoutMs,
                    new Timeout.TimeoutTask() {
                @Override
                public void onTimeout(Timeout t) {
                    // Cancelling clears the callback, so a load result arriving later sees null
                    // and does not report a second outcome.
                    t.cancel();
                    track("load", "fails timeout");
                    listener.onAdLoadFails(AbstractNativeAd.this);
                }
            });

            final Timeout timeoutRef = timeoutHolder;
            nativeAd.load(new NativeAdData.NativeAdLoadListener() {
                @Override
                public void onAdLoadResult(NativeAdData data, int error) {
                    // A successful ad is queued even after the timeout has fired, so a later
                    // pollAd can still use it.
                    if (error == 0) {
                        readyAds.add(data);
                        // a cleared callback means the timeout already fired
                        if (timeoutRef.callback != null) {
                            timeoutRef.cancel();
                            listener.onAdLoadSuccess(AbstractNativeAd.this);
                        } else {
                            track("load", "success but timeout");
                        }
                    } else if (timeoutRef.callback != null) {
                        // reported only while the timeout has not reported it already
                        timeoutRef.cancel();
                        listener.onAdLoadFails(AbstractNativeAd.this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The timeout is cancelled before reporting so it cannot report the same failure a
            // second time.
            if (timeoutHolder != null) {
                timeoutHolder.cancel();
            }
            listener.onAdLoadFails(this);

            track("load", "fails " + e.getMessage());
        }
    }

    protected abstract NativeAdData createNativeAd();

    public View createView(int layoutId, final NativeAdData data, NativeAdData.NativeAdListener listener) {
        return NativeAdViewHelper.createView(context, layoutId, data, listener);
    }

    /**
     * Any earlier binding on the view is released first so the view shows only the new data;
     * helper views bind themselves, plain views go through the static helper.
     */
    public View bindView(View view, final NativeAdData data, NativeAdData.NativeAdListener listener) {
        releaseView(view);

        if (view instanceof NativeAdViewHelper) {
            NativeAdViewHelper helper = (NativeAdViewHelper) view;
            helper.bind(data, listener);
        } else {
            NativeAdViewHelper.bindView(view, data, listener);
        }

        return view;
    }

    /**
     * Removes and returns the oldest ready ad, or null when the queue is empty.
     */
    public NativeAdData pollAd() {
        return readyAds.poll();
    }

    /**
     * A non-null view is reused and rebound; otherwise type serves as the layout id for a new
     * view.
     */
    public void deliverView(int type, View view, NativeAdData.NativeAdListener2 callback, NativeAdData.NativeAdListener listener) {
        if (null != view) {
            callback.onNativeAdLoadSuccess(bindView(view, pollAd(), listener));
        } else {
            callback.onNativeAdLoadSuccess(createView(type, pollAd(), listener));
        }
    }

    @Override
    public void init(Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(appContext, config);
        placement = config.placementId;
        adType = config.platform;
    }

    @Override
    public void show(Ad2.AdInteractionListener listener) {

    }

    /**
     * Only ExpirableNativeAd entries count: each one aged 1800 seconds or more is logged and
     * removed, and any younger one makes the result true. With entries aged 100 and 2000 seconds,
     * the second is dropped and true is returned; entries of other types stay queued but never
     * make the result true.
     */
    @Override
    public boolean hasValidAd() {
        boolean hasAd = false;
        boolean expire = false;
        for (Iterator<NativeAdData> iter = readyAds.iterator(); iter.hasNext(); ) {
            NativeAdData data = iter.next();
            if (data instanceof ExpirableNativeAd) {
                expire = ((ExpirableNativeAd) data).getAgeSeconds() >= 30 * 60;
                if (expire) {
                    try {
                        track("expire", "time " + ((ExpirableNativeAd) data).getAgeSeconds());
                        iter.remove();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                } else {
                    hasAd = true;
                }
            }
        }

        return hasAd;
    }

    public void releaseView(View view) {
        if (view instanceof NativeAdViewHelper) {
            NativeAdViewHelper helper = (NativeAdViewHelper) view;
            helper.release();
        } else {
            NativeAdViewHelper.releaseView(view);
        }
    }

    @Override
    public void load(final Ad2.AdListener2 listener, boolean forLoadAll) {
        track("load", "start");
        AdConfig.NativeConfig.NativeTimeoutConfig nativeConfig = (AdConfig.NativeConfig.NativeTimeoutConfig) config;
        // Example: cacheSize 3 with one ad ready gives 2 loads; a full or overfull queue reports
        // success at once without loading anything.
        int needCount = nativeConfig.cacheSize - readyAds.size();
        if (needCount <= 0) {
            listener.onAdLoadSuccess(this);
            return;
        }

        if (needCount == 1) {
            loadOne(listener);
            return;
        }

        // With several loads in flight the listener must hear once: the first success or failure
        // is passed on and every later outcome is dropped, so an early failure hides later
        // successes, though those ads still enter the queue.
        final Ad2.AdListener2 firstOutcome = new Ad2.AdListener2() {
            private boolean delivered = false;

            @Override
            public synchronized void onAdLoadFails(Ad2 ad) {
                if (delivered) {
                    return;
                }
                delivered = true;
                listener.onAdLoadFails(ad);
            }

            @Override
            public synchronized void onAdLoadSuccess(Ad2 ad) {
                if (delivered) {
                    return;
                }
                delivered = true;
                listener.onAdLoadSuccess(ad);
            }
        };

        for (int i = 0; i < needCount; ++i) {
            loadOne(firstOutcome);
        }
    }

    protected final void track(String op, String state) {
        AdLogger.log("native", placement, adType, op, state);
    }
}
