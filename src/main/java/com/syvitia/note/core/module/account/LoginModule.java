package com.syvitia.note.core.module.account;

import android.content.Context;

import com.syvitia.util.Md5Util;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.LoginOut;

import java.util.TreeMap;

/**
 * Signs in (email and password, or a Google/Facebook token) and out. A successful sign-in is
 * stored as the current account through UserModule.registerSuccess before the callback runs.
 */
public class LoginModule extends BaseModule {

    /**
     * Hex MD5 of the (already salted) password, as the server stores it.
     */
    public static String getMD5OfPassword(String password) {
        return Md5Util.md5(password);
    }

    /**
     * Called when the account changes: the REST client is built again, so nothing of the previous
     * account's connections is reused for the new account's requests.
     */
    public static void modifyDevSubmitParams(Context context) {
        HttpRequestModule httpRequestModule = NoteCore.getInstance().getHttpRequestModule();
        if (httpRequestModule != null) {
            httpRequestModule.getUseCaseRepository().reSet();
        }
    }

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /**
     * /user/login with the email and the hashed password.
     */
    public void login(String userName, String md5Pwd, HttpApiCallBack<LoginInfo> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("email", userName);
        param.put("password", md5Pwd);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().login(param, param), new LoginSubscriber(callBack));
    }

    /**
     * /user/thirdLogin with the sign-in type (2 Facebook, 3 Google), the user id the provider gave
     * and its token.
     */
    public void loginThird(int type, String thirdUserId, String token, HttpApiCallBack<LoginInfo> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("type", type);
        param.put("third_id", thirdUserId);
        param.put("third_token", token);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().loginThird(param, param), new LoginSubscriber(callBack));
    }

    /**
     * /user/logout; the caller clears the local account when the code is 0.
     */
    public void logout(HttpApiCallBack<LoginOut> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().logout(param, param), new HttpSubscriber<LoginOut>(callBack));
    }

    /**
     * Stores the signed-in account before the caller hears of the result.
     */
    static class LoginSubscriber extends HttpSubscriber<LoginInfo> {

        LoginSubscriber(HttpApiCallBack<LoginInfo> callBack) {
            super(callBack);
        }

        @Override
        public void onResult(int code, String msg, LoginInfo info) {
            if (code == 0 && info != null && info.user != null) {
                NoteCore.getInstance().getUserModule().registerSuccess(info);
            }
            super.onResult(code, msg, info);
        }
    }
}
