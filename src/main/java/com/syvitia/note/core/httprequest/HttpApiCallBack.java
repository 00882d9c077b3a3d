package com.syvitia.note.core.httprequest;

import com.syvitia.b.a.a.a;
import com.syvitia.b.a.b.a.b;

/**
 * API接口回调
 */

public abstract class HttpApiCallBack<T> extends a<T> {
    public HttpApiCallBack(b compositeSubscription) {
        super(compositeSubscription);
    }

    /**
     * Left empty, so subclasses need only implement the three-argument form below.
     */
    @Override
    public void onResult(int errCode, T obj) {
    }

    public abstract void onResult(int errCode, String detailerrmsg, T data);
}
