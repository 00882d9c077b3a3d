/*
 * Runs submitted Runnables on a thread pool with three core threads, up to seven threads at most
 * and a ten-second idle timeout. Each new thread gets a name built from a fixed prefix and a
 * running counter. A null Runnable is rejected before it reaches the pool.
 */
package com.syvitia.note.core.httprequest.control;

import com.syvitia.note.core.httprequest.control.baseInterface.ThreadExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MainTaskExecutor implements ThreadExecutor{

    /**
     * This queue is unbounded, so tasks beyond the busy core threads wait here. The pool only adds
     * threads up to MAX_POOL_SIZE when its queue refuses work, which this queue does not do.
     */
    private final BlockingQueue<Runnable> myWorkQueue = new LinkedBlockingQueue<Runnable>();
    private static final int INITIAL_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 7;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private final ThreadPoolExecutor threadPoolExecutor;
    private final ThreadFactory threadFactory;

    @Inject
    public MainTaskExecutor() {
        this.threadFactory = new TaskThreadFactory();
        this.threadPoolExecutor = new ThreadPoolExecutor(INITIAL_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, myWorkQueue, this.threadFactory);

    }
    @Override
    public void execute(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        if (runnable != null)
            threadPoolExecutor.execute(runnable);
    }
    static class TaskThreadFactory implements ThreadFactory {
        private static final String THREAD_NAME = "pocketvpn_";

        private int counter = 0;

        private TaskThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The post-increment uses the current value first, so the first thread gets suffix 0,
            // the next gets 1, and so on.
            return new Thread(runnable, THREAD_NAME + counter++);
        }
    }
}
