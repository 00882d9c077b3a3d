package com.syvitia.lib.base.util.ref;

import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.lib.base.callback.BaseCallback;

/**
 * Holds a callback for a request in flight and hands it out only while its owner is alive.
 */
public class CallbackRef<T> {

    private final BaseCallback<T> mCallback;

    private CallbackRef(BaseCallback<T> callback) {
        mCallback = callback;
    }

    public static <T> CallbackRef<T> wrap(BaseCallback<T> callback) {
        return new CallbackRef<T>(callback);
    }

    /** The callback, or null when there is none or its owner has been destroyed. */
    public BaseCallback<T> getCallback() {
        if (mCallback == null) {
            return null;
        }
        CallbackOwner owner = mCallback.getOwner();
        if (owner != null && owner.isDestroyed()) {
            return null;
        }
        return mCallback;
    }
}
