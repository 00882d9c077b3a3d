/*
 * Sets or changes the four-character note password stored in ConfigMng under "key_user_local_pwd".
 * When none is stored, the old-password field and the clear option are hidden, so only the new and
 * confirm fields count. Otherwise all three fields must hold four characters before confirm is
 * enabled. Confirm checks the old password and that both new entries match, saves the password,
 * turns on the note password flag, may turn on app lock, and posts an OPER_SET_PWD_RF
 * NoteContentEvent on EventBus. The clear option opens PasswordDialog.
 */
package com.syvitia.android.note.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.setting.dialog.PasswordDialog;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码设置
 */
public class PwdSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full class name, used as the log tag.
     */
    private final String TAG = getClass().getName();

    private EditText originPwdEdit;

    private EditText newPwdEdit;

    private EditText confirmPwdEdit;

    private Button confirmButton;

    private TextView clearPwdText;

    /**
     * Password stored when the screen opened. Empty means none is set, which decides which fields
     * are shown and which must be filled.
     */
    private String savedPwd;

    public static void start(Context context) {
        Intent intent = new Intent(context, PwdSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_setting);
        setTitle(getString(R.string.setting_title_setting));
        titleBar.setBackClickFinish(this);
        originPwdEdit = findViewById(R.id.originPwd);
        newPwdEdit = findViewById(R.id.newPwd);
        confirmPwdEdit = findViewById(R.id.newPwdConfirm);
        confirmButton = findViewById(R.id.confirmBtn);
        clearPwdText = findViewById(R.id.clearPwd);
        confirmButton.setOnClickListener(this);
        clearPwdText.setOnClickListener(this);

        savedPwd = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
        if (TextUtils.isEmpty(savedPwd)) {
            originPwdEdit.setVisibility(View.GONE);//用户向设置新密码
            clearPwdText.setVisibility(View.GONE);
        }

        //密码输入监听
        originPwdEdit.addTextChangedListener(mTextWatcher);
        newPwdEdit.addTextChangedListener(mTextWatcher);
        confirmPwdEdit.addTextChangedListener(mTextWatcher);
        // Sets the starting state; with all fields empty, the button begins disabled.
        updateConfirmEnabled();
    }

    /**
     * One watcher is shared by all three fields, so in afterTextChanged s is only the field that
     * just changed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only the changed field is measured here. At length 4, updateConfirmEnabled checks
            // every required field; any other length disables the button at once. Example: new
            // "1234" and confirm "123" disables the button.
            if (s.length() == 4) {
                updateConfirmEnabled();
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    private void updateConfirmEnabled() {
        // With no saved password, the hidden old-password field is ignored and only new and
        // confirm must have length 4.
        if (TextUtils.isEmpty(savedPwd)) {
            if (newPwdEdit.getText().length() == 4 && confirmPwdEdit.getText().length() == 4) {
                confirmButton.setEnabled(true);
                return;
            }
        } else {
            if (newPwdEdit.getText().length() == 4 && confirmPwdEdit.getText().length() == 4 && originPwdEdit.getText().length() == 4) {
                confirmButton.setEnabled(true);
                return;
            }
        }
        confirmButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                String originPwd = originPwdEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();

                // The old password is checked only when one is saved; a mismatch shows a toast and
                // keeps the screen open.
                if (!TextUtils.isEmpty(savedPwd) && !originPwd.equals(savedPwd)) {
                    Log.e(TAG, "savePwd: 原始密码不对");
                    ToastUtil.show(R.string.password_txt_tips1);
                    return;
                }

                // Example: new "1234" and confirm "1243" are both four characters but not equal,
                // so nothing is saved.
                if (!newPwd.equals(confirmPwd)) {
                    Log.e(TAG, "savePwd: 确认密码不一致");
                    ToastUtil.show(R.string.password_txt_tips2);
                    return;
                }

                // The password, the note flag and the lock settings below are all flushed together
                // by the single commitSync that follows.
                ConfigMng.getInstance().saveStringKey("key_user_local_pwd", newPwdEdit.getText().toString());
                ConfigMng.setNotePwdStatus(true);

                // When lock type is 1, app lock is also turned on and a FunctionEvent is sent
                // through EventManager.
                if (ConfigMng.getLockType() == 1) {
                    ConfigMng.setIsAppLock(true);
                    FunctionEvent event = new FunctionEvent(6, 1);
                    EventManager.getInstance().onEvent(event);
                }
                ConfigMng.getInstance().commitSync();

                NoteContentEvent noteContentEvent = new NoteContentEvent();
                noteContentEvent.operType = NoteContentEvent.OPER_SET_PWD_RF;
                EventBus.getDefault().post(noteContentEvent);
                ToastUtil.show(R.string.settings_txt_pwd_saved);
                finish();
                break;
            case R.id.clearPwd:
                // Records a tracking event before opening the dialog. Clearing is left to
                // PasswordDialog, and this screen stays open.
                trackEvent("A00000032");
                final PasswordDialog dialog = PasswordDialog.create(PwdSettingActivity.this);
                dialog.show();
                break;
            default:
                break;
        }
    }
}
