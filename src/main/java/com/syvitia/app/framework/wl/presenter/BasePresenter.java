package com.syvitia.app.framework.wl.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.app.AppContextHolder;
import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * Base of the presenters. A presenter owns the callbacks of the requests it starts: once its page
 * is destroyed (onDestroy), their results are no longer delivered.
 */
public abstract class BasePresenter implements IPresenter, CallbackOwner {
    private volatile boolean mDestroyed;

    public Context getAppContext() {
        return AppContextHolder.sAppContext;
    }

    /** The owner to pass to request callbacks (HttpApiCallBack). */
    public CallbackOwner getCallbackOwner() {
        return this;
    }

    public CallbackOwner getRequestLifecycle() {
        return getCallbackOwner();
    }

    public CallbackOwner getCallbackHost() {
        return getCallbackOwner();
    }

    public CallbackOwner getRequestOwner() {
        return getCallbackOwner();
    }

    public CallbackOwner getTag() {
        return getCallbackOwner();
    }

    /** True when a network connection is up; otherwise false, with a toast when asked. */
    public boolean checkNetwork(boolean showToast) {
        Context context = getAppContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showToast) {
            ToastUtil.showToast(R.string.index_txt_tips4);
        }
        return connected;
    }

    /** Called when the page is destroyed: later request results are dropped. */
    public void onDestroy() {
        mDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }
}
