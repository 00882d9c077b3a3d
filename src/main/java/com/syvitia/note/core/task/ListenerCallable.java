/*
 * Runs one callback for each non-null listener in the collection that was set, but only for
 * listeners that are instances of the type argument the subclass declares, when
 * CoreTask.getInterfaceType resolves it to a class. The first exception stops the loop, skips the
 * remaining listeners and goes to ACRA; call then returns null.
 */
package com.syvitia.note.core.task;

import com.syvitia.util.AppConfig;
import com.syvitia.note.core.listener.BussJNIListener;

import java.util.Collection;
import java.util.concurrent.Callable;

import org.acra.ACRA;

/**
 * @note 监听的异步任务
 * */
public abstract class ListenerCallable<T extends BussJNIListener> implements Callable<Void> {

    private Collection<T> mListeners;

    public void setListeners(Collection<T> listeners) {
        this.mListeners = listeners;
    }

    @Override
    public Void call() {
        try {
            if (mListeners != null) {
                Class paramType = CoreTask.getInterfaceType(this, 0);
                for (T l : mListeners) {
                    // A null paramType, as with a raw or type-variable subclass, lets every
                    // listener through.
                    if (l != null && (paramType == null || paramType.isInstance(l))) {
                        call(l);
                    }
                }
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e, AppConfig.endApplicationOnError);
        }
        return null;
    }

    public abstract void call(T l) throws Exception;

}
