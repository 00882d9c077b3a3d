/*
 * Forwards each emitted value unchanged to an HttpApiCallBack with code 0 and no message, without
 * any envelope, decryption or code checks. Errors are classified as in the other subscribers:
 * network and timeout failures give -999, anything else -1.
 */
package com.syvitia.note.core.httprequest.model;

import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.lib.base.util.ref.CallbackRef;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class HttpObjSubscriber<T> extends BaseSubscriber<T> {

    private final CallbackRef<T> mApiCallback;

    public HttpObjSubscriber(HttpApiCallBack<T> apiCallback)
    {
        mApiCallback = CallbackRef.wrap(apiCallback);
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        callback(e);
    }

    @Override
    public void onNext(T httpResponse) {
        callback(httpResponse);
    }

    private void callback(T base) {
        // Exceptions thrown by the listener are printed here rather than propagated out of onNext.
        try{
        if (mApiCallback != null) {
           // Every emitted value counts as a success, including null, which reaches the listener
           // as (0, null, null).
           onResult(0,null,base);
        }}catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request failed: network and timeout errors report -999, anything else -1.
     */
    private void callback(Throwable e) {
        if (mApiCallback != null) {
            // For example, a SocketTimeoutException gives -999 with its message, while an
            // IllegalStateException gives -1.
            if ("connect timed out".equals(e.getMessage()) || e instanceof SocketTimeoutException || e instanceof TimeoutException
                    ||e instanceof NoRouteToHostException||e instanceof HttpException ||e instanceof UnknownHostException) {
                onResult(-999, e.getMessage(), null);
            } else {
                onResult(-1, e.getMessage(), null);
            }
        }
    }

    public void onResult(int code, String msg, T data) {
        BaseCallback<T> callback = mApiCallback.getCallback();
        if (callback != null) {
            ((HttpApiCallBack<T>)callback).onResult(code, msg, data);
        }
    }
}
