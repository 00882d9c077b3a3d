/*
 * Connects MainNoteAdapter callbacks to the home screen. Entering selection reshapes the bars and
 * title, a note click opens the editor matching the note type, and selection changes update the
 * top selection bar and the title count. The filter queries read filterType and pinnedEnabled from
 * the activity, so the adapter follows the current filter.
 */
package com.syvitia.android.note.ui.main;


import androidx.appcompat.content.res.AppCompatResources;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.TaskNoteActivity;
import com.syvitia.android.note.ui.notecontent.operation.NoteOperation;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.ui.widget.AnimationShowUtils;
import com.syvitia.note.core.dao.model.NoteInfo;

final class MainHomeActivity$49 implements MainNoteAdapter.NoteAdapterListener {
    final MainHomeActivity activity;

    MainHomeActivity$49(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onBeforeChange() {
        // Entering selection hides the home bars, stops pager scrolling and pull-to-refresh,
        // slides the title bar in over 300 ms and resets the selection bar.
        MainHomeActivity.setHomeBarsShown(this.activity, false);
        this.activity.notePager.setEnableScroll(false);
        AnimationShowUtils.slideDownAndFadeIn(this.activity.titleBar, 300L);
        this.activity.topSelBar.reset();
        this.activity.colorIcon.setImageDrawable(AppCompatResources.getDrawable(this.activity, R.drawable.ic_note_colour_selected_large));
        this.activity.swipeRefreshLayout.setEnabled(false);
        // The title shows how many notes are selected, so three selected notes give "3"; with none
        // selected it is empty.
        final int size = this.activity.noteAdapter.getSelectedNotes().size();
        if (size <= 0) {
            this.activity.titleBar.setTitle("");
        }
        else {
            this.activity.titleBar.setTitle(String.valueOf(size));
        }
    }
    
    @Override
    public final void onEmpty() {
        this.activity.showEmptyView();
    }
    
    @Override
    public final void onNoteClick(final NoteInfo noteInfo) {
        // Type 4 opens the task editor, type 2 the voice editor, and every other type the
        // image-text editor, each in edit mode by client id; reminderCount gets a different value
        // on each branch before the start.
        if (noteInfo.getType() == 4) {
            NoteOperation.reminderCount = 17;
            TaskNoteActivity.startTaskNote(this.activity, NoteContentEvent.OPER_EDIT, noteInfo.getNote_client_id());
        }
        else if (noteInfo.getType() == 2) {
            NoteOperation.reminderCount = 13;
            VoiceEditActivity.startWithNoteId(this.activity, NoteContentEvent.OPER_EDIT, noteInfo.getNote_client_id());
        }
        else {
            NoteOperation.reminderCount = 8;
            ImageTextNoteActivity.start(this.activity, NoteContentEvent.OPER_EDIT, noteInfo.getNote_client_id());
        }
    }
    
    @Override
    public final void onNotesChanged(final boolean enableFirst, final boolean enableSecond, final int count, final int extra) {
        this.activity.topSelBar.setButtonsEnabled(enableFirst, enableSecond);
        // When the selection size equals count, sharing is turned off: the share icon is tinted as
        // disabled and its container disabled.
        if (this.activity.noteAdapter.selectedNotes.size() == count) {
            this.activity.topSelBar.tintIcon(this.activity.topSelBar.shareButton, false);
            this.activity.topSelBar.shareContainer.setEnabled(false);
        }
        final int size = this.activity.noteAdapter.getSelectedNotes().size();
        if (size <= 0) {
            this.activity.titleBar.setTitle("");
        }
        else {
            this.activity.titleBar.setTitle(String.valueOf(size));
        }
    }
    
    @Override
    public final boolean isArchiveFilter() {
        // filterType codes as read here: 3 for archive, 2 for reminder, 4 for shared.
        return this.activity.filterType == 3;
    }
    
    @Override
    public final boolean isPinnedEnabled() {
        return this.activity.pinnedEnabled;
    }
    
    @Override
    public final boolean isRemindFilter() {
        return this.activity.filterType == 2;
    }
    
    @Override
    public final boolean isSharedFilter() {
        return this.activity.filterType == 4;
    }
}
