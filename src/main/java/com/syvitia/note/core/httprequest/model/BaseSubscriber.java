/*
 * Redeclares the three Subscriber callbacks as abstract, so every concrete subclass must implement
 * each one.
 */
package com.syvitia.note.core.httprequest.model;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    @Override
    public abstract void onCompleted();

    @Override
    public abstract void onError(Throwable e);

    @Override
    public abstract void onNext(T t);
}
