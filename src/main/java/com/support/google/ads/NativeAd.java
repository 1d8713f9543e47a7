/*
 * Keeps one group of native ad adapters per name, each an AbstractNativeAd with its own queue of
 * loaded ads, and turns queued ads into views. buildView gathers up to the configured maxAds
 * across adapters for NativeAdViewFactory. createView, bindView and pollAd each take one ad from
 * the first adapter holding a valid one. Views are tagged under key 0x04000000 with the adapter
 * that filled them so releaseView can find it later. These calls and checkAndLoad first hand
 * loadAd to SdkEnv.post when autoReload is on.
 */
package com.support.google.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.ads.view.NativeAdViewFactory;
import com.support.google.ads.view.NativeAdViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NativeAd extends AdGroup {
    private static final HashMap<String, NativeAd> instances = new HashMap<String, NativeAd>();
    /**
     * Most ads buildView puts in one view; setup sets it from maxAds.
     */
    private int count;

    private NativeAd(String name) {
        super(name, 5);
    }

    public synchronized static NativeAd find(String name) {
        return instances.get(name);
    }

    public synchronized static NativeAd getOrCreate(String name) {
        if (instances.containsKey(name)) {
            return instances.get(name);
        }
        NativeAd instance = new NativeAd(name);
        instances.put(name, instance);
        return instance;
    }

    /**
     * The tag is cleared after releasing, so a second call on the same view releases nothing.
     */
    public static void releaseView(View view) {
        if (view != null) {
            Object object = view.getTag(0x04000000);
            if (object instanceof AbstractNativeAd) {
                AbstractNativeAd ad = (AbstractNativeAd) object;
                ad.releaseView(view);
            }
            view.setTag(0x04000000, null);
        }
    }

    public static void destroyAll() {
        HashMap<String, NativeAd> cloned = (HashMap<String, NativeAd>) instances.clone();
        instances.clear();
        Set<Map.Entry<String, NativeAd>> entrySet = cloned.entrySet();
        for (Map.Entry<String, NativeAd> entry : entrySet) {
            NativeAd ad = entry.getValue();
            ad.destroy();
        }
    }

    private void scheduleRefresh() {
        if (autoReload) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        }
    }

    /**
     * Each pass takes one ad from every adapter that has one until count is reached; a pass that
     * finds none lowers remaining by one, so the loop always ends. Example: count 3 and two
     * adapters with one ad each gives 2 ads after the first pass, then an empty pass ends it. With
     * no ads collected the result is null.
     */
    public View buildView(int layoutId, int styleId, int screenWidth, NativeAdData.NativeAdListener listener, NativeAdViewFactory.NativeAdViewOptions options) {
        scheduleRefresh();
        int remaining = count;
        ArrayList<NativeAdData> collected = new ArrayList<>();
        while (remaining > 0) {
            boolean foundAd = false;
            for (Ad2 ad : ads) {
                AbstractNativeAd nativeAd = (AbstractNativeAd) ad;
                if (nativeAd.hasValidAd()) {
                    NativeAdData adData = nativeAd.pollAd();
                    collected.add(adData);
                    foundAd = true;
                    remaining--;
                    if (remaining <= 0) {
                        break;
                    }
                }
            }
            if (!foundAd) {
                remaining--;
            }
        }
        View view = null;
        if (collected.size() > 0) {
            view = NativeAdViewFactory.create(appContext, this, layoutId, styleId, screenWidth, collected, listener, options);
        }

        return view;
    }

    /**
     * Takes one ad from the first valid adapter, builds its view and tags it with that adapter;
     * when createView returns null, the next valid adapter is tried.
     */
    public View createView(int layoutId, NativeAdData.NativeAdListener listener) {
        scheduleRefresh();

        View view = null;
        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                AbstractNativeAd nativeAd = (AbstractNativeAd) ad;
                NativeAdData data = nativeAd.pollAd();
                View temp = nativeAd.createView(layoutId, data, listener);
                if (null != temp) {
                    temp.setTag(0x04000000, nativeAd);
                    view = temp;
                }
                if (null != view) {
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Fills the caller's view group with the first valid adapter's ad and tags it; returns null
     * and leaves the view untouched when no adapter has one.
     */
    public View bindView(View view) {
        scheduleRefresh();

        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                AbstractNativeAd nativeAd = (AbstractNativeAd) ad;
                NativeAdData data = nativeAd.pollAd();
                NativeAdViewHelper.fillView((ViewGroup) view, data);
                view.setTag(0x04000000, nativeAd);
                return view;
            }
        }

        return null;
    }

    @Override
    protected Ad2 createAd(Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        try {
            // For platform p the class is com.support.p.Native, which must extend
            // AbstractNativeAd; any failure returns null.
            final String className = String.format("com.support.%s.Native", config.platform);
            SdkLog.log("Native#create " + className);
            AbstractNativeAd ad = Class.forName(className).asSubclass(
                    AbstractNativeAd.class).newInstance();
            ad.init(appContext, config);
            return ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads all adapters and answers callback once. The first failure reports onNativeAdLoadFails.
     * The first success has that adapter build or rebind a view through deliverView, and type
     * serves as the layout id when view is null.
     */
    public void loadAd(final int type, final View view, final NativeAdData.NativeAdListener2 callback, final NativeAdData.NativeAdListener listener) {
        loadAll(new Ad2.AdListener2() {
            private boolean delivered = false;

            @Override
            public synchronized void onAdLoadFails(Ad2 ad) {
                if (delivered) {
                    return;
                }

                delivered = true;
                callback.onNativeAdLoadFails();
            }

            @Override
            public synchronized void onAdLoadSuccess(Ad2 ad) {
                if (delivered) {
                    return;
                }

                delivered = true;
                ((AbstractNativeAd) ad).deliverView(type, view, callback, listener);
            }
        });
    }

    @Override
    final void setup(Context appContext, AdConfig.GroupConfig config, AdChoicesView adChoices) {
        super.setup(appContext, config, adChoices);
        // The cast needs the group config to be a NativeConfig.
        count = ((AdConfig.NativeConfig) config).maxAds;
    }

    /**
     * Besides answering whether any adapter holds an ad, this drops expired ads through hasValidAd
     * and may trigger a reload.
     */
    @Override
    public boolean checkAndLoad() {
        scheduleRefresh();
        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the oldest queued ad of the first adapter holding a valid one, or null.
     */
    public NativeAdData pollAd() {
        scheduleRefresh();
        for (Ad2 ad : ads) {
            final AbstractNativeAd nativeAd = (AbstractNativeAd) ad;
            if (nativeAd.hasValidAd()) {
                return nativeAd.pollAd();
            }
        }

        return null;
    }
}
