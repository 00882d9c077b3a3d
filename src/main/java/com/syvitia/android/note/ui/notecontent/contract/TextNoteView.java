/*
 * Extends the note content contract for text notes with a listener that is handed the loaded note.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.note.core.dao.model.NoteInfo;

public interface TextNoteView extends NoteContentView {

    interface TextNoteListener extends NoteContentListener {
        void onNoteReady(NoteInfo noteInfo);
    }
}
