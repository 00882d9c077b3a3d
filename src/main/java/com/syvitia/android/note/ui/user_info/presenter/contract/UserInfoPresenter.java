package com.syvitia.android.note.ui.user_info.presenter.contract;

import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * What the user info dialog asks of its presenter.
 */
public interface UserInfoPresenter {
    void initData();

    void register();

    void unregister();

    void startSync();

    void onUserInfoClick();

    void onTrashBinClick();

    void onLogoutClick();

    void loadRewardAd();

    void refreshProStatus();

    /** Owner of the requests the dialog starts itself (e.g. the logout). */
    CallbackOwner getRequestTag();
}
