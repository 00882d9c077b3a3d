/*
 * Takes the same shape as HttpApiCallBack, but its three-argument onResult hands subclasses an
 * untyped Object. The inherited two-argument onResult is overridden to do nothing.
 */
package com.syvitia.note.core.httprequest;

import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * API接口回调
 */

public abstract class HttpApiObjectCallBack<T> extends BaseCallback<T> {
    public HttpApiObjectCallBack(CallbackOwner owner) {
        super(owner);
    }

    @Override
    public void onResult(int errCode, T obj) {
    }

    public abstract void onResult(int errCode, String detailerrmsg, Object o);
}
