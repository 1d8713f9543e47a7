/*
 * Keeps one group of full-screen ad adapters per name and shows the first one holding a valid ad.
 * createAd builds each adapter by reflection from the platform named in its config. show leaves
 * the choice to AdGroup.showFirstValidAd and logs start, success or failure under the group name.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.AdConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FullAd extends AdGroup {
    private static final HashMap<String, FullAd> instances = new HashMap<>();

    private FullAd(String adName) {
        super(adName, 1);
    }

    public static synchronized FullAd getInstance(String name) {
        if (!instances.containsKey(name)) {
            FullAd instance = new FullAd(name);
            instances.put(name, instance);
            return instance;
        }
        return instances.get(name);
    }

    private void track(String adType, String op, String state) {
        AdLogger.log("full", adName, adType, op, state);
    }

    public synchronized static FullAd get(String name) {
        return instances.get(name);
    }

    public static void destroyAll() {
        // Clears the registry before destroying a copy of it, so later getInstance calls create
        // new groups.
        HashMap<String, FullAd> cloned = (HashMap<String, FullAd>) instances.clone();
        instances.clear();
        Set<Map.Entry<String, FullAd>> entrySet = cloned.entrySet();
        for (Map.Entry<String, FullAd> entry : entrySet) {
            FullAd ad = entry.getValue();
            ad.destroy();
        }
    }

    @Override
    protected Ad2 createAd(final Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        track(config.platform, "create", "null");
        // For platform p the class is com.support.p.Full, which must implement Ad2 and have a
        // public no-argument constructor; any failure gives null.
        final String className = String.format("com.support.%s.Full", config.platform);
        try {
            Ad2 ad = Class.forName(className).asSubclass(Ad2.class).newInstance();
            ad.init(appContext, config);
            return ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean show(final Ad2.AdInteractionListener listener) {
        track("any", "show", "start");
        if (super.showFirstValidAd(listener)) {
            track("any", "show", "success");
            return true;
        }

        track("any", "show", "fails");
        return false;
    }
}
