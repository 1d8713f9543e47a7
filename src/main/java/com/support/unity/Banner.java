/*
 * Connects Unity Ads banners to the framework's AdAdapter contract. init reads a gameId from the
 * config params and starts the shared UnityAdsManager with it. load checks that the configured
 * unitId is ready, requests a banner and registers this object as the banner listener. The Unity
 * callbacks then store or clear bannerView and pass events on to the load listener, the
 * interaction listener and the BaseAd report methods. hasValidAd and getAdView both read
 * bannerView, so an ad counts as valid only between the loaded and unloaded callbacks.
 */
package com.support.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.ads.Ad2;
import com.support.google.ads.AdAdapter;
import com.support.google.ads.BaseAd;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

public class Banner extends BaseAd implements AdAdapter, IUnityBannerListener {
    /**
     * Set only by onUnityBannerLoaded and cleared by onUnityBannerUnloaded.
     */
    View bannerView;
    boolean ready;
    private Ad2.AdListener2 loadListener = null;
    private Ad2.AdInteractionListener interactionListener = null;
    private final UnityAdsManager unityAdsManager = UnityAdsManager.getInstance();
    private String gameId;

    @Override
    public void init(Context context, AdConfig.GroupConfig.AdConfigItem config) {
        super.init(context, config);
        if (config != null && config.params != null) {
            gameId = config.params.optString("gameId");
            if (gameId != null && !"".equals(gameId)) {
                // The context is cast to Activity here and in load, so a non-Activity context
                // throws ClassCastException in both; only load catches it and reports a load
                // failure.
                unityAdsManager.init(gameId, (Activity) context);
                SdkLog.log("Banner#unity start");
            } else {
                SdkLog.log("Unity Ads initialized failed, gameId is empty");
            }
        } else {
            SdkLog.log("Unity Ads initialized failed");
        }
    }

    @Override
    public void load(Ad2.AdListener2 listener, boolean forLoadAll) {
        // Kept so the asynchronous loaded and error callbacks can report to the caller of the
        // latest load.
        loadListener = listener;
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A unit that is not ready fails the load at once instead of waiting for Unity.
            if (UnityAds.isReady(config.unitId)) {
                Log.d("ContentValues", "Unityplacement is ready, load it");

                UnityBanners.loadBanner((Activity) context, config.unitId);

                UnityBanners.setBannerListener(this);

            } else {
                if (listener != null)
                    listener.onAdLoadFails(this);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (listener != null)
                listener.onAdLoadFails(this);
        }
    }

    public void setInteractionListener(Ad2.AdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void show(Ad2.AdInteractionListener listener) {

    }

    @Override
    public boolean hasValidAd() {
        return bannerView != null;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View getAdView() {
        return bannerView;
    }


    @Override
    public void onUnityBannerClick(String placementId) {
        if (interactionListener != null) {
            interactionListener.onAdClicked();
        }
        // The click is reported to BaseAd even when no interaction listener is set.
        reportClick();
    }

    @Override
    public void onUnityBannerError(String placementId) {
        Log.d("ContentValues", "onUnityBannerError: " + placementId);
        if (loadListener != null) {
            // Every banner error, including one after a successful load, reaches the load listener
            // as a load failure.
            loadListener.onAdLoadFails(this);
        }
    }

    @Override
    public void onUnityBannerHide(String placementId) {
        reportClose();
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        Log.d("ContentValues", "onUnityBannerLoaded " + placementId);
        bannerView = view;
        if (loadListener != null) {
            loadListener.onAdLoadSuccess(this);
        }
    }

    @Override
    public void onUnityBannerShow(String placementId) {
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        reportImpression();
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        bannerView = null;
    }

}
