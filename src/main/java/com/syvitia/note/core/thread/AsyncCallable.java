package com.syvitia.note.core.thread;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.AppConfig;

import java.util.concurrent.Callable;

import org.acra.ACRA;

/**
 * @note bolts用来处理异步任务的，在线程中执行任务后，把下一个收尾的任务扔到UI线程中
 * */
public abstract class AsyncCallable<PARAM, Next, Result> implements Callable<Boolean> {

    public PARAM param;
    private CancellationToken mCancellationToken;

    public AsyncCallable() {

    }

    public AsyncCallable(PARAM mParam) {
        this.param = mParam;
    }

    public AsyncCallable(PARAM mParam, CancellationToken mCancellationToken) {
        this.param = mParam;
        this.mCancellationToken = mCancellationToken;
    }

    /**
     * Posts onNext to the UI thread; may be called from runBackground any number of times.
     */
    protected void next(final Next param) {
        postCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                onNext(param);
                return null;
            }
        }, mCancellationToken);
    }

    @Override
    public Boolean call() {
        // runBackground runs on the calling thread; an exception it throws goes to ACRA, as the
        // UI-thread steps' errors do, and propagates. The result goes to onResultUI on the UI
        // thread unless ThreadManager has been stopped.
        Result result;
        try {
            result = runBackground(param);
        } catch (RuntimeException e) {
            ACRA.getErrorReporter().handleException(e, AppConfig.endApplicationOnError);
            throw e;
        }
        postTask(result);
        return true;
    }

    private void postTask(final Result result) {
        // After ThreadManager.stop, results are dropped and onResultUI never runs.
        if (ThreadManager.isShutdown) {
            return;
        }
        postCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                onResultUI(result);
                return null;
            }
        }, mCancellationToken);
    }

    private static void postCallable(Callable<Void> callable, CancellationToken cancellationToken) {
        // A cancelled token skips the callable; an error thrown by the callable is reported once
        // the task has finished.
        Task<Void> task = Task.call(callable, Task.UI_THREAD_EXECUTOR, cancellationToken);
        task.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> finished) throws Exception {
                Exception e = finished.getError();
                if (e != null) {
                    ACRA.getErrorReporter().handleException(e, AppConfig.endApplicationOnError);
                }
                return null;
            }
        });
    }

    protected void onNext(Next param) {

    }

    protected abstract Result runBackground(PARAM param);

    protected void onResultUI(Result param) {

    }

}
