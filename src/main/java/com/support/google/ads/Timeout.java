/*
 * Cancellable handle for a task posted through SdkEnv; cancel removes the posted task and nulls
 * callback, which callers read as already finished.
 */
package com.support.google.ads;

import com.android.common.SdkEnv;

public final class Timeout {
    Runnable callback;

    public synchronized void cancel() {
        SdkEnv.remove(callback);
        callback = null;
    }

    public static abstract class TimeoutTask implements Runnable {
        Timeout timeout;

        public abstract void onTimeout(Timeout t);

        @Override
        public void run() {
            onTimeout(timeout);
        }
    }
}
