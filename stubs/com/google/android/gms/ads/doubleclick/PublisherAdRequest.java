// Stand-in for the Google Mobile Ads SDK's publisher ad request: network extras and test devices.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps only network extras and test devices, unlike the SDK's request, which also carries
 * targeting such as keywords and a content URL.
 */
public final class PublisherAdRequest {
    final HashMap<Class<?>, Bundle> extras;
    final ArrayList<String> testDevices;

    PublisherAdRequest(HashMap<Class<?>, Bundle> extras, ArrayList<String> testDevices) {
        this.extras = extras;
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final HashMap<Class<?>, Bundle> extras = new HashMap<>();
        private final ArrayList<String> testDevices = new ArrayList<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle b) {
            extras.put(adapter, b);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras, testDevices);
        }
    }
}
