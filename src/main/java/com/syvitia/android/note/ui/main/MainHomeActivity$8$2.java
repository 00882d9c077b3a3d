/*
 * Dialog button listener that turns the lock screen off. It stores the disabled setting and
 * commits it with commitSync, dismisses the dialog, shows a toast, sends FunctionEvent(3, -1) and
 * reports an event.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;

final class MainHomeActivity$8$2 implements DialogInterface.OnClickListener {
    final MainHomeActivity$8 listener;

    MainHomeActivity$8$2(final MainHomeActivity$8 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        ConfigMng.setEnableLockScreen(false);
        ConfigMng.getInstance().commitSync();
        dialogInterface.dismiss();
        ToastUtil.show(R.string.index_txt_operate);
        MainHomeActivity.sendFunctionEvent(new FunctionEvent(3, -1));
        MainHomeActivity.reportEvent("A00000029");
    }
}
