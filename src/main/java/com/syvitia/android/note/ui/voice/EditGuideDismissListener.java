/*
 * When the dialog this listener is attached to closes, it starts recording if the note has no
 * voice entries, and then shows the edit guide if ConfigMng still flags the first edit guide; both
 * can happen.
 */
package com.syvitia.android.note.ui.voice;

import android.content.DialogInterface;

import com.syvitia.android.note.ui.guide.view.NoteEditGuideView;
import com.syvitia.note.core.module.system.ConfigMng;

final class EditGuideDismissListener implements DialogInterface.OnDismissListener {
    final VoiceEditActivity activity;

    EditGuideDismissListener(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.voiceAdapter.getData().size() == 0) {
            activity.startVoiceRecord();
        }
        if (ConfigMng.getIsFirstEditGuide()) {
            new NoteEditGuideView(activity).show();
        }
    }
}
