/*
 * Handles the phone-record switch, reacting only to user presses and reporting an event for each.
 * Turning it off opens a confirmation dialog with two button listeners and a cancel listener;
 * turning it on reports a second event and asks the presenter to enable phone recording.
 */
package com.syvitia.android.note.ui.main;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.app.framework.util.DialogUtil;

final class MainHomeActivity$7 implements CompoundButton.OnCheckedChangeListener {
    final MainHomeActivity activity;

    MainHomeActivity$7(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Only react to changes made by the user
        if (compoundButton.isPressed()) {
            MainHomeActivity.reportEvent("A00000141");
            // The switch already reads off while the dialog is open; $7$1 and $7$3 turn it back
            // on, and only $7$2 stores the disabled setting.
            if (!isChecked) {
                final Dialog dialog = DialogUtil.createDialog(this.activity, R.string.index_txt_important1, R.string.index_txt_cancel, R.string.index_txt_ok, new MainHomeActivity$7$1(this), new MainHomeActivity$7$2(this));
                dialog.setOnCancelListener(new MainHomeActivity$7$3(this));
                dialog.show();
            }
            else {
                MainHomeActivity.reportEvent("A00000144");
                ((AccountPresenter) this.activity.getPresenter()).enablePhoneRecord(true);
            }
        }
    }
}
