/*
 * Dialog button listener that switches the floating sidebar off. It posts FunctionEvent(1, -1),
 * closes the float window, stores the sidebar float status as false, commits the config with
 * commitSync, and then dismisses the dialog.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

import com.syvitia.android.note.desk_float.FloatWindowManager;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;

final class MainHomeActivity$5 implements DialogInterface.OnClickListener {
    final MainHomeActivity activity;

    MainHomeActivity$5(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        EventManager.getInstance().onEvent(new FunctionEvent(1, -1));
        FloatWindowManager.getInstance().close();
        ConfigMng.setMenuSidebarFloatStatus(false);
        ConfigMng.getInstance().commitSync();
        dialogInterface.dismiss();
    }
}
