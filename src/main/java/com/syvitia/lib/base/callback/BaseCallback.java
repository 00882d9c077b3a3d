package com.syvitia.lib.base.callback;

import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * A request callback tied to its owner: when the owner is destroyed the result is dropped (see
 * {@link com.syvitia.lib.base.util.ref.CallbackRef}). A null owner never goes away.
 */
public abstract class BaseCallback<T> {

    private final CallbackOwner mOwner;

    public BaseCallback(CallbackOwner owner) {
        mOwner = owner;
    }

    public CallbackOwner getOwner() {
        return mOwner;
    }

    public abstract void onResult(int errCode, T obj);
}
