/*
 * Background callable that unpins notes. It clears the top time on each entity and inside its JSON
 * config, then saves the batch. The archive state is left as it is.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import com.google.gson.reflect.TypeToken;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;
import java.util.concurrent.Callable;

public final class UnpinNotesCallable implements Callable<Object> {
    final NoteContentPresenter presenter;
    final List notes;

    public UnpinNotesCallable(NoteContentPresenter presenter, List list) {
        this.presenter = presenter;
        this.notes = list;
    }

    @Override
    public final Object call() throws Exception {
        for (NoteInfo noteInfo : (List<NoteInfo>) this.notes) {
            noteInfo.setTopTime(0L);
            NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
            }.getType());
            // Null or empty stored JSON gives null from Gson, so a fresh config is used.
            if (noteConfig == null) {
                noteConfig = new NoteConfig();
            }
            noteConfig.setTopTime(0L);
            // The cached config is replaced, so it matches the JSON written below.
            noteInfo.mNoteConfig = noteConfig;
            noteInfo.setConfig(GsonUtil.getInstance().toJson(noteConfig));
            noteInfo.setIsUpload(0);
        }
        // All notes are saved in one call after the loop.
        NoteCore.getInstance().getNoteModule().saveNoteInfos(this.notes);
        return null;
    }
}
