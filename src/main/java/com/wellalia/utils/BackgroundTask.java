/*
 * Runs computeInBackground on a single worker thread and posts its boolean to onResult on the main
 * thread; onSetup runs first, inside the constructor.
 */
package com.wellalia.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler          = new Handler(Looper.getMainLooper());

    public abstract boolean computeInBackground();

    public abstract void onResult(Boolean result);

    public abstract void onSetup();

    /**
     * onSetup is called from the base constructor, before the subclass's own field initializers
     * run, so it cannot rely on them.
     */
    public BackgroundTask() {

        onSetup();
    }

    private void deliverResult(boolean result) {

        onResult(result);
    }

    private void runTask() {

        final boolean result = computeInBackground();
        handler.post(() -> deliverResult(result));
    }

    /**
     * The executor shuts down right after this one submission, so each instance runs once and a
     * second execute() is rejected.
     */
    private void scheduleTask() {

        executor.execute(() -> runTask());
        executor.shutdown();
    }

    public void execute() {

        scheduleTask();
    }
}
