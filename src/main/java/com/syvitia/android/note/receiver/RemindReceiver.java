package com.syvitia.android.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.note.notification.NotificationHelper;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.utils.RemindUtils;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.utils.GsonUtil;

/**
 * Fires at a note's remind time (alarms set by RemindUtils): shows the note's reminder and arms
 * the next repeat. Extras: "NoteInfoStr" the note's client id, "NoteInfoDelay" true for a delayed
 * ("later") remind, "NoteInfoTimestamp" its ms time.
 */
public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long noteClientId = intent.getLongExtra("NoteInfoStr", 0);
        boolean delayed = intent.getBooleanExtra("NoteInfoDelay", false);
        NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteClientId);
        if (noteInfo == null) {
            return;
        }
        if (delayed) {
            // a delayed remind only shows again; the repeat was armed when the remind first fired
            NotificationHelper.showRemindNotification(context, noteInfo);
            return;
        }
        // a reminder switched off since the alarm was set does not show
        if (noteInfo.getIsRemind() == null || noteInfo.getIsRemind() != 1) {
            return;
        }
        NotificationHelper.showRemindNotification(context, noteInfo);
        CustomRemind customRemind = GsonUtil.getInstance().fromJson(noteInfo.getCustomRemind(), CustomRemind.class);
        RemindUtils.scheduleNext(context, customRemind, noteInfo);
    }
}
