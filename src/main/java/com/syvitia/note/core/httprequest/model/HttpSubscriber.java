/*
 * Takes a plain, unencrypted BaseModel emitted by the request and passes its code, message and
 * data to an HttpApiCallBack held through a CallbackRef. Transport failures become -999 for
 * network and timeout errors and -1 for everything else. After delivery, onResult logs any nonzero
 * code and, on -5 with a logged-in account, logs out and posts a go-to-login event on the default
 * EventBus.
 */
package com.syvitia.note.core.httprequest.model;

import com.syvitia.util.Logger;
import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.lib.base.util.ref.CallbackRef;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.eventbus.EventType;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

import org.greenrobot.eventbus.EventBus;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class HttpSubscriber<T> extends BaseSubscriber<BaseModel<T>> {

    private final CallbackRef<T> mApiCallback;

    public HttpSubscriber(HttpApiCallBack<T> apiCallback)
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
    public void onNext(BaseModel<T> httpResponse) {
        callback(httpResponse);
    }

    private void callback(BaseModel<T> base) {
        // The outer try catches exceptions thrown by the listener, logging them so they do not
        // escape onNext.
        try{
        if (mApiCallback != null) {
            if(base==null)
            {
                // A null envelope carries no server code, so it is reported as a generic -1
                // failure.
                onResult(-1,null,null);
                return;
            }
            int code;
            String msg;
            T data;
            try {
                code = base.getCode();
                msg = base.getMsg();
                data = base.getData();
            }catch (Exception e)
            {
                onResult(-1,e.getMessage(),null);
                return;
            }
            // The server's own code passes through unchanged, so a response with code -5 triggers
            // the logout path in onResult.
            onResult(code,msg,data);
        }}catch (Exception e){
            Logger.e("HttpSubscriber","HttpSubscriber callback failed:"+e);
        }
    }

    /**
     * Request failed: network and timeout errors report -999, anything else -1.
     */
    private void callback(Throwable e) {
        if (mApiCallback != null) {
            if ("connect timed out".equals(e.getMessage()) || e instanceof SocketTimeoutException || e instanceof TimeoutException
                    ||e instanceof NoRouteToHostException||e instanceof HttpException ||e instanceof UnknownHostException) {
                onResult(-999, e.getMessage(), null);
            } else {
                onResult(-1, e.getMessage(), null);
            }
        }
    }

    /**
     * Public, so callers can also deliver a result directly, and the -5 logout check applies to
     * those calls too.
     */
    public void onResult(int code, String msg, T data) {
        BaseCallback<T> callback = mApiCallback.getCallback();
        if (callback != null) {
            ((HttpApiCallBack<T>)callback).onResult(code, msg, data);
        }
        // Logging and the -5 check happen whether or not a listener was still available.
        if(code!=0)
        {
            Logger.e("HttpEncryptSubscriber","HttpEncryptSubscriber ErrorCode:"+code+","+msg);
            // -5: the session is no longer valid, log out and go to login
            if(code== -5){
                if(NoteCore.getInstance() .getUserModule().getCurrAccountInfo()!=null){
                    NoteCore.getInstance().getUserModule().loginOut();
                    EventType eventType=new EventType();
                    eventType.action=EventType.EVENT_GOTOLOGIN;
                    EventBus.getDefault().post(eventType);
                }
            }
        }
    }
}
