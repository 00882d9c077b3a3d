/*
 * Drives drag-to-reorder for the home note list through ItemTouchHelper, with swiping switched
 * off. getMovementFlags and isLongPressDragEnabled decide whether a row may be dragged and in
 * which directions. onMove moves rows inside the adapter's notes list but refuses drops on type
 * 991 or 992 rows and moves across the pinned/unpinned boundary. The activity field noteMoved
 * links the steps: onMove sets it, and the release handled in onSelectedChanged consumes it to
 * send the new order to the presenter. clearView then restores the row's alpha, which
 * onSelectedChanged lowered when the drag began.
 */
package com.syvitia.android.note.ui.main;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.note.core.dao.model.NoteInfo;


final class MainHomeActivity$37 extends ItemTouchHelper.Callback {
    final MainHomeActivity activity;

    MainHomeActivity$37(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    public final int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Rows that are not BaseHomeViewHolder get no movement flags, so they can never be picked
        // up.
        if (!(viewHolder instanceof BaseHomeViewHolder)) {
            return 0;
        }
        // 3 = up/down only, 15 = up/down/left/right
        int dragFlags;
        // While the adapter is in selection mode no direction is allowed; otherwise grid mode
        // allows all four directions and list mode only vertical ones.
        if (this.activity.noteAdapter.selectMode) {
            dragFlags = 0;
        }
        else {
            dragFlags = 15;
            if (this.activity.isListMode) {
                dragFlags = 3;
            }
        }
        // Swipe flags are zero, so rows can be dragged but never swiped away.
        return this.makeMovementFlags(dragFlags, 0);
    }
    
    public final boolean isLongPressDragEnabled() {
        // Long-press dragging needs drag sorting on, a filter group id of -1, pinning off and
        // filterType 0; any other group or filter turns it off.
        return this.activity.dragSortEnabled && ((AccountPresenter) this.activity.getPresenter()).getFilterGroupId() == -1L && !this.activity.pinnedEnabled && this.activity.filterType == 0;
    }
    
    /**
     * The note list has no header row: a row's adapter position is its index in the notes.
     */
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        Logger.d("MainHomeActivity", "pos==" + viewHolder.getAdapterPosition() + "--" + target.getAdapterPosition());
        if (this.activity.noteAdapter == null) {
            return true;
        }
        // The flag is set before the checks below, so even a refused move leads to the order being
        // saved on release.
        this.activity.noteMoved = true;
        final NoteInfo fromNote = this.activity.noteAdapter.getNote(viewHolder.getAdapterPosition());
        final NoteInfo toNote = this.activity.noteAdapter.getNote(target.getAdapterPosition());
        if (toNote == null) {
            return false;
        }
        // Rows of type 991 or 992 are refused as drop targets.
        if (toNote.getType() == 991 || toNote.getType() == 992) {
            return false;
        }
        Logger.d("MainHomeActivity", "topTime:" + fromNote.getTopTime() + "," + toNote.getTopTime());
        // Pinned and unpinned notes cannot swap places
        if ((fromNote.getTopTime() > 0L && toNote.getTopTime() <= 0L) || (fromNote.getTopTime() <= 0L && toNote.getTopTime() > 0L)) {
            return false;
        }
        this.activity.movedToPosition = target.getAdapterPosition();
        final MainNoteAdapter adapter = this.activity.noteAdapter;
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();
        // The move only runs when both indexes are inside the note list. True is still returned
        // when it is skipped.
        if (toPosition >= 0 && fromPosition < adapter.notes.size() && toPosition < adapter.notes.size()) {
            // Remove-then-insert shifts the rows in between; with notes [A, B, C], moving 0 to 2
            // gives [B, C, A], and notifyItemMoved animates that single move.
            adapter.notes.add(toPosition, adapter.notes.remove(fromPosition));
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }
    
    public final void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        Logger.d("MainHomeActivity", "onSelectChange state:" + actionState);
        if (viewHolder != null && !(viewHolder instanceof BaseHomeViewHolder)) {
            return;
        }
        // Drag start: records the drag state, turns off pull-to-refresh so it cannot compete with
        // the drag, and dims the row to 0.9 alpha, which clearView resets to 1.0.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            BaseHomeViewHolder.setDragState(actionState);
            this.activity.swipeRefreshLayout.setEnabled(false);
            viewHolder.itemView.setAlpha(0.9f);
            // When no selection is in progress, the dragged row is marked selected and its note is
            // passed to onNoteSelected.
            if (!BaseHomeViewHolder.isSelecting()) {
                final BaseHomeViewHolder baseHomeViewHolder = (BaseHomeViewHolder)viewHolder;
                baseHomeViewHolder.contentView.setSelected(true);
                baseHomeViewHolder.onNoteSelected(this.activity.noteAdapter.getNote(baseHomeViewHolder.position));
            }
        }
        else if (this.activity.noteMoved) {
            this.activity.swipeRefreshLayout.setEnabled(true);
            this.activity.noteMoved = false;
            ((AccountPresenter) this.activity.getPresenter()).updateNoteOrder(this.activity.noteAdapter.getNoteItems(), true);
            this.activity.mHandler.post(new MainHomeActivity$37$1(this));
        }
        else {
            this.activity.mHandler.post(new MainHomeActivity$37$2(this));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        Logger.d("MainHomeActivity", "clearView");
        // Puts the static drag state back to idle, undoing the value set when the drag began in
        // onSelectedChanged.
        BaseHomeViewHolder.setDragState(ItemTouchHelper.ACTION_STATE_IDLE);
        if (viewHolder != null) {
            Logger.d("MainHomeActivity", "clearView viewHolder:" + viewHolder.getAdapterPosition());
        }
        super.clearView(recyclerView, viewHolder);
        // Undoes the 0.9 alpha applied when the drag started.
        viewHolder.itemView.setAlpha(1.0f);
    }
    
    /**
     * Nothing to do here because getMovementFlags returns no swipe flags.
     */
    public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }
}
