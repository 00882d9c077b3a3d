package com.syvitia.note.core.httprequest;

import com.syvitia.b.a.a.a;
import com.syvitia.b.a.b.a.b;

/**
 * API接口回调
 */

public abstract class HttpApiObjectCallBack<T> extends a<T> {
    public HttpApiObjectCallBack(b compositeSubscription) {
        super(compositeSubscription);
    }

    @Override
    public void onResult(int errCode, T obj) {
    }

    /**
     * Unlike HttpApiCallBack, the payload arrives as Object, so implementers cast it themselves.
     */
    public abstract void onResult(int errCode, String detailerrmsg, Object o);
}
