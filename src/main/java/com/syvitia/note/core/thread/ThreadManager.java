/*
 * Submits Callable tasks to the bolts background executor and holds a process-wide stop flag.
 */
package com.syvitia.note.core.thread;

import bolts.Task;

import com.syvitia.util.Logger;

import java.util.concurrent.Callable;

public class ThreadManager {

    private static final String TAG = "ThreadManager";

    /**
     * Once stop sets this flag, AsyncCallable no longer posts results to the UI thread; nothing
     * here clears it.
     */
    public static volatile boolean isShutdown = false;

    public static void submitAsyncTask(Callable<Boolean> task) {
        try {
            Task.callInBackground(task);
        } catch (Exception e) {
            Logger.e(TAG, "addAsyncTask_submit_exception:" + e.getMessage());
        }
    }

    public static void stop() {
        shutdown();
    }

    private static void shutdown() {
        isShutdown = true;
    }

}
