package com.syvitia.note.core.module;

import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.api.UseCaseRepository;
import com.syvitia.note.core.httprequest.control.MainTaskExecutor;
import com.syvitia.note.core.httprequest.control.Runner;
import com.syvitia.note.core.httprequest.control.UIThread;

/**
 * Holds the REST repository and the runner that executes its requests off the main thread and
 * delivers results on it.
 */
public class HttpRequestModule extends BaseModule {

    private UseCaseRepository mUseCaseRepository;
    private Runner mRunner;

    @Override
    public void onCreate(IInterCore imCore) {
        super.onCreate(imCore);
        mUseCaseRepository = new UseCaseRepository(mContext);
        mRunner = new Runner(new MainTaskExecutor(), new UIThread());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRunner.unsubscribe();
    }

    public Runner getRunner() {
        return mRunner;
    }

    public UseCaseRepository getUseCaseRepository() {
        return mUseCaseRepository;
    }
}
