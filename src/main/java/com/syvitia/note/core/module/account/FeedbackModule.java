/*
 * Sends feedback text to the server through the shared HttpRequestModule and reports the result to
 * the caller's callback.
 */
package com.syvitia.note.core.module.account;

import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.BaseInfoRs;

import java.util.TreeMap;

/**
 * Sends the user's feedback to the server (/sys/feedback).
 */
public class FeedbackModule extends BaseModule {

    public void reportFeedback(String content, HttpApiCallBack<BaseInfoRs> callBack) {
        HttpRequestModule httpRequestModule = NoteCore.getInstance().getHttpRequestModule();
        // The content is the only parameter; a TreeMap keeps the keys sorted.
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("content", content);
        // The same map is passed as both arguments, and HttpSubscriber hands the code, message and
        // BaseInfoRs on to callBack.
        httpRequestModule.getRunner().execute(httpRequestModule.getUseCaseRepository().reportFeedback(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }
}
