/*
 * Supplies Android's main-thread scheduler as the post-execution thread, so Runner delivers
 * Observable results on the UI thread.
 */
package com.syvitia.note.core.httprequest.control;

import com.syvitia.note.core.httprequest.control.baseInterface.PostExecutionThread;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

@Singleton
public class UIThread implements PostExecutionThread{
   @Inject
    public UIThread(){

   }

    @Override
    public Scheduler getSchedular() {
        return AndroidSchedulers.mainThread();
    }
}
