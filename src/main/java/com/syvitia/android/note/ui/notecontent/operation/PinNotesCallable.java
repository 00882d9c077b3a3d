/*
 * Background callable that pins notes. Every note gets the same top time in seconds, stored both
 * on the entity and inside its JSON config, and then the batch is saved.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import com.google.gson.reflect.TypeToken;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;
import java.util.concurrent.Callable;

public final class PinNotesCallable implements Callable<Object> {
    final List notes;
    final NoteContentPresenter presenter;

    public PinNotesCallable(NoteContentPresenter presenter, List list) {
        this.presenter = presenter;
        this.notes = list;
    }

    @Override
    public final Object call() throws Exception {
        // Computed once, so every note in the batch gets an equal top time.
        long topTime = System.currentTimeMillis() / 1000;
        for (int i = this.notes.size() - 1; i >= 0; i--) {
            NoteInfo noteInfo = (NoteInfo) this.notes.get(i);
            noteInfo.setTopTime(topTime);
            NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
            }.getType());
            // Null or empty stored JSON gives null from Gson, so a fresh config is used.
            if (noteConfig == null) {
                noteConfig = new NoteConfig();
            }
            noteConfig.setTopTime(topTime);
            // The cached config is replaced, so it matches the JSON written below.
            noteInfo.mNoteConfig = noteConfig;
            // Value 2 means not archived with a change pending, so pinning also takes a note out
            // of the archive.
            noteInfo.setIsArchive(2);
            noteInfo.setConfig(GsonUtil.getInstance().toJson(noteConfig));
            noteInfo.setIsUpload(0);
        }
        NoteCore.getInstance().getNoteModule().saveNoteInfos(this.notes);
        return null;
    }
}
