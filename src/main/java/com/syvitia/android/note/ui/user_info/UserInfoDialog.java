/*
 * Shows a full-screen dialog with the signed-in account, cloud storage use, trash-bin retention
 * days and last sync time. It also offers entries for subscribing, watching a reward ad, the trash
 * bin, syncing, logging out and two web pages. create builds and shows the dialog, then stretches
 * its window; onCreate inflates the layout, creates a UserInfoPresenterImpl with this dialog as
 * its view, binds the views, then asks the presenter for data and registers it. The presenter
 * calls back through the UserInfoView methods, such as updateUserInfo, refreshCloudInfo,
 * showSyncTime and updateProIcons, and these redraw the views. refreshCloudInfo sets the
 * spaceShortage flag, which the reward-ad click later reads to pick the recommend dialog's hint
 * text, and dismiss unregisters the presenter.
 */
package com.syvitia.android.note.ui.user_info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.browser.BrowserWebActivity;
import com.syvitia.android.note.ui.login.LoginActivity;
import com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.ui.subscribe.helper.SubscribeUtils;
import com.syvitia.android.note.ui.user_info.presenter.contract.UserInfoPresenter;
import com.syvitia.android.note.ui.user_info.presenter.contract.UserInfoView;
import com.syvitia.android.note.ui.user_info.presenter.UserInfoPresenterImpl;
import com.syvitia.android.note.ui.user_info.trash_bin.TrashBinActivity;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.TypeUtil;
import com.syvitia.widget.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

public final class UserInfoDialog extends BaseDialog implements View.OnClickListener, UserInfoView {
    /**
     * The constructor's context cast to Activity; it is used to start other activities and to own
     * the dialogs opened from here.
     */
    private Activity mActivity;
    private AppCompatImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private ViewGroup userInfoLayout;
    private ViewGroup loginDescLayout;
    private ViewGroup trashBinLayout;
    private ViewGroup syncLayout;
    private TextView syncTimeView;
    private Button logoutButton;
    private ViewGroup cloudSizeLayout;
    private TextView cloudNumView;
    private ProgressBar cloudProgress;
    private TextView recyclerDaysView;
    private UserInfoPresenter presenter;
    /**
     * Holds the last account passed to updateUserInfo; null stands for the logged-out state.
     */
    private AccountInfo accountInfo;
    private ImageView userProIcon;
    private TextView getProText;
    private ImageView getProIcon;
    private View rewardAdHintView;
    private TextView spaceShortageView;
    /**
     * Set by updateShortageHint: true while less than 10% of the cloud quota is left, false
     * otherwise.
     */
    private boolean spaceShortage;

    /**
     * show() runs before the window is touched, so onCreate has already inflated the layout, and
     * the attributes set afterwards make the window fill the screen, centered.
     */
    public static UserInfoDialog create(Context context) {
        UserInfoDialog dialog = new UserInfoDialog(context);
        dialog.show();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        return dialog;
    }

