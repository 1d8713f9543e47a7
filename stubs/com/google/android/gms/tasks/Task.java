// Stand-in for Google Play services' Task: a piece of work run on the main thread, whose listeners
// are told on the main thread once it has completed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class Task<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ArrayList<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    private Task() {
    }

    /** Runs the work on the main thread; its value or its exception completes the task. */
    public static <T> Task<T> call(final Callable<T> work) {
        final Task<T> task = new Task<>();
        MAIN.post(() -> {
            try {
                task.result = work.call();
            } catch (Exception e) {
                task.exception = e;
            }
            task.complete = true;
            for (OnCompleteListener<T> listener : task.completeListeners) {
                listener.onComplete(task);
            }
            if (task.exception != null) {
                for (OnFailureListener listener : task.failureListeners) {
                    listener.onFailure(task.exception);
                }
            }
        });
        return task;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task throws IllegalStateException here, where Play services throws
        // RuntimeExecutionException wrapping the cause, so code catching that type misses it.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        if (complete) {
            MAIN.post(() -> listener.onComplete(this));
        } else {
            completeListeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
