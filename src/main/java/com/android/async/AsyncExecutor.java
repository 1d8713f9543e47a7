/*
 * Runs tasks on a fixed-size pool of daemon threads named sdk-async. The pool's threads do not
 * hold the process open, and tasks beyond the thread count wait in the pool's queue.
 */
package com.android.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A fixed pool of daemon threads for work that must not run on the main thread.
 */
public final class AsyncExecutor {

    private final ExecutorService executor;

    public AsyncExecutor(int threads) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "sdk-async");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
