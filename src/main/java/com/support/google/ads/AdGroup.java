/*
 * Keeps the ads of one placement, built from a group config, and loads, checks and shows them as
 * one unit. setup creates one ad for each config item whose platform is initialised, and it can
 * start a load right away. loadAll then loads every ad at once through AdGroupLoadAllListener, or
 * it walks them in list order through loadOneByOne and loadCurrent, which share loadIndex and
 * loadingInProgress. showFirstValidAd shows the first loaded ad, and when autoReload is set it
 * refills the group after that ad closes or fails. Subclasses supply the concrete ads through
 * createAd.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.AdLifecycle;

import java.util.ArrayList;

public abstract class AdGroup implements AdLifecycle {
    protected String adName;
    protected int adType;
    /**
     * List order follows cfg.items and decides both the one-by-one load order and which valid ad
     * showFirstValidAd picks first.
     */
    protected ArrayList<Ad2> ads = new ArrayList<>();
    protected boolean autoReload;
    protected Context appContext;
    protected AdChoicesView consent;
    protected boolean loadAll;
    /**
     * Position of the next ad loadCurrent will try; reset to 0 at the start of each one-by-one
     * round.
     */
    private int loadIndex;
    /**
     * Set while a one-by-one round runs so that overlapping calls are refused; cleared on success,
     * on the last failure, or by the 10-second check.
     */
    boolean loadingInProgress;
    /**
     * Listener for background loads that no caller waits on; it only logs.
     */
    Ad2.AdListener2 dummyListener = new Ad2.AdListener2() {
        @Override
        public final void onAdLoadSuccess(Ad2 ad) {
            SdkLog.log("Ads#dummy load success " + ad);
        }

        @Override
        public final void onAdLoadFails(Ad2 ad) {
            SdkLog.log("Ads#dummy load fails " + ad);
        }
    };
    private long loadStartTime = 0;

    public AdGroup(String name, int type) {
        adName = name;
        adType = type;
    }

    /**
     * Wraps around the list: with size 3, index 2 becomes 3, which is reset to 0.
     */
    private static int nextIndex(int index, int size) {
        index++;
        if (index >= size) {
            index = 0;
        }
        return index;
    }

    private synchronized void loadOneByOne(Ad2.AdListener2 listener) {
        // A round whose callbacks never arrive would block every later round, so after 10,000 ms
        // the flag is dropped and a new round may start. With an empty list, loadCurrent does
        // nothing, so the flag stays set until this check clears it.
        if (loadingInProgress && System.currentTimeMillis() - loadStartTime > 10000L) {
            SdkLog.log("Waiting for 10s, but no callback invoked");
            loadingInProgress = false;
        }
        if (!loadingInProgress) {
            loadIndex = 0;
            loadingInProgress = true;
            loadStartTime = System.currentTimeMillis();
            SdkLog.log("Load one by one, " + adName + " total size: " + ads.size());
            loadCurrent(new Ad2.AdListener2() {
                // Counts the ads left to try in this round. With 3 ads that all fail, ad0 fails (3
                // to 2, load ad1), ad1 fails (2 to 1, load ad2), and ad2 fails (1 to 0), so only
                // then does the caller get onAdLoadFails with the last ad.
                int remaining = AdGroup.this.ads.size();

                @Override
                public final void onAdLoadSuccess(Ad2 ad) {
                    loadingInProgress = false;
                    SdkLog.log("Ads#" + adName + " load one success " + ad);
                    if (listener != null) {
                        listener.onAdLoadSuccess(ad);
                    }
                }

                @Override
                public final void onAdLoadFails(Ad2 ad) {
                    SdkLog.log("Ads#" + adName + " load one fails " + remaining + " " + ad);
                    remaining -= 1;
                    if (remaining > 0) {
                        // Passing this same listener back keeps a single countdown for the whole
                        // round.
                        loadCurrent(this);
                    } else {
                        loadingInProgress = false;
                        if (listener != null) {
                            listener.onAdLoadFails(ad);
                        }
                    }
                }
            });
            return;
        }
        // A round is already running, so the caller gets an immediate failure with a null ad.
        SdkLog.log("Ads#" + adName + " is loading... ignore... 1");
        if (listener != null) {
            listener.onAdLoadFails(null);
        }
    }

    /**
     * Tries the ad at loadIndex. An ad that already holds a valid ad reports success at once with
     * no new request, and any other ad starts a load with false as its second argument. The index
     * moves on after the dispatch, wrapping to 0.
     */
    private void loadCurrent(Ad2.AdListener2 listener) {
        if (loadIndex < ads.size()) {
            Ad2 ad = ads.get(loadIndex);
            SdkLog.log("Ad Class " + ad.getClass().getName());
            if (ad.hasValidAd()) {
                SdkLog.log("Ads#" + adName + " valid, load success...");
                listener.onAdLoadSuccess(ad);
            } else {
                SdkLog.log("Ads#" + adName + " load one start...");
                ad.load(listener, false);
            }
            loadIndex = nextIndex(loadIndex, ads.size());
        }
    }

    @Override
    public void destroy() {
        for (Ad2 item : ads) {
            item.destroy();
        }
        try {
            ads.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Ad2 createAd(Context context, AdConfig.GroupConfig.AdConfigItem adConfigItem);

    void setup(Context context, AdConfig.GroupConfig cfg, AdChoicesView adChoices) {
        // Only the application context is stored, while createAd still receives the context that
        // was passed in.
        appContext = context.getApplicationContext();
        autoReload = cfg.autoReload;
        consent = adChoices;
        loadAll = cfg.loadAll;
        for (AdConfig.GroupConfig.AdConfigItem item : cfg.items) {
            // Items whose platform status is not 1 are skipped, as are null results from createAd,
            // so the group can be smaller than cfg.items or even empty.
            if (AdConfig.initStatus.get(item.platform) == 1) {
                Ad2 ad = createAd(context, item);
                if (ad != null) {
                    ad.setConsent(adChoices);
                    ads.add(ad);
                }
            } else {
                SdkLog.log("Ads#platform " + item.platform + " is not supported in this device");
            }
        }
        // With autoReload, the first load starts as soon as the group is built.
        if (autoReload) {
            loadAd();
        }
    }

    public void loadAll(Ad2.AdListener2 listener) {
        if (loadAll) {
            SdkLog.log("Ads#" + adName + " load all start...");
            // One wrapper per call, so its countdown covers only this batch of ads.
            Ad2.AdListener2 wrapper = new AdGroupLoadAllListener(this, listener);

            for (Ad2 ad : ads) {
                // An ad that is already loaded counts as a success right away, and the wrapper
                // forwards only the first success.
                if (ad.hasValidAd()) {
                    wrapper.onAdLoadSuccess(ad);
                } else {
                    ad.load(wrapper, true);
                }
            }
        } else {
            loadOneByOne(listener);
        }
    }

    public final boolean hasValidAd() {
        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                return true;
            }
        }
        return false;
    }

    protected final boolean showFirstValidAd(Ad2.AdInteractionListener listener) {
        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                // Wraps the caller's listener so the group reports impressions and clicks on the
                // ad itself and reloads after the ad closes or fails to show.
                ad.show(new Ad2.AdInteractionListener() {
                    @Override
                    public final void onAdReward(boolean success) {
                        if (listener != null) {
                            listener.onAdReward(success);
                        }
                    }

                    @Override
                    public final void onAdShow() {
                        ad.reportImpression();
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }

                    @Override
                    public final void onAdClicked() {
                        ad.reportClick();
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public final void onAdClosed() {
                        if (autoReload) {
                            Log.d("Ads", "AdClosed, load other ad");
                            loadAd();
                        }
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public final void onAdShowFails() {
                        if (autoReload) {
                            loadAd();
                        }
                        if (listener != null) {
                            listener.onAdShowFails();
                        }
                    }
                });
                // Applies a fade transition to the current activity, if there is one, right after
                // the show call.
                Activity act = SdkEnv.getActivity();
                if (act != null) {
                    act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return true;
            }
        }
        // No ad is ready: with autoReload a background load starts, and the caller is told the
        // show failed.
        if (autoReload) {
            loadAll(dummyListener);
        }
        if (listener != null) {
            listener.onAdShowFails();
        }
        return false;
    }

    public boolean checkAndLoad() {
        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                return true;
            }
        }
        Log.d("Ads", "ad not valid, trigger load one");
        // The load is deferred through SdkEnv.post, and autoReload is read when the task runs, not
        // when it is posted.
        SdkEnv.post(new Runnable() {
            @Override
            public final void run() {
                if (autoReload) {
                    loadAll(dummyListener);
                }
            }
        });
        return false;
    }

    protected final void loadAd() {
        loadAll(dummyListener);
    }
}
