/*
 * Keeps a process-wide map from group name to reward-video AdGroup, and builds each group's ads by
 * loading a platform class through reflection.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.AdConfig;

import java.util.HashMap;

/**
 * One reward-video group per name, with the same registry pattern as FullAd.
 */
public final class RewardAdStore extends AdGroup {
    /**
     * Keyed by group name; all three static methods guard it with the class lock.
     */
    private static final HashMap<String, RewardAdStore> instances = new HashMap<>();

    private RewardAdStore(String adName) {
        super(adName, 2);
    }

    /**
     * Creates and registers a store on first use; later calls with the same name return that same
     * store.
     */
    public static synchronized RewardAdStore getInstance(String name) {
        RewardAdStore instance = instances.get(name);
        if (instance == null) {
            instance = new RewardAdStore(name);
            instances.put(name, instance);
        }
        return instance;
    }

    /**
     * Unlike getInstance it never creates a store, and it returns null for an unknown name.
     */
    public static synchronized RewardAdStore get(String name) {
        return instances.get(name);
    }

    /**
     * The map is copied and cleared under the lock, and destroy runs outside it, so destroy never
     * holds the class lock and a later getInstance starts a new store.
     */
    public static void destroyAll() {
        HashMap<String, RewardAdStore> cloned;
        synchronized (RewardAdStore.class) {
            cloned = new HashMap<>(instances);
            instances.clear();
        }
        for (RewardAdStore store : cloned.values()) {
            store.destroy();
        }
    }

    /**
     * Platform "foo" resolves to "com.support.foo.Video". Any reflection failure returns null.
     */
    @Override
    protected Ad2 createAd(Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        // Logs the attempt, with state null, before reflection runs.
        AdLogger.log("video", adName, config.platform, "create", "null");
        try {
            // newInstance needs a public no-argument constructor; exceptions from it, from
            // asSubclass and from init all fall to the catch.
            Ad2 ad = Class.forName(String.format("com.support.%s.Video", config.platform))
                    .asSubclass(Ad2.class).newInstance();
            ad.init(appContext, config);
            return ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
