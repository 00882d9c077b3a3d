/*
 * Lets the user choose one of three reminder modes, held in type as 0 normal, 1 forced and 2 less,
 * starting from the value stored in ConfigMng. Tapping an option changes type and refreshOptions
 * restyles the rows to match. Confirm dismisses the dialog, and the dismiss listener registered in
 * show() logs a tracking event for the chosen mode and passes type to RemindCallback. On MIUI,
 * forced mode keeps the dialog open until the background pop-up permission reports as granted.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.notification.NotificationHelper;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.permission.rom.miui.MiuiPermissionUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.module.system.ConfigMng;

public class DialogRemind extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private RemindCallback callback;
    private Dialog dialog;
    private View forceOption;
    private View normalOption;
    private View lessOption;
    private ImageView forceIcon;
    private ImageView normalIcon;
    private ImageView lessIcon;
    private TextView forceLabel;
    private TextView normalLabel;
    private TextView lessLabel;
    private TextView hint1View;
    private TextView hint2View;
    private TextView authView;
    /**
     * Currently highlighted mode; it is what the dismiss listener reports, whether or not confirm
     * was pressed.
     */
    private int type;

    public interface RemindCallback {
        void onRemindSelected(int nType);
    }

    public DialogRemind(Context context, RemindCallback callback) {
        super(context);
        mContext = context;
        this.callback = callback;
        View.inflate(getContext(), R.layout.dialog_remind_select, this);
        forceOption = findViewById(R.id.ll_force);
        normalOption = findViewById(R.id.ll_normal);
        lessOption = findViewById(R.id.ll_less);
        forceIcon = findViewById(R.id.iv_force);
        normalIcon = findViewById(R.id.iv_normal);
        lessIcon = findViewById(R.id.iv_less);
        forceLabel = findViewById(R.id.tv_force);
        normalLabel = findViewById(R.id.tv_normal);
        lessLabel = findViewById(R.id.tv_less);
        hint1View = findViewById(R.id.tv_hint1);
        hint2View = findViewById(R.id.tv_hint2);
        authView = findViewById(R.id.tv_auth);
        forceOption.setOnClickListener(this);
        normalOption.setOnClickListener(this);
        lessOption.setOnClickListener(this);
        authView.setOnClickListener(this);
        findViewById(R.id.rl_bg).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);

        // Seeding from the saved setting makes the dialog open with the current mode already
        // selected.
        type = ConfigMng.getRemindType();
        refreshOptions();
    }

    /**
     * 显示弹窗
     */
    public final void show() {
        if (dialog == null) {
            dialog = DialogUtil.createDialog(getContext(), this, false);
        }
        dialog.getWindow().setGravity(Gravity.NO_GRAVITY+87);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCancelable(true);
        dialog.show();
        // Registered on every show() and replacing any earlier listener; it fires on every
        // dismissal, including a cancel, since the dialog is cancelable. For example, tapping the
        // less option and then pressing back still reports onRemindSelected(2).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 埋点
                if (type == 0) {
                    EventManager.getInstance().onEvent(new TagClick("A00000133"));
                } else if (type == 1) {
                    EventManager.getInstance().onEvent(new TagClick("A00000134"));
                } else {
                    EventManager.getInstance().onEvent(new TagClick("A00000135"));
                }
                callback.onRemindSelected(type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_normal:
                type = 0;
                refreshOptions();
                break;

            case R.id.ll_force:
                type = 1;
                refreshOptions();
                break;

            case R.id.ll_less:
                type = 2;
                refreshOptions();
                break;

            case R.id.tv_auth:
                // mContext must be an Activity here; after the request, control falls through to
                // the rl_bg case and does nothing more.
                NotificationHelper.requestNotificationPermission((Activity) mContext);
            // Taps on the background do nothing, and the dialog stays open.
            case R.id.rl_bg:
                break;

            case R.id.btnConfirm:
                // Only forced mode needs a permission check, and only on ROMs where MiuiPermissionUtil says
                // one is required.
                if (type == 1) {
                    // Off MIUI, forced mode needs no extra check and closes at once.
                    if (!MiuiPermissionUtil.isMiui()) {
                        dialog.dismiss();
                        return;
                    }
                    // Any status other than 1 opens the permission settings and shows a hint,
                    // leaving the dialog open so the user can confirm again after granting.
                    if (MiuiPermissionUtil.getBgPopUpStatus(mContext) != 1) {
                        MiuiPermissionUtil.openPermissionSettings(mContext);
                        ToastUtil.showToast(R.string.setting_txt_popup, Toast.LENGTH_LONG);
                        return;
                    }
                }
                dialog.dismiss();
                break;
        }
    }

    /**
     * Marks the icon of the chosen mode as selected and gives its label the t4 colour, while the
     * other two get t2. The notification-permission link shows only in normal mode. For less mode
     * the hints become INVISIBLE, keeping their space so the layout does not jump. A type outside
     * 0 to 2 leaves every view as it was.
     */
    private void refreshOptions() {
        // 普通模式
        if (type == 0) {
            normalIcon.setSelected(true);
            forceIcon.setSelected(false);
            lessIcon.setSelected(false);
            normalLabel.setTextColor(getResources().getColor(R.color.text_color_t4));
            forceLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            lessLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            hint1View.setText(R.string.setting_txt_calendar_bar);
            hint2View.setText(R.string.setting_txt_miss1);
            hint1View.setVisibility(VISIBLE);
            hint2View.setVisibility(VISIBLE);
            authView.setVisibility(VISIBLE);
            // 强制模式
        } else if (type == 1) {
            normalIcon.setSelected(false);
            forceIcon.setSelected(true);
            lessIcon.setSelected(false);
            normalLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            forceLabel.setTextColor(getResources().getColor(R.color.text_color_t4));
            lessLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            hint1View.setText(R.string.setting_txt_reminder_1);
            hint2View.setText(R.string.setting_txt_never_miss);
            hint1View.setVisibility(VISIBLE);
            hint2View.setVisibility(VISIBLE);
            authView.setVisibility(GONE);
            // 少提醒模式
        } else if (type == 2) {
            normalIcon.setSelected(false);
            forceIcon.setSelected(false);
            lessIcon.setSelected(true);
            normalLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            forceLabel.setTextColor(getResources().getColor(R.color.text_color_t2));
            lessLabel.setTextColor(getResources().getColor(R.color.text_color_t4));
            hint1View.setVisibility(INVISIBLE);
            hint2View.setVisibility(INVISIBLE);
            authView.setVisibility(GONE);
        }
    }
}
