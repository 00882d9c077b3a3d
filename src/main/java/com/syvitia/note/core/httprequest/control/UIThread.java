package com.syvitia.note.core.httprequest.control;

import com.syvitia.note.core.httprequest.control.baseInterface.PostExecutionThread;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.a.b.a;
import rx.f;

@Singleton
public class UIThread implements PostExecutionThread{
   @Inject
    public UIThread(){

   }

    @Override
    public f getSchedular() {
        return a.Re();
    }
}
