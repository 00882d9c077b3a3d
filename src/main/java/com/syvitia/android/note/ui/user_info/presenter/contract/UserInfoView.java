package com.syvitia.android.note.ui.user_info.presenter.contract;

import com.syvitia.note.core.dao.model.AccountInfo;

/**
 * Calls the user info presenter makes back into its dialog.
 */
public interface UserInfoView {
    void updateUserInfo(AccountInfo accountInfo);

    void refreshCloudInfo();

    /**
     * @param time 0 = nothing to show, -1 = syncing, else the time of the last sync in ms
     */
    void showSyncTime(long time);

    void openLogin();

    void openTrashBin();

    void showLogoutDialog();

    void destroy();

    void updateProIcons();

    void showAcquiredHint();
}
