package com.syvitia.note.core.listener;

import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

/**
 * Told when notes change during a sync.
 */
public interface NoteJNIListener extends BussJNIListener {

    void onDelNoteInfos(List<NoteInfo> noteInfos);
}
