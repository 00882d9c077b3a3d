package com.syvitia.note.core.httprequest.control;

import com.syvitia.note.core.httprequest.control.baseInterface.PostExecutionThread;
import com.syvitia.note.core.httprequest.control.baseInterface.ThreadExecutor;

import javax.inject.Inject;

import rx.c_2;
import rx.e.a;
import rx.i;
import rx.j;
import rx.subscriptions.e;

@PerActivity
public class Runner {

    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;

    /**
     * Set before any execute call, so unsubscribe has an object to check even if nothing ran.
     */
    private j subscription = e.Sf();

    @Inject
    public Runner(ThreadExecutor threadExecutor,PostExecutionThread postExecutionThread){
        this.threadExecutor=threadExecutor;
        this.postExecutionThread=postExecutionThread;
    }

    public void execute(c_2 useCaseObservable, i useCaseSubscriber){
        // Each call replaces the stored subscription, so unsubscribe() reaches only the latest
        // one.
        this.subscription= c_2.a(useCaseSubscriber, useCaseObservable
                .b(a.a(threadExecutor))
                .a(postExecutionThread.getSchedular())
                .a(new rx.internal.operators.j(a.Sa())));
    }

    public void execute(Runnable runnable){
        // Runs on the thread executor directly; nothing is posted back or tracked for unsubscribe.
        this.threadExecutor.execute(runnable);
    }

    public void unsubscribe(){
        if(!this.subscription.isUnsubscribed()){
            this.subscription.unsubscribe();
        }
    }

}
