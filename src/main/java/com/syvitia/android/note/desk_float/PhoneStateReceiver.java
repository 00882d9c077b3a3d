package com.syvitia.android.note.desk_float;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syvitia.android.note.ui.setting.help.PermissionChecker;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * Call state changes (PHONE_STATE). While the side menu's phone-record switch is on and the
 * floating window may show, a ringing or answered call shows the record panel and the call's end
 * shows the end panel. The record panel always starts a new note, so its record id is empty.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConfigMng.getSidebarPhoneRecordStatus() || !PermissionChecker.hasFloatAndBgPermission(context)) {
            return;
        }
        FloatWindowManager.getInstance().show(false);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            if (ConfigMng.getSidebarPhoneRecordCallEndStatus()) {
                FloatWindowManager.getInstance().showPhoneEnd();
            }
        } else if (ConfigMng.getSidebarPhoneRecordCallInStatus()) {
            FloatWindowManager.getInstance().showPhoneRecord("");
        }
    }
}
