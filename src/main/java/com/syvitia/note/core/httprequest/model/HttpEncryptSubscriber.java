/*
 * Receives a response whose data field is an AES-encrypted string, decrypts it, and parses it with
 * Gson into a BaseModel of the type picked by the EnumType. Its code, message and data then go to
 * an HttpApiCallBack held through a CallbackRef. Transport errors become -999 for network and
 * timeout failures and -1 otherwise. Every path ends in onResult, which after delivery logs any
 * nonzero code and, on -5 with a logged-in account, logs out and posts a go-to-login event on the
 * default EventBus.
 */
package com.syvitia.note.core.httprequest.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.util.Logger;
import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.lib.base.util.ref.CallbackRef;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.eventbus.EventType;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class HttpEncryptSubscriber<T> extends BaseSubscriber<BaseModel<String>> {

    private final CallbackRef<T> mApiCallback;
    /**
     * Selects the Gson target type in TypeTokenTransform; it must match the shape of the decrypted
     * JSON, or parsing fails and -1 is reported.
     */
    private TypeTokenTransform.EnumType mType;

    public HttpEncryptSubscriber(HttpApiCallBack<T> apiCallback,TypeTokenTransform.EnumType type)
    {
        mApiCallback = CallbackRef.wrap(apiCallback);
        mType=type;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        callback(e);
    }

    @Override
    public void onNext(BaseModel<String> httpResponse) {
        callback(httpResponse);
    }

    private void callback(BaseModel<String> base) {
        // The outer try also catches exceptions thrown by the listener itself, logging them so
        // they do not escape onNext.
        try{
        if (mApiCallback != null) {
            if(base==null)
            {
                onResult(-1,null,null);
                return;

            }
            // An empty encrypted payload skips decryption and passes only the outer code, so code
            // 0 with data "" reaches the listener as (0, null, null).
            if(TextUtils.isEmpty(base.getData())){
                onResult(base.getCode(),null,null);
                return;
            }
            int code;
            String msg;
            T data;
            try {
                Type type= TypeTokenTransform.getTypeToken(mType);
                String decodeResult = AESUtil.getInstance().decrypt(base.getData());
                Gson gson = GsonUtil.getInstance();
                BaseModel<T> result = gson.fromJson(decodeResult, type);
                code = result.getCode();
                msg = result.getMsg();
                data = result.getData();
            }catch (Exception e)
            {
                // Failures in decrypting, parsing or reading the parsed model are all reported as
                // -1 with the exception's message.
                onResult(-1,e.getMessage(),null);
                return;
            }
            onResult(code,msg,data);
        }}catch (Exception e){
            Logger.e("HttpEncryptSubscriber","HttpEncryptSubscriber callback failed:"+e);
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

    private void onResult(int code, String msg, T data) {
        BaseCallback<T> callback = mApiCallback.getCallback();
        if (callback != null) {
            ((HttpApiCallBack<T>)callback).onResult(code, msg, data);
        }
        // Logging and the -5 check run after delivery, whether or not a listener was still there
        // to receive the result.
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
