// Stand-in for the Google Mobile Ads SDK's ad request: the network extras it carries.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

public class AdRequest {
    final HashMap<Class<?>, Bundle> extras;

    protected AdRequest(HashMap<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public static final class Builder {
        private final HashMap<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle b) {
            extras.put(adapter, b);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
