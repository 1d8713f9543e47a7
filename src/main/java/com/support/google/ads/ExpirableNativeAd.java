/*
 * Records a load time when the object is built, which markLoadTime can reset. getAgeSeconds gives
 * whole seconds since then, so 2999 ms gives 2.
 */
package com.support.google.ads;

/**
 * A native ad that knows its age, so a queue can drop it once it is too old to show.
 */
public abstract class ExpirableNativeAd {
    long loadTime = System.currentTimeMillis();

    protected final void markLoadTime() {
        loadTime = System.currentTimeMillis();
    }

    public final long getAgeSeconds() {
        return (System.currentTimeMillis() - loadTime) / 1000;
    }
}
