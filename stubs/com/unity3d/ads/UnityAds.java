// Stand-in for Unity Ads (com.unity3d.ads.UnityAds): initialize marks the game as started; a
// placement is ready once a game is started and its id is non-empty.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    private static String gameId;

    /**
     * The activity is ignored in this stub, while Unity Ads uses it to start its SDK.
     */
    public static void initialize(Activity activity, String id) {
        gameId = id;
    }

    public static boolean isReady(String placementId) {
        return gameId != null && placementId != null && !placementId.isEmpty();
    }
}
