package com.syvitia.note.core.module;

import com.syvitia.note.core.listener.BussJNIListener;
import com.syvitia.note.core.task.ListenerCallable;

import java.util.concurrent.CopyOnWriteArrayList;

import bolts.Task;

/**
 * A module that tells its listeners of changes. Listeners are called on the UI thread.
 */
public abstract class BaseBuss<T extends BussJNIListener> extends BaseModule {

    protected CopyOnWriteArrayList<T> mListeners = new CopyOnWriteArrayList<T>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListeners.clear();
    }

    protected void callbackListener(ListenerCallable<T> callable) {
        callable.setListeners(mListeners);
        Task.call(callable, Task.UI_THREAD_EXECUTOR);
    }
}