    private UserInfoDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);
        // The presenter is created before initFun calls initData on it, and initView runs first so
        // that the presenter's callbacks find every view bound.
        presenter = new UserInfoPresenterImpl(this);
        initView();
        initFun();
    }

    private void initView() {
        avatarView = findViewById(R.id.userAvatar);
        nameView = findViewById(R.id.userName);
        idView = findViewById(R.id.userId);
        userInfoLayout = findViewById(R.id.userInfoLy);
        loginDescLayout = findViewById(R.id.userLoginDescLy);
        trashBinLayout = findViewById(R.id.userInfoTrashBinLy);
        syncLayout = findViewById(R.id.userInfoSyncLy);
        syncTimeView = findViewById(R.id.syncTime);
        logoutButton = findViewById(R.id.btnLogout);
        cloudSizeLayout = findViewById(R.id.usedCloudSize);
        cloudNumView = findViewById(R.id.usedCloudNum);
        cloudProgress = findViewById(R.id.usedCloudProgress);
        getProText = findViewById(R.id.getProText);
        getProIcon = findViewById(R.id.getProIcon);
        userProIcon = findViewById(R.id.userProIcon);
        rewardAdHintView = findViewById(R.id.rewardAdHintView);
        spaceShortageView = findViewById(R.id.spaceShortage);
        recyclerDaysView = findViewById(R.id.recyclerMaintainDays);
    }

    private void initFun() {
        presenter.initData();
        presenter.register();

        // A tap on the outer background closes the dialog.
        findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Consumes clicks on the content so only the outer background dismisses the dialog
        findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        userInfoLayout.setOnClickListener(this);
        trashBinLayout.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        getProText.setOnClickListener(this);
        getProIcon.setOnClickListener(this);

        rewardAdHintView.setOnClickListener(this);

        spaceShortageView.setOnClickListener(this);
        findViewById(R.id.btnPrivacy).setOnClickListener(this);
        findViewById(R.id.btnService).setOnClickListener(this);
    }

    /**
     * The presenter is unregistered after the dialog closes, pairing with register() in initFun;
     * destroy() also ends up here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        presenter.unregister();
    }


    /**
     * The presenter exists only after onCreate, so a call made before the dialog is first shown
     * does nothing instead of throwing.
     */
    public void refreshData() {
        if (presenter != null) {
            presenter.startSync();
        }
    }

    /**
     * Dispatches by view id; most branches log a TagClick event before they navigate or delegate
     * to the presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfoLy:
                presenter.onUserInfoClick();
                break;
            case R.id.getProIcon:
            case R.id.getProText:
                EventManager.getInstance().onEvent(new TagClick("A00000227"));
                SubscribeProActivity.start(mActivity);
                break;
            case R.id.rewardAdHintView:
            case R.id.spaceShortage:
                EventManager.getInstance().onEvent(new TagClick("A00000204"));
                EventManager.getInstance().onEvent(new TagClick("A00000205"));
                // proConfig may be null, in which case the literal defaults below are used.
                ConfigInfo proConfig = NoteCore.getInstance().getAdModule().getCurrProConfig();
                // Without a config, the free size "512000" KB formats as "500MB" (512000/1024,
                // since it is not above 1048576), the pro size is the literal "2GB", and the last
                // button's "2097152" formats as "2GB". The shortage line is added only while
                // spaceShortage is true.
                new SubscribeRecommendDialog(mActivity, new SubscribeRecommendDialog.Callback() {
                    @Override
                    public void onSubscribeClick() {
                        EventManager.getInstance().onEvent(new TagClick("A00000207"));
                    }

                    @Override
                    public void onSeeAdClick() {
                        EventManager.getInstance().onEvent(new TagClick("A00000206"));
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onPurchaseFailed(Dialog dialog) {
                        // After a failed purchase, control falls back to the recommend-click
                        // handling and a reward ad is loaded through the presenter.
                        SubscribeUtils.handleRecommendClick(getContext());
                        presenter.loadRewardAd();
                    }

                    @Override
                    public void onRewardResult(Dialog dialog, boolean success) {
                        // Only a successful reward makes the presenter refresh the pro status; a
                        // failed one changes nothing.
                        if (success) {
                            presenter.refreshProStatus();
                        }
                    }

                }, 1, R.drawable.note_pro_cloud, spaceShortage ? getContext().getString(R.string.ad_txt_shortage) : "", getContext().getString(R.string.remind_txt_cloud_stability, formatSize(proConfig == null ? "512000" : proConfig.getFree_size()), proConfig == null ? "2GB" : formatSize(proConfig.getPro_size())) + "\n" + getContext().getString(R.string.remind_txt_lack_space),
                        getContext().getString(R.string.remind_btn_watch, "5"), getContext().getString(R.string.remind_btn_had, formatSize(proConfig == null ? "2097152" : proConfig.getPro_size()))).show();
                break;

            // The event is logged first; the presenter then decides what to open and may call back
            // into openTrashBin.
            case R.id.userInfoTrashBinLy:
                EventManager.getInstance().onEvent(new TagClick("A00000089"));
                presenter.onTrashBinClick();
                break;

            case R.id.userInfoSyncLy:
                presenter.startSync();
                break;

            // The presenter handles the logout click; the logout confirmation UI lives in
            // showLogoutDialog.
            case R.id.btnLogout:
                presenter.onLogoutClick();
                break;
            // Both policy pages open in BrowserWebActivity, titled with a localized string.
            case R.id.btnPrivacy:
                BrowserWebActivity.start(mActivity, mActivity.getString(R.string.index_btn_privacy),
                        "http://www.notes.example/policy.html", true);

                break;
            case R.id.btnService:
                BrowserWebActivity.start(mActivity, mActivity.getString(R.string.index_btn_service),
                        "http://www.notes.example/service.html", true);
                break;
            default:
                break;

        }
    }

    // Size values are in KB
    private static String formatSize(String free_size) {
        // Takes a size in KB as a string. The tests are strict, so exactly 1024 stays "1024KB" and
        // exactly 1048576 shows "1024MB". Integer division truncates, so 1572864 gives "1GB" and
        // not 1.5.
        long size = TypeUtil.parseLong(free_size);
        if (size > 1024 * 1024) {
            return (size / (1024 * 1024)) + "GB";
        } else if (size > 1024) {
            return (size / 1024) + "MB";
        }
        return size + "KB";
    }

    @Override
    public void updateUserInfo(AccountInfo accountInfo) {
        // Cloud info is redrawn on every account update, whether the user is logged in or not.
        this.accountInfo = accountInfo;
        refreshCloudInfo();
        if (accountInfo != null) {
            loginDescLayout.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            nameView.setText(accountInfo.getUserName());
            idView.setText("UID: " + accountInfo.getUserId());
            // A non-empty avatar URL is loaded as a circle with the default avatar as placeholder
            // and error image; otherwise the default is set directly.
            if (!TextUtils.isEmpty(accountInfo.getUserAvatar())) {
                ImageShow.getInstance().displayImageByCircle(getContext(), accountInfo.getUserAvatar(), avatarView, R.drawable.ic_note_derault_avatar, R.drawable.ic_note_derault_avatar);
            } else {
                avatarView.setImageResource(R.drawable.ic_note_derault_avatar);
            }
        } else {
            loginDescLayout.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.ic_note_derault_avatar);
            nameView.setText(R.string.index_btn_login);

            // Even when logged out, the UID stored under "app_useruid" is shown.
            idView.setText("UID: " + ConfigMng.getInstance().loadStringKey("app_useruid", ""));

            syncTimeView.setText("");
            logoutButton.setVisibility(View.GONE);
        }

        // Runs on both branches, so the sync text always ends up reflecting the stored note sync
        // time.
        showSyncTime(ConfigMng.getNoteSyncTime());
    }

    @Override
    public void refreshCloudInfo() {
        // Sizes are treated as KB, which is why they are multiplied by 1024 before
        // FileUtils.formatFileSize.
        final long usedSize = ConfigMng.getCloudUsedSize();
        final long totalSize = ConfigMng.getCloudTotalSize();

        ConfigInfo proConfig = NoteCore.getInstance().getAdModule().getCurrProConfig();

        String recycleDays;
        // Pro and free users get different retention days from the config, or 15 and 7 when no
        // config is loaded.
        if (NoteColorUtil.isProUser()) {
            recycleDays = proConfig == null ? "15" : proConfig.getPro_recycle();
        } else {
            recycleDays = proConfig == null ? "7" : proConfig.getFree_recycle();
        }
        recyclerDaysView.setText(getContext().getString(R.string.index_txt_cloud, recycleDays));

        // With no known quota, the usage row is hidden and the method returns before
        // updateShortageHint, so spaceShortage keeps whatever value it had.
        if (totalSize <= 0) {
            cloudSizeLayout.setVisibility(View.GONE);
            return;
        }

        // When usage reaches or passes the quota, the total is shown on both sides of the slash,
        // so the text never reads above 100%.
        if (usedSize >= totalSize) {
            cloudSizeLayout.setVisibility(View.VISIBLE);
            final String total = FileUtils.formatFileSize(totalSize * 1024);
            final String used = getContext().getString(R.string.index_txt_clouduse) + total + "/" + total;
            cloudNumView.setText(used);
            cloudProgress.setProgress(100);
            updateShortageHint(100);
            return;
        }

        cloudSizeLayout.setVisibility(View.VISIBLE);
        final String used = FileUtils.formatFileSize(usedSize * 1024);
        final String total = FileUtils.formatFileSize(totalSize * 1024);
        final String usedAndAll = getContext().getString(R.string.index_txt_clouduse) + used + "/" + total;
        cloudNumView.setText(usedAndAll);

        // Example: used 300 and total 1000 give a ratio of 0.3000 and 30%, so 70% is left and the
        // shortage hint is hidden.
        int userPercent = calcUsagePercent(usedSize, totalSize);
        cloudProgress.setProgress(userPercent);

        updateShortageHint(userPercent);
    }

    private void updateShortageHint(int userPercent) {
        // Example: 96% used leaves 4, which picks the second branch and shows ad_txt_cloud_unfull
        // with "4"; 92% leaves 8 and shows index_txt_not_enough.
        int lackPercent = 100 - userPercent;
        spaceShortage = true;
        if (lackPercent <= 0) {
            spaceShortageView.setVisibility(View.VISIBLE);
            spaceShortageView.setText(getContext().getString(R.string.ad_txt_cloud_full));
        } else if (lackPercent < 5) {
            spaceShortageView.setVisibility(View.VISIBLE);
            spaceShortageView.setText(getContext().getString(R.string.ad_txt_cloud_unfull, String.valueOf(lackPercent)));
        } else if (lackPercent < 10) {
            spaceShortageView.setVisibility(View.VISIBLE);
            spaceShortageView.setText(String.format(getContext().getString(R.string.index_txt_not_enough), String.valueOf(lackPercent)));
        } else {
            // Only the branch with 10% or more left clears the flag and hides the hint.
            spaceShortage = false;
            spaceShortageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a whole percent from 0 to 100 for the progress bar and shortage hint; callers pass
     * usedSize below totalSize except in the guarded case.
     */
    private static int calcUsagePercent(long usedSize, long totalSize) {
        if (usedSize >= totalSize) {
            return 100;
        }
        // The float ratio is rounded half-up to four decimals before it is scaled, so used 1 of
        // 100000 (0.00001) becomes 0.0000.
        BigDecimal usedRatio = new BigDecimal((float) usedSize / totalSize).setScale(4, BigDecimal.ROUND_HALF_UP);
        int percent;
        // Any non-zero usage shows at least 1%
        if (usedSize > 0 && (float) usedRatio.doubleValue() * 100 < 1F) {
            // Example: the 0.0000 ratio above gives 0, which is below 1 with usedSize above 0, so
            // 1% is returned instead of an empty bar.
            percent = 1;
        } else {
            // The cast truncates, so used 999 of 1000 (ratio 0.999) gives 99, not 100.
            percent = (int) ((float) usedRatio.doubleValue() * 100);
        }
        return percent;
    }

    @Override
    public void showSyncTime(long time) {
        // A time of 0 clears the label, -1 shows the index_txt_synchronize text, and any other
        // value is divided by 1000 before TimeUtil formats it.
        if (time == 0) {
            syncTimeView.setText("");
        } else if (time == -1) {
            syncTimeView.setText(getContext().getResources().getString(R.string.index_txt_synchronize));
        } else {
            syncTimeView.setText(String.format(getContext().getResources().getString(R.string.index_txt_synced), TimeUtil.formatTime(time / 1000L)));
        }
    }

    @Override
    public void openLogin() {
        LoginActivity.start(mActivity);
    }

    @Override
    public void openTrashBin() {
        TrashBinActivity.start(mActivity);
    }

    @Override
    public void showLogoutDialog() {
        // The dialog is shown before its window is changed into a full-width, wrap-height sheet at
        // the bottom, with its own animation and no decor padding.
        LogoutDialog logoutDialog = new LogoutDialog(mActivity);
        logoutDialog.show();
        Window win = logoutDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.bottomDialogAnimStyle);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setAttributes(lp);
        // The listener is assigned after show() but before the user can tap, and it sends the
        // logout request tagged with the presenter's request tag.
        logoutDialog.logoutListener = new LogoutDialog.LogoutListener() {
            @Override
            public void onLogout() {
                NoteCore.getInstance().getLoginModule().logout(new HttpApiCallBack(presenter.getRequestTag()) {
                    @Override
                    public void onResult(int errorCode, String errorMsg, Object requestData) {
                        // Any non-zero error code leaves the local login state and the UI
                        // unchanged.
                        if (errorCode == 0) {
                            // The stored UID is cleared only when it matches the current user id,
                            // and commitSync writes the change before the rest of the logout runs.
                            if (CallUtils.getUserId().longValue() ==
                                    TypeUtil.parseLong(ConfigMng.getInstance().loadStringKey("app_useruid", null))) {
                                ConfigMng.getInstance().saveStringKey("app_useruid", null);
                                ConfigMng.getInstance().commitSync();
                            }


                            // The local user is logged out before the UI is redrawn as logged out;
                            // then other screens are told through EventBus and the static logout
                            // flag is set.
                            NoteCore.getInstance().getUserModule().loginOut();
                            updateUserInfo(null);

                            EventBus.getDefault().post(new LoginTypeChangeEvent());
                            LoginTypeChangeEvent.isLogout = true;
                        }
                    }
                });
            }
        };
    }

    @Override
    public void destroy() {
        // Goes through dismiss, so the presenter is unregistered here as well.
        dismiss();
    }
    @Override
    public void updateProIcons() {
        // Pro users see only the pro badge; everyone else sees the get-pro icon and text, which
        // open the subscribe screen.
        if (NoteColorUtil.isProUser()) {
            getProIcon.setVisibility(View.GONE);
            getProText.setVisibility(View.GONE);
            userProIcon.setVisibility(View.VISIBLE);
        } else {
            getProIcon.setVisibility(View.VISIBLE);
            getProText.setVisibility(View.VISIBLE);
            userProIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAcquiredHint() {
        // Logs the event, then shows a confirmation AdDialog with a single OK button.
        EventManager.getInstance().onEvent(new TagClick("A00000208"));
        AdDialog.show(mActivity, getContext().getString(R.string.index_txt_operate), getContext().getString(R.string.ad_txt_acquired, "5"), null, R.string.index_txt_ok, null);
    }

}
