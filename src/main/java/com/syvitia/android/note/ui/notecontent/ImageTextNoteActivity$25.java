package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.widget.richeditor.RichEditor;

import java.util.List;

final class ImageTextNoteActivity$25 implements RichEditor.OnFormatChangeListener {
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$25(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    /**
     * Only the list of active formats is forwarded; the string argument is not used.
     */
    @Override
    public final void onFormatChanged(String str, List<RichEditor.Type> list) {
        this.this$0.updateFormatState(list);
    }
}
