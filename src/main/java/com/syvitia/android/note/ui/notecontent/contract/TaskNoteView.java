/*
 * Extends the note content contract for task-list notes. The presenter takes a task list and
 * title, saves them, and loads a note by id. Its listener adds onNoteReady for the loaded note.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NTaskInfo;

import java.util.List;

public interface TaskNoteView extends NoteContentView {
    interface TaskNoteListener extends NoteContentListener {
        void onNoteReady(NoteInfo noteInfo);
    }

    void setTaskInfos(List<NTaskInfo> taskInfo);

    void saveTaskNote();

    void loadNote(long letterId);

    void setTitle(String text);
}
