// Stand-in for the Audience Network settings (com.facebook.ads.AdSettings): keeps the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        // Nothing here reads this set.
        testDevices.add(deviceIdHash);
    }
}
