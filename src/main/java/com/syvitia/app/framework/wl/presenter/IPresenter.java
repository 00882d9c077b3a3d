package com.syvitia.app.framework.wl.presenter;

/**
 * Root of the presenter contracts. A page's createPresenter returns one.
 */
public interface IPresenter {
}
