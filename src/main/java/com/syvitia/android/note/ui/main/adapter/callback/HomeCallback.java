package com.syvitia.android.note.ui.main.adapter.callback;

import com.syvitia.android.note.ui.main.model.NoteLetterBgItem;
import com.syvitia.note.core.dao.model.NoteInfo;

/**
 * What a note row asks of its list: clicks, selection and the shared letter paper cache.
 */
public interface HomeCallback {
    void onItemClick(NoteInfo noteInfo);

    void onEnterSelectMode(NoteInfo noteInfo);

    void onSelect(NoteInfo noteInfo);

    void onUnselect(NoteInfo noteInfo);

    boolean isSelected(NoteInfo noteInfo);

    boolean isSelectable();

    void onItemChanged(int position);

    NoteLetterBgItem getLetterBgItem(long id);
}
