package com.syvitia.note.core.module.account;

import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.note.model.BaseInfoRs;

import java.util.TreeMap;

/**
 * Creates accounts and resets passwords with an emailed verification code.
 */
public class RegisterModule extends BaseModule {

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /**
     * /user/register with the mailed code; on success the new account becomes the current one before the callback runs.
     */
    public void register(String email, String md5Pwd, String code, HttpApiCallBack<LoginInfo> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("email", email);
        param.put("password", md5Pwd);
        param.put("code", code);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().regist(param, param), new LoginModule.LoginSubscriber(callBack));
    }

    /**
     * /user/sendCode: the server mails a verification code to the address.
     */
    public void sendVerificationCode(String email, HttpApiCallBack<VerifyCodeInfo> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("email", email);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().sendVerificationCode(param, param), new HttpSubscriber<VerifyCodeInfo>(callBack));
    }

    /**
     * /user/resetPassword with the mailed code and the new hashed password.
     */
    public void resetpwd(String email, String md5Pwd, String code, HttpApiCallBack<BaseInfoRs> callBack) {
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("email", email);
        param.put("password", md5Pwd);
        param.put("code", code);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().resetpwd(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }
}
