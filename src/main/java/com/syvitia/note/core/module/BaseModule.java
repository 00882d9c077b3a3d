package com.syvitia.note.core.module;

import android.content.Context;

import com.syvitia.note.core.IInterCore;

/**
 * Base of every core module. The core builds a module with the no-arg constructor and then calls
 * onCreate; onDestroy runs when the core drops it.
 */
public abstract class BaseModule {

    protected IInterCore mImCore;
    protected Context mContext;

    public void onCreate(IInterCore imCore) {
        mImCore = imCore;
        mContext = imCore.getAppContext();
    }

    public void onDestroy() {
    }

    public Context getAppContext() {
        return mContext;
    }
}
