/*
 * Handles the lock-screen switch, reacting only to user presses. Turning it off opens a
 * confirmation dialog with button listeners $8$1 and $8$2 and cancel listener $8$3. Turning it on
 * reports an event, logs a launch event and asks the presenter to enable the lock screen.
 */
package com.syvitia.android.note.ui.main;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.app.framework.util.DialogUtil;

final class MainHomeActivity$8 implements CompoundButton.OnCheckedChangeListener {
    final MainHomeActivity activity;

    MainHomeActivity$8(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Only react to changes made by the user
        if (compoundButton.isPressed()) {
            // The switch already reads off while the dialog is open; $8$1 and $8$3 set it back on
            // with setChecked, which is not a press and so does not re-enter this branch.
            if (!isChecked) {
                final Dialog dialog = DialogUtil.createDialog(this.activity, R.string.index_txt_important3, R.string.index_txt_cancel, R.string.index_txt_ok, new MainHomeActivity$8$1(this), new MainHomeActivity$8$2(this));
                dialog.setOnCancelListener(new MainHomeActivity$8$3(this));
                dialog.show();
            }
            else {
                MainHomeActivity.reportEvent("A00000146");
                AppController.logEvent("Lockscreen_Launch");
                ((AccountPresenter) this.activity.getPresenter()).enableLockScreen(true);
            }
        }
    }
}
