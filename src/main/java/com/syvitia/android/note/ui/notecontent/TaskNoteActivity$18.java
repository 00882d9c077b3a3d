/*
 * Drives drag-to-reorder of the task list through ItemTouchHelper. When a drag moves a row, onMove
 * writes back and drops any inline edit so the adapter goes read-only, swaps the two rows in the
 * adapter's list and reports the change to the activity. When the drag ends, onSelectedChanged
 * turns editing back on and puts focus back on the task that was being edited, found by identity.
 * clearView then posts a full redraw through the activity's handler.
 */
package com.syvitia.android.note.ui.notecontent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitia.android.note.ui.notecontent.adapter.TaskNoteAdapter;
import com.syvitia.util.Logger;

import java.util.Collections;

final class TaskNoteActivity$18 extends ItemTouchHelper.Callback {
    final TaskNoteActivity activity;

    TaskNoteActivity$18(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is UP | DOWN (1 | 2), so rows drag vertically; 0 swipe flags disables swiping, which
        // is why onSwiped is empty.
        return makeMovementFlags(3, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        Logger.debug("pos==" + viewHolder.getAdapterPosition() + "--" + viewHolder2.getAdapterPosition());
        if (this.activity.taskAdapter != null) {
            TaskNoteAdapter taskNoteAdapter = this.activity.taskAdapter;
            int adapterPosition = viewHolder.getAdapterPosition();
            int adapterPosition2 = viewHolder2.getAdapterPosition();
            // The focused EditText's tag holds its index in dataList, so its text is saved to the
            // model before the swap; the task itself is kept in currentTask so focus can follow it
            // to its new index after the drop.
            if (!(taskNoteAdapter.readOnly || taskNoteAdapter.focusedEditText == null)) {
                int intValue = ((Integer) taskNoteAdapter.focusedEditText.getTag()).intValue();
                // The size check keeps the write-back from indexing past the end of the list.
                if (taskNoteAdapter.getItemCount() > intValue) {
                    taskNoteAdapter.dataList.get(intValue).setText(taskNoteAdapter.focusedEditText.getText().toString());
                }
                taskNoteAdapter.currentTask = taskNoteAdapter.dataList.get(intValue);
                taskNoteAdapter.focusPosition = -1;
                taskNoteAdapter.lastFocusPosition = intValue;
                taskNoteAdapter.readOnly = true;
                taskNoteAdapter.focusedEditText = null;
            }
            // Both positions must lie inside dataList; an out-of-range pair skips the swap, but
            // the method still returns true.
            if (adapterPosition < taskNoteAdapter.dataList.size() && adapterPosition2 < taskNoteAdapter.dataList.size()) {
                Collections.swap(taskNoteAdapter.dataList, adapterPosition, adapterPosition2);
                taskNoteAdapter.notifyItemMoved(adapterPosition, adapterPosition2);
            }
        }
        // Reported even when no swap took place.
        TaskNoteActivity.notifyTasksChanged(this.activity, false);
        return true;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        // Long-press dragging starts only while the activity allows it.
        return TaskNoteActivity.isDragEnabled(this.activity);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        // State 0 is ACTION_STATE_IDLE, reached when the dragged row is dropped; any other state
        // means a row has just been picked up and is dimmed.
        if (i == 0) {
            TaskNoteActivity.setDragging(this.activity, false);
            TaskNoteAdapter taskNoteAdapter = this.activity.taskAdapter;
            taskNoteAdapter.readOnly = false;
            // Linear search by reference: e.g. if currentTask moved from index 0 to 2,
            // focusPosition becomes 2; if nothing matches, focusPosition keeps its value.
            int i2 = 0;
            while (i2 < taskNoteAdapter.dataList.size()) {
                if (taskNoteAdapter.dataList.get(i2) == taskNoteAdapter.currentTask) {
                    taskNoteAdapter.focusPosition = i2;
                    break;
                }
                i2++;
            }
        } else {
            viewHolder.itemView.setAlpha(0.9f);
        }
        super.onSelectedChanged(viewHolder, i);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity after the 0.9 dimming applied on pick-up.
        viewHolder.itemView.setAlpha(1.0f);
        if (this.activity.taskAdapter != null) {
            // The redraw is posted rather than run here, so it happens after this callback
            // returns.
            this.activity.mHandler.post(new TaskNoteActivity$18$1(this));
        }
    }
}
