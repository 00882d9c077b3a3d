/*
 * ItemTouchHelper callback for drag reordering of the voice list. Drags are vertical only, with no
 * swipe, and start on long press only while enterReorder returns true. Each move swaps two entries
 * in voiceList, keeps currentItem's position in step and marks the note unsaved. The dragged row
 * is dimmed; when the drag ends, renameTheSame(false) runs and a full rebind is posted.
 */
package com.syvitia.android.note.ui.voice;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.voice.adapter.NoteVoiceAdapter;

import java.util.Collections;

final class ReorderCallback extends ItemTouchHelper.Callback {
    final VoiceEditActivity activity;

    ReorderCallback(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags of 0 mean onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Logger.log("voicePos==" + viewHolder.getAdapterPosition() + ":" + target.getAdapterPosition());
        if (activity.voiceAdapter != null) {
            NoteVoiceAdapter adapter = activity.voiceAdapter;
            // For example, with currentItem at 2, a drag from 2 to 3 moves it to 3; with
            // currentItem at 3, the same drag moves it to 2.
            int i = viewHolder.getAdapterPosition();
            int j = target.getAdapterPosition();
            // Keep the tracked item position in step with the swap
            if (adapter.currentItem.getPosition() == i) {
                adapter.currentItem.position = j;
            } else if (adapter.currentItem.getPosition() == j) {
                adapter.currentItem.position = i;
            }
            // Out-of-range positions skip the swap, but the move is still reported as done and the
            // note is still marked unsaved.
            if (i < adapter.voiceList.size() && j < adapter.voiceList.size()) {
                Collections.swap(adapter.voiceList, i, j);
                adapter.notifyItemMoved(i, j);
            }
        }
        activity.updateSaveState(false);
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView
                    .setAlpha(0.9f);
        } else {
            activity.renameTheSame(false);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        if (activity.voiceAdapter != null) {
            // Posting the full rebind delays it until after clearView has returned.
            activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.voiceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return activity.enterReorder();
    }
}
