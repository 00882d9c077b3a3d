/*
 * Bolts continuation that passes a finished task's result to a set of listeners, keeping only
 * those that match the subclass's second type argument. then optionally reports the task's error,
 * asks filter whether to notify, calls call for each matching listener, and finally calls
 * finalCall. Exceptions from listeners or finalCall go to ACRA and are not rethrown, so then
 * returns null.
 */
package com.syvitia.note.core.task;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.AppConfig;
import com.syvitia.note.core.listener.BussJNIListener;

import java.util.Collection;

import org.acra.ACRA;

/**
 * @note 异步任务回调
 * */
public abstract class ListenerContinuation<TTaskResult, T extends BussJNIListener> implements Continuation<TTaskResult, Void> {

    private Collection<T> mListeners;
    private boolean mLogTaskError;

    public void setListeners(Collection<T> listeners) {
        this.mListeners = listeners;
    }

    /**
     * @note 如果任务抛出异常自动上报
     * */
    public ListenerContinuation<TTaskResult, T> logTaskError() {
        this.mLogTaskError = true;
        return this;
    }

    @Override
    public Void then(Task<TTaskResult> task) throws Exception {
        // The error is reported independently of notification; filter alone decides whether a
        // failed task still reaches the listeners.
        if (mLogTaskError && task.getError() != null) {
            ACRA.getErrorReporter().handleException(task.getError(), AppConfig.endApplicationOnError);
        }
        try {
            if (mListeners != null && filter(task)) {
                // Index 1 because the listener type is the second type argument, after
                // TTaskResult.
                Class paramType = CoreTask.getInterfaceType(this, 1);
                for (T l : mListeners) {
                    if (l != null && (paramType == null || paramType.isInstance(l))) {
                        call(task.getResult(), l);
                    }
                }
            }
            // Runs whether or not listeners were notified, but is skipped if a listener throws.
            finalCall(task);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e, AppConfig.endApplicationOnError);
        }
        return null;
    }

    public abstract void call(TTaskResult object, T l) throws Exception;

    public boolean filter(Task<TTaskResult> task) {
        return true;
    }

    public void finalCall(Task<TTaskResult> task) {
    }

}
