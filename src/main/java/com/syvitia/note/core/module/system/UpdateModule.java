/*
 * Requests update information from the server and delivers it as UpdateInfo to the caller's
 * HttpApiCallBack. The callback is wrapped in an HttpSubscriber and run by the HTTP module's
 * runner.
 */
package com.syvitia.note.core.module.system;

import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.system.model.UpdateInfo;

import java.util.TreeMap;

/**
 * @note 检查更新
 * */
public class UpdateModule extends BaseModule {

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }


    public void updateVersion(HttpApiCallBack<UpdateInfo> callBack) throws Exception {
        // The same empty map is passed as both arguments of updateVersion; no request parameters
        // are added.
        TreeMap<String, Object> paramMaps = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository()
                .updateVersion(paramMaps,paramMaps), new HttpSubscriber<UpdateInfo>(callBack));
    }

}
