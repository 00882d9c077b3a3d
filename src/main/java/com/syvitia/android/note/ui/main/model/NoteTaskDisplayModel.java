package com.syvitia.android.note.ui.main.model;

import com.syvitia.note.core.module.note.model.NTaskInfo;

import java.util.List;

/**
 * Display data of a task note, kept in NoteInfo.displayObject: its tasks and how many are not
 * done yet.
 */
public class NoteTaskDisplayModel {
    public List<NTaskInfo> displayTaskInfos;
    public int unfinishCount;

    public NoteTaskDisplayModel() {
    }
}
