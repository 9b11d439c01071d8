package com.vs.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the main (UI) thread.
 */
public class ThreadUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Queues the task on the main thread, also when called from it.
     */
    public static void postOnUiThread(Runnable task) {
        // Never runs inline; the task waits behind what is already queued.
        UI_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        UI_HANDLER.postDelayed(task, delayMillis);
    }

    public static boolean runningOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task on the main thread and returns once it has finished.
     */
    public static void runOnUiThreadBlocking(Runnable task) {
        if (runningOnUiThread()) {
            // Runs inline on the main thread, because waiting there for its own queue would never
            // finish.
            task.run();
            return;
        }
        // FutureTask lets the caller wait and carries the task's exception back.
        FutureTask<Void> future = new FutureTask<>(task, null);
        UI_HANDLER.post(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            // On interrupt the wait ends early, though the task may still run; the interrupt flag
            // is set again.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // The task's failure is rethrown on the calling thread.
            throw new RuntimeException(e.getCause());
        }
    }
}
