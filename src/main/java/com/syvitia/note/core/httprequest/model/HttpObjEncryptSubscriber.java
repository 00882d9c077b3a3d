/*
 * Decrypts the AES string in a BaseModel's data field and parses it with Gson into the type picked
 * by the EnumType, like the typed encrypted subscriber. Unlike it, this class passes the whole
 * parsed object to an HttpApiObjectCallBack rather than only its data field. Code and message are
 * read through a CodeModel cast. Only timeouts and unreachable routes map to -999, and nonzero
 * codes are just logged, with no logout handling.
 */
package com.syvitia.note.core.httprequest.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.util.Logger;
import com.syvitia.lib.base.callback.BaseCallback;
import com.syvitia.lib.base.util.ref.CallbackRef;
import com.syvitia.note.core.httprequest.HttpApiObjectCallBack;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;

import java.lang.reflect.Type;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class HttpObjEncryptSubscriber<T> extends BaseSubscriber<BaseModel<String>> {

    private final CallbackRef<T> mApiCallback;
    private TypeTokenTransform.EnumType mType;

    public HttpObjEncryptSubscriber(HttpApiObjectCallBack<T> apiCallback,TypeTokenTransform.EnumType type)
    {
        mApiCallback = CallbackRef.wrap(apiCallback);
        mType=type;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.log("Subscriber onError :"+e.getMessage());
        callback(e);
    }

    @Override
    public void onNext(BaseModel<String> httpResponse) {
        callback(httpResponse);
    }

    private void callback(BaseModel<String> base) {
        try{
        if (mApiCallback != null) {
            if(base==null)
            {
                onResult(-1,null,null);
                return;

            }
            if(TextUtils.isEmpty(base.getData())){
                onResult(base.getCode(),null,null);
                return;
            }
            int code;
            String msg;
            Object result;
            try {
                Type type=TypeTokenTransform.getTypeToken(mType);
                String decodeResult = AESUtil.getInstance().decrypt(base.getData());
                Gson gson = GsonUtil.getInstance();
                result = gson.fromJson(decodeResult, type);
                // The parsed object must be a CodeModel; if it is not, the ClassCastException is
                // caught below and -1 is reported.
                code = ((CodeModel)result).getCode();
                msg = ((CodeModel)result).getMsg();
            }catch (Exception e)
            {
                Logger.log("callback exception :"+e.getMessage());
                onResult(-1,e.getMessage(),null);
                return;
            }
            // The listener receives the entire parsed model, for example the BaseModel<LoginInfo>
            // built for regist, and reads the payload from it itself.
            onResult(code,msg,result);
        }}catch (Exception e){
            Logger.e("HttpObjEncryptSubscriber","HttpObjEncryptSubscriber callback exception:"+e.getMessage());
        }
    }

    /**
     * Request failed: timeout errors report -999, anything else -1.
     */
    private void callback(Throwable e) {
        if (mApiCallback != null) {
            // Here an UnknownHostException or a retrofit HttpException falls to the else branch
            // and reports -1.
            if ("connect timed out".equals(e.getMessage()) || e instanceof SocketTimeoutException || e instanceof TimeoutException
                    ||e instanceof NoRouteToHostException) {
                onResult(-999, e.getMessage(), null);
            } else {
                onResult(-1, e.getMessage(), null);
            }
        }
    }

    private void onResult(int code, String msg, Object data) {
        // The listener is cast to the raw HttpApiObjectCallBack type so that the Object result can
        // be passed without matching T.
        BaseCallback<T> callback = mApiCallback.getCallback();
        if (callback != null) {
            ((HttpApiObjectCallBack)callback).onResult(code, msg, data);
        }
        if(code!=0)
        {
            Logger.e("HttpObjEncryptSubscriber","HttpObjEncryptSubscriber ErrorCode:"+code+","+msg);
        }
    }
}
