/*
 * Single coordinator for all ad placements. init runs once: it tries to create the optional
 * provider by reflection and then builds the banner, full-screen, native and, from an Activity,
 * reward groups from AdConfig, all sharing one consent object. The static helpers look up a
 * placement by key and delegate to its BannerAd or NativeAd, returning null or false when the key
 * is unknown. showAd and isAdReadyToShow walk the frequency config in order. The full and video
 * paths fall back to the placement named "fallback".
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.AdLifecycle;
import com.support.google.ads.view.NativeAdViewFactory;

public final class AdMaster implements AdLifecycle {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static final AdMaster instance = new AdMaster();
    public AdChoicesView consent;
    public DeliciousAdProvider master;
    public Ad2.LoadingCallback loadingCallback;
    /**
     * Set by the first init call so later calls do nothing.
     */
    private boolean started;
    /**
     * Started for a video placement when neither it nor the fallback has an ad ready.
     */
    private InterstitialFetcher rewardFetcher = new InterstitialFetcher();
    public boolean initialized;
    public boolean homeEnabled;
    public boolean adsLoaded;
    public boolean reserved;

    private AdMaster() {
    }

    public static View getAdView(String key) {
        BannerAd banner = BannerAd.get(key);
        if (banner != null) {
            // Hands the banner's view over to the caller; null when the key has no banner.
            return banner.detachView();
        }
        return null;
    }

    public static View getNativeAdViewWithStyle(String key, int layoutId, int styleId, int screenWidth, NativeAdData.NativeAdListener listener, NativeAdViewFactory.NativeAdViewOptions options) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            // Delegates view building to the placement's NativeAd; null when the key has no
            // NativeAd.
            return container.buildView(layoutId, styleId, screenWidth, listener, options);
        }
        return null;
    }

    public static View getNativeAdView(String key, int layoutId, NativeAdData.NativeAdListener listener) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            return container.createView(layoutId, listener);
        }
        return null;
    }

    public static AdMaster getInstance() {
        return instance;
    }

    public static void registerHomeKeyListener(Activity activity) {
        SdkEnv.registerHomeKey(activity);
    }

    public static void loadNativeAd(String key, int layoutId, NativeAdData.NativeAdListener2 listener, NativeAdData.NativeAdListener adListener) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            container.loadAd(layoutId, null, listener, adListener);
        } else {
            // For an unknown key the listener is called directly, so it must not be null in that
            // case.
            listener.onNativeAdLoadFails();
        }
    }

    public static void removeNativeView(String key, View view) {
        BannerAd banner = BannerAd.get(key);
        // The banner lookup only gates the call; the view is removed by a static helper, not by
        // that banner.
        if (banner != null) {
            BannerAd.removeFromParent(view);
        }
    }

    public static void showNativeAd(String key, View view, NativeAdData.NativeAdListener2 listener, NativeAdData.NativeAdListener adListener) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            // Layout id 0 is passed together with the caller's existing view, unlike loadNativeAd,
            // which passes a layout id and no view.
            container.loadAd(0, view, listener, adListener);
        } else {
            listener.onNativeAdLoadFails();
        }
    }

    public static void unregisterHomeKeyListener(Activity activity) {
        SdkEnv.unregisterHomeKey(activity);
    }

    private void createConsent(Context context) {
        try {
            SdkLog.log("Consent#create: gdpr");
            // Any failure here, such as a missing class, a wrong type or a failed construction or
            // init, falls back to EmptyConsent, so consent is non-null after this method.
            AdChoicesView created = Class.forName("com.support.gdpr.Consent").asSubclass(AdChoicesView.class).newInstance();
            created.init(context, AdConfig.getInstance().consentConfig);
            consent = created;
        } catch (Exception e) {
            e.printStackTrace();
            consent = new EmptyConsent();
        }
    }

    public static void releaseNativeView(String key, View view) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            NativeAd.releaseView(view);
        }
    }

    public static View bindNativeView(String key, View inner) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            return container.bindView(inner);
        }
        return null;
    }

    private void createMaster() {
        if (master == null) {
            try {
                SdkLog.log("delicious#create: master");
                // If reflection fails, master stays null and init still goes on to set up the
                // groups.
                master = Class.forName("com.support.delicious.Master").asSubclass(DeliciousAdProvider.class).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNativeAdAvailable(String key) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            // checkAndLoad can also start a background load when nothing is ready.
            return container.checkAndLoad();
        }
        return false;
    }

    @Override
    public final void destroy() {
    }

    public final void init(Context context) {
        boolean shouldInit = false;
        // Only the check-and-set runs under the lock, so exactly one caller gets shouldInit and
        // the setup work runs outside the lock.
        synchronized (this) {
            if (!started) {
                started = true;
                shouldInit = true;
            }
        }
        if (shouldInit) {
            createMaster();
            // false means reward groups are not built here; that needs a later initAds call with
            // an Activity.
            initAds(context, false);
        }
    }

    public static NativeAdData getNativeAdConfig(String key) {
        NativeAd container = NativeAd.find(key);
        if (container != null) {
            // pollAd is called on the placement's NativeAd; null when the key is unknown.
            return container.pollAd();
        }
        return null;
    }

    public final void initAds(Context context, boolean isActivity) {
        AdConfig config = AdConfig.getInstance();
        // Consent is created once and reused for every group on later calls.
        if (consent == null) {
            createConsent(context);
        }
        // Reward stores are only destroyed and rebuilt for an Activity with isActivity set;
        // otherwise existing reward stores are kept.
        if (isActivity && (context instanceof Activity)) {
            RewardAdStore.destroyAll();
            for (AdConfig.GroupConfig vcfg : config.rewardConfigs.values()) {
                if (vcfg.enabled) {
                    RewardAdStore.getInstance(vcfg.placement).setup(context, vcfg, consent);
                }
            }
        }
        // Each category is destroyed before rebuilding, so a repeat call replaces its groups;
        // banners are cleared even when no banner config exists.
        BannerAd.destroyAll();
        if (config.bannerConfigs != null && config.bannerConfigs.size() > 0) {
            for (AdConfig.GroupConfig cfg : config.bannerConfigs.values()) {
                if (cfg.enabled) {
                    BannerAd.getInstance(cfg.placement).setup(context, cfg, consent);
                }
            }
        }
        FullAd.destroyAll();
        // Full-screen groups are only rebuilt from an Activity context, although the old ones are
        // destroyed either way.
        if (config.fullConfigs != null && config.fullConfigs.size() > 0 && (context instanceof Activity)) {
            for (AdConfig.GroupConfig cfg : config.fullConfigs.values()) {
                if (cfg.enabled) {
                    FullAd.getInstance(cfg.placement).setup(context, cfg, consent);
                }
            }
        }
        NativeAd.destroyAll();
        for (AdConfig.NativeConfig cfg : config.nativeConfigs.values()) {
            if (cfg.enabled) {
                NativeAd.getOrCreate(cfg.placement).setup(context, cfg, consent);
            }
        }
    }

    public final void showAd(Ad2.AdInteractionListener listener) {
        boolean shown = false;
        AdConfig.AdFrequency config = AdConfig.getInstance().frequency;
        // types and placements are read by the same index. The first entry whose ad is ready wins,
        // and types other than "full" and "video" are skipped.
        for (int i = 0; i < config.types.length; i++) {
            String key = config.placements[i];
            if ("full".equals(config.types[i])) {
                if (isFullAdReady(key)) {
                    showFullAd(key, listener);
                    // Stores the time in seconds as an int under AD_HOME_TIME for isAdReadyToShow.
                    // It is saved before the posted show runs.
                    SdkCache.cache().saveObject("AD_HOME_TIME", (int) (System.currentTimeMillis() / 1000));
                    shown = true;
                    break;
                }
            } else if ("video".equals(config.types[i]) && isVideoAdReady(key)) {
                showVideoAd(key, listener);
                SdkCache.cache().saveObject("AD_HOME_TIME", (int) (System.currentTimeMillis() / 1000));
                shown = true;
                break;
            }
        }
        if (!shown) {
            // The listener must not be null when nothing is ready.
            listener.onAdShowFails();
        }
    }

    /**
     * Runs on SdkEnv's posted task. The "fallback" group is tried when the key has no group or its
     * group fails to show, as isFullAdReady counts it. listener may be null.
     */
    public final void showFullAd(String key, Ad2.AdInteractionListener listener) {
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                boolean shown = false;

                SdkLog.log("AdMaster#show full " + key);
                FullAd full = FullAd.get(key);
                if (full != null) {
                    shown = full.show(listener);
                }
                if (!shown) {
                    FullAd fallback = FullAd.get("fallback");
                    if (fallback != null) {
                        shown = fallback.show(listener);
                    }
                }
                if (!shown && listener != null) {
                    listener.onAdShowFails();
                }
            }
        });
    }

    public final void showVideoAd(String key, Ad2.AdInteractionListener listener) {
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                boolean shown = false;

                SdkLog.log("AdMaster#show video " + key);
                RewardAdStore store = RewardAdStore.get(key);
                // The fallback is only tried when the key has its own store; an unknown key goes
                // straight to failure.
                if (store != null) {
                    shown = store.showFirstValidAd(listener);
                    if (!shown) {
                        SdkLog.log("Reward ad " + key + " not available, will try to show the fallback");
                        RewardAdStore fallback = RewardAdStore.get("fallback");
                        if (fallback != null && fallback.showFirstValidAd(listener)) {
                            SdkLog.log("Reward ad " + key + " fallback show successfully");
                            shown = true;
                        }
                    }
                }
                if (!shown && listener != null) {
                    listener.onAdShowFails();
                }
            }
        });
    }

    public final boolean isAdReadyToShow() {
        if (SdkEnv.isHome() && AdConfig.getInstance().isEnabled()) {
            int last = SdkCache.cache().getInt("AD_HOME_TIME", 0);
            AdConfig.AdFrequency frequency = AdConfig.getInstance().frequency;
            // Times are in seconds: with last = 1000 and interval = 60, a check at 1050 gives 50 <
            // 60 and returns false, while at 1060 it proceeds.
            if (System.currentTimeMillis() / 1000 - last >= frequency.interval) {
                for (int i = 0; i < frequency.types.length; i++) {
                    String key = frequency.placements[i];
                    if ("full".equals(frequency.types[i])) {
                        // Readiness checks can also start background loads as a side effect.
                        if (isFullAdReady(key)) {
                            return true;
                        }
                    } else if ("video".equals(frequency.types[i]) && isVideoAdReady(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isVideoAdReady(String key) {
        RewardAdStore store = RewardAdStore.get(key);
        if (store == null) {
            SdkLog.log("AdMaster", "video ad " + key + " not configured");
            return false;
        } else if (store.checkAndLoad()) {
            SdkLog.log("AdMaster", "reward ad available");
            return true;
        } else {
            SdkLog.log("AdMaster", "reward ad NOT available, will check the fallback reload");
            RewardAdStore fallback = RewardAdStore.get("fallback");
            if (fallback == null || !fallback.checkAndLoad()) {
                // Both the key and the fallback are empty, so the fetcher starts for the key and
                // the call reports not ready.
                this.rewardFetcher.start(key);
                return false;
            }
            SdkLog.log("AdMaster", "Fallback reward is  available, result reward");
            return true;
        }
    }

    public static boolean isFrameAdReady(String key) {
        BannerAd banner = BannerAd.get(key);
        if (banner != null) {
            // Delegates to the banner group's checkAndLoad; false when the key has no banner.
            return banner.checkAndLoad();
        }
        return false;
    }

    public static boolean isFullAdReady(String key) {
        FullAd full = FullAd.get(key);
        if (full != null) {
            return full.checkAndLoad();
        }
        // The fallback is consulted only when the key has no group, not when its group exists but
        // is not ready.
        FullAd fallback = FullAd.get("fallback");
        if (fallback != null) {
            return fallback.checkAndLoad();
        }
        return false;
    }
}
