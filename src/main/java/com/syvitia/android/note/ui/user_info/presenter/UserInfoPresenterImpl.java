package com.syvitia.android.note.ui.user_info.presenter;

import com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.user_info.presenter.contract.UserInfoPresenter;
import com.syvitia.android.note.ui.user_info.presenter.contract.UserInfoView;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.system.ConfigMng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the user info dialog: the signed-in account, its cloud space and pro state, the
 * note sync, and the entries to login, trash bin and logout.
 */
public class UserInfoPresenterImpl extends BasePresenter implements UserInfoPresenter {
    private static final int AD_REWARD = 15;

    private UserInfoView mView;

    public UserInfoPresenterImpl(UserInfoView view) {
        mView = view;
    }

    private AccountInfo getAccountInfo() {
        return NoteCore.getInstance().getUserModule().getCurrAccountInfo();
    }

    @Override
    public void initData() {
        AccountInfo accountInfo = getAccountInfo();
        mView.updateUserInfo(accountInfo);
        mView.updateProIcons();
        if (NoteContentEvent.isSyncing) {
            mView.showSyncTime(-1);
        }
        if (accountInfo != null) {
            loadUserInfo(false);
        }
    }

    /**
     * Fetches the account's cloud space and wealth (pro state) from the server.
     */
    private void loadUserInfo(final boolean rewarded) {
        NoteCore.getInstance().getUserModule().getUserInfoWeb(new HttpApiCallBack(getCallbackOwner()) {
            @Override
            public void onResult(int errCode, String detailerrmsg, Object data) {
                if (errCode == 0) {
                    mView.refreshCloudInfo();
                    mView.updateProIcons();
                    if (rewarded) {
                        mView.showAcquiredHint();
                    }
                } else if (rewarded) {
                    ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
                }
            }
        });
    }

    @Override
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginTypeChange(LoginTypeChangeEvent event) {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteContentEvent(NoteContentEvent event) {
        if (event.operType == NoteContentEvent.OPER_RF_All_NOTEINFO && !NoteContentEvent.isSyncing) {
            mView.showSyncTime(ConfigMng.getNoteSyncTime());
        }
    }

    /**
     * Runs the home's sync (local changes up, then the server's notes down) for the signed-in
     * account. Without an account there is nothing to sync with. Its end reaches the views on the
     * main thread: the sync time through onNoteContentEvent, the cloud space through
     * loadUserInfo's request callback.
     */
    @Override
    public void startSync() {
        if (getAccountInfo() == null || NoteContentEvent.isSyncing) {
            return;
        }
        if (!checkNetwork(true)) {
            return;
        }
        mView.showSyncTime(-1);
        new AccountPresenter(null).syncNotes(new ISyncCallback() {
            @Override
            public void onSyncSuccess(Object object) {
                loadUserInfo(false);
            }

            @Override
            public void onSyncFail(int retCode) {
                ToastUtil.show(ErrorCodeUtil.getMessage(retCode));
            }
        });
    }

    @Override
    public void onUserInfoClick() {
        if (getAccountInfo() == null) {
            mView.openLogin();
        }
    }

    @Override
    public void onTrashBinClick() {
        mView.openTrashBin();
    }

    @Override
    public void onLogoutClick() {
        mView.showLogoutDialog();
    }

    /**
     * Loads the rewarded ad, so that watching it can be offered instead of the purchase.
     */
    @Override
    public void loadRewardAd() {
        AdManager.getInstance().prepareAd(AD_REWARD);
    }

    /**
     * After a reward: the server's new cloud space and pro state, then the hint of what was
     * acquired.
     */
    @Override
    public void refreshProStatus() {
        loadUserInfo(true);
    }

    @Override
    public CallbackOwner getRequestTag() {
        return getCallbackOwner();
    }
}
