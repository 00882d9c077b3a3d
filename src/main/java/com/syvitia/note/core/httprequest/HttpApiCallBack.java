/*
 * Narrows the base callback so that subclasses receive an error code, a detail message and typed
 * data. The inherited two-argument onResult is overridden to do nothing.
 */
package com.syvitia.note.core.httprequest;

import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * API接口回调
 */

public abstract class HttpApiCallBack<T> extends BaseCallback<T> {
    public HttpApiCallBack(CallbackOwner owner) {
        super(owner);
    }

    @Override
    public void onResult(int errCode, T obj) {
    }

    public abstract void onResult(int errCode, String detailerrmsg, T data);
}
