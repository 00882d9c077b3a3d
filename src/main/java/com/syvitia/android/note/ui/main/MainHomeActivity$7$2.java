/*
 * Dialog button listener that completes turning phone recording off. It clears the sidebar
 * phone-record status and both phone-call keys, commits the config with commitSync, posts
 * FunctionEvent(4, -1) and dismisses the dialog.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;

final class MainHomeActivity$7$2 implements DialogInterface.OnClickListener {
    final MainHomeActivity$7 listener;

    MainHomeActivity$7$2(final MainHomeActivity$7 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        ConfigMng.setSidebarPhoneRecordStatus(false);
        ConfigMng.getInstance().saveBooleanKey("key_phone_call_end", false);
        ConfigMng.getInstance().saveBooleanKey("key_phone_call_in", false);
        ConfigMng.getInstance().commitSync();
        EventManager.getInstance().onEvent(new FunctionEvent(4, -1));
        dialogInterface.dismiss();
    }
}
