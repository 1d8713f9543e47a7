/*
 * Wraps a caller's listener for a parallel load of a whole group: only the first success is passed
 * on, and one failure is passed on once as many failures as the group had ads at construction have
 * arrived.
 */
package com.support.google.ads;

import com.android.common.SdkLog;

final class AdGroupLoadAllListener implements Ad2.AdListener2 {
    /**
     * Boolean.TRUE is one shared instance, so every listener of this class locks the same monitor.
     */
    private final Boolean lock;
    final Ad2.AdListener2 listener;
    final AdGroup group;
    boolean loaded;
    /**
     * Set from the group size at construction; only failures decrement it, never successes.
     */
    private int remaining;

    AdGroupLoadAllListener(AdGroup group, Ad2.AdListener2 listener) {
        this.group = group;
        this.listener = listener;
        this.lock = Boolean.TRUE;
        remaining = this.group.ads.size();
    }

    @Override
    public final void onAdLoadSuccess(Ad2 ad) {
        synchronized (lock) {
            if (!loaded) {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoadSuccess(ad);
                }
            }
            SdkLog.log("Ads#" + group.adName + " load all success " + ad);
        }
    }

    @Override
    public final void onAdLoadFails(Ad2 ad) {
        SdkLog.log("Ads#" + group.adName + " load all fails " + ad);
        remaining -= 1;
        // Report failure only once every ad of the group has failed
        if (remaining <= 0 && listener != null) {
            listener.onAdLoadFails(ad);
        }
    }
}
