/*
 * Schedules work through the injected executor. An Observable is subscribed on that executor,
 * delivers its results on the scheduler from PostExecutionThread, and is unsubscribed on the io
 * scheduler; plain Runnables go straight to the executor. Only the latest subscription is kept, so
 * unsubscribe cancels just the most recent Observable execute call.
 */
package com.syvitia.note.core.httprequest.control;

import com.syvitia.note.core.httprequest.control.baseInterface.PostExecutionThread;
import com.syvitia.note.core.httprequest.control.baseInterface.ThreadExecutor;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

@PerActivity
public class Runner {

    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;

    /**
     * This field starts as an empty subscription, so unsubscribe needs no null check before the
     * first execute call.
     */
    private Subscription subscription = Subscriptions.empty();

    @Inject
    public Runner(ThreadExecutor threadExecutor,PostExecutionThread postExecutionThread){
        this.threadExecutor=threadExecutor;
        this.postExecutionThread=postExecutionThread;
    }

    public void execute(Observable useCaseObservable, Subscriber useCaseSubscriber){
        this.subscription= useCaseObservable
                .subscribeOn(Schedulers.from(threadExecutor))
                .observeOn(postExecutionThread.getSchedular())
                .unsubscribeOn(Schedulers.io()).subscribe(useCaseSubscriber);
    }

    public void execute(Runnable runnable){
        this.threadExecutor.execute(runnable);
    }

    public void unsubscribe(){
        if(!this.subscription.isUnsubscribed()){
            this.subscription.unsubscribe();
        }
    }

}
