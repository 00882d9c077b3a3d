/*
 * Forwards each format change from the rich editor to the activity's updateFormatState, passing
 * the reported list of format types and ignoring the text argument.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.widget.richeditor.RichEditor;

import java.util.List;

final class ImageTextNoteActivity$25 implements RichEditor.OnFormatChangeListener {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$25(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFormatChanged(String text, List<RichEditor.Type> types) {
        this.activity.updateFormatState(types);
    }
}
