package com.syvitia.android.note.ui.main;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.Collections;

/**
 * Drag-to-reorder for the home note list. Swipe flags are always 0, so only dragging is active.
 */
final class MainHomeActivity$37 extends ItemTouchHelper.Callback {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$37(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    /**
     * Only BaseHomeViewHolder items can move. Nothing moves in select mode, and list mode limits
     * drags to vertical.
     */
    public final int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof BaseHomeViewHolder)) {
            return 0;
        }
        // 3 = up/down only, 15 = up/down/left/right
        int dragFlags;
        if (this.this$0.noteAdapter.selectMode) {
            dragFlags = 0;
        }
        else {
            dragFlags = 15;
            if (this.this$0.isListMode) {
                dragFlags = 3;
            }
        }
        // Swipe directions are 0, so no swipe gesture ever reaches onSwiped.
        return this.makeMovementFlags(dragFlags, 0);
    }
    
    /**
     * Long-press drag only works when sorting is enabled, no group filter is set (-1), pinned mode
     * is off and filterType is 0.
     */
    public final boolean isLongPressDragEnabled() {
        return this.this$0.dragSortEnabled && ((AccountPresenter) this.this$0.getPresenter()).getFilterGroupId() == -1L && !this.this$0.pinnedEnabled && this.this$0.filterType == 0;
    }
    
    /**
     * The note list has no header row: a row's adapter position is its index in the notes.
     */
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder viewHolder2) {
        Logger.d("MainHomeActivity", "pos==" + viewHolder.getAdapterPosition() + "--" + viewHolder2.getAdapterPosition());
        if (this.this$0.noteAdapter == null) {
            return true;
        }
        // This is set before the checks below, so a rejected move still triggers an order save
        // when the drag ends.
        this.this$0.noteMoved = true;
        final NoteInfo fromNote = this.this$0.noteAdapter.getNote(viewHolder.getAdapterPosition());
        final NoteInfo toNote = this.this$0.noteAdapter.getNote(viewHolder2.getAdapterPosition());
        if (toNote == null) {
            return false;
        }
        // Notes of type 991 or 992 are never valid drop targets.
        if (toNote.getType() == 991 || toNote.getType() == 992) {
            return false;
        }
        Logger.d("MainHomeActivity", "topTime:" + fromNote.getTopTime() + "," + toNote.getTopTime());
        // Pinned and unpinned notes cannot swap places
        if ((fromNote.getTopTime() > 0L && toNote.getTopTime() <= 0L) || (fromNote.getTopTime() <= 0L && toNote.getTopTime() > 0L)) {
            return false;
        }
        // This is recorded before the bounds check, so it keeps the target even when no swap
        // happens.
        this.this$0.movedToPosition = viewHolder2.getAdapterPosition();
        final MainNoteAdapter adapter = this.this$0.noteAdapter;
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = viewHolder2.getAdapterPosition();
        // The move only runs when both indexes are inside the note list. True is still returned
        // when it is skipped.
        if (toPosition >= 0 && fromPosition < adapter.notes.size() && toPosition < adapter.notes.size()) {
            adapter.notes.add(toPosition, adapter.notes.remove(fromPosition));
            adapter.notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }
    
    /**
     * A non-zero state starts a drag, turning off pull-to-refresh and selecting the note if no
     * selection exists. State 0 saves the order only if a move happened.
     */
    public final void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        Logger.d("MainHomeActivity", "onSelectChange state:" + actionState);
        if (viewHolder != null && !(viewHolder instanceof BaseHomeViewHolder)) {
            return;
        }
        if (actionState != 0) {
            BaseHomeViewHolder.setDragState(actionState);
            this.this$0.swipeRefreshLayout.setEnabled(false);
            viewHolder.itemView.setAlpha(0.9f);
            if (!BaseHomeViewHolder.isSelecting()) {
                final BaseHomeViewHolder baseHomeViewHolder = (BaseHomeViewHolder)viewHolder;
                baseHomeViewHolder.contentView.setSelected(true);
                baseHomeViewHolder.onNoteSelected(this.this$0.noteAdapter.getNote(baseHomeViewHolder.position));
            }
        }
        else if (this.this$0.noteMoved) {
            this.this$0.swipeRefreshLayout.setEnabled(true);
            this.this$0.noteMoved = false;
            ((AccountPresenter) this.this$0.getPresenter()).updateNoteOrder(this.this$0.noteAdapter.getNoteItems(), true);
            // Posted so the follow-up runs after this callback has returned.
            this.this$0.mHandler.post(new MainHomeActivity$37$1(this));
        }
        else {
            this.this$0.mHandler.post(new MainHomeActivity$37$2(this));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    /**
     * Clears the shared drag state and restores the full opacity that was lowered to 0.9 when the
     * drag started.
     */
    public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        Logger.d("MainHomeActivity", "clearView");
        BaseHomeViewHolder.setDragState(0);
        if (viewHolder != null) {
            Logger.d("MainHomeActivity", "clearView viewHolder:" + viewHolder.getAdapterPosition());
        }
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
    }
    
    /**
     * Left empty because swipe flags are always 0.
     */
    public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }
}
