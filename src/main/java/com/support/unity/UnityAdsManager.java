/*
 * One shared instance tracks the game ids already passed to UnityAds.initialize.
 */
package com.support.unity;

import android.app.Activity;

import com.android.common.SdkLog;
import com.unity3d.ads.UnityAds;

import java.util.HashSet;

/**
 * Starts Unity Ads once per game id, however many adapters ask for it.
 */
public class UnityAdsManager {
    private static final UnityAdsManager instance = new UnityAdsManager();
    private final HashSet<String> gameIds = new HashSet<>();

    public static UnityAdsManager getInstance() {
        return instance;
    }

    public synchronized void init(String gameId, Activity activity) {
        // add returns false for a known id, so a repeat call skips both the log and initialize;
        // synchronized stops two threads from both adding the same id first.
        if (gameIds.add(gameId)) {
            SdkLog.log("UnityAds#init " + gameId);
            UnityAds.initialize(activity, gameId);
        }
    }
}
