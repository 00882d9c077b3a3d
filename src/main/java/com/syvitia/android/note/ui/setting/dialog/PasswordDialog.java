/*
 * Reuses the PIN dialog layout to remove the saved app password. The number pad hands each
 * finished PIN to the listener, which compares it with the value stored under key_user_local_pwd.
 * On a mismatch it clears the pad and shows an error toast. On a match it runs clearPassword,
 * dismisses the dialog, shows a toast and finishes the hosting activity. clearPassword writes the
 * cleared state through ConfigMng, commits it and then sends refresh events.
 */
package com.syvitia.android.note.ui.setting.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.widget.NumLockPanel;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.widget.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 清除密码: asks for the current 4-digit password on the number pad; the right one clears the
 * password (and the app lock that depends on it) and closes the password page.
 */
public class PasswordDialog extends BaseDialog {
    private Activity mActivity;
    private NumLockPanel numLockPanel;

    public static PasswordDialog create(Activity activity) {
        return new PasswordDialog(activity);
    }

    private PasswordDialog(@NonNull Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        mActivity = activity;
        setContentView(R.layout.dialog_setting_pin);
        ((TextView) findViewById(R.id.tv_pin_title)).setText(R.string.settings_txt_pwd_clear_title);
        // The fingerprint icon is hidden, so only a typed PIN can clear the password.
        findViewById(R.id.iv_pin_fingerprint).setVisibility(View.GONE);
        findViewById(R.id.tv_pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        numLockPanel = findViewById(R.id.num_lock);
        numLockPanel.setInputListener(new NumLockPanel.InputListener() {
            @Override
            public void onPinEntered(String pin) {
                String savedPwd = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
                // The pad is cleared before the check, so after a wrong entry the next try starts
                // from an empty pad.
                numLockPanel.clearInput();
                if (!pin.equals(savedPwd)) {
                    ToastUtil.show(R.string.encrypt_txt_error);
                    return;
                }
                clearPassword();
                dismiss();
                ToastUtil.show(R.string.index_txt_operate);
                // Finishes the activity that was passed to create, closing the page that opened
                // the dialog.
                mActivity.finish();
            }
        });
    }

    private void clearPassword() {
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", "");
        ConfigMng.setNotePwdStatus(false);
        // App lock is switched off, and its FunctionEvent sent, only when it was on; otherwise the
        // lock flag is left as it is.
        if (ConfigMng.getIsAppLock()) {
            ConfigMng.setIsAppLock(false);
            FunctionEvent event = new FunctionEvent(6, -1);
            EventManager.getInstance().onEvent(event);
        }
        // Called after every ConfigMng write above and before the refresh event below is posted.
        ConfigMng.getInstance().commitSync();

        NoteContentEvent noteContentEvent = new NoteContentEvent();
        // Posted on the default EventBus with operType OPER_SET_PWD_RF, so its subscribers can
        // react to the cleared password.
        noteContentEvent.operType = NoteContentEvent.OPER_SET_PWD_RF;
        EventBus.getDefault().post(noteContentEvent);
    }
}
