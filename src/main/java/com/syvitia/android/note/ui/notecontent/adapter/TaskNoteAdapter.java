/*
 * A RecyclerView adapter that shows a checklist of tasks from dataList, one row each with an
 * EditText, a checkbox, a delete button and a drag handle. onBindViewHolder tints the icons with
 * the current letter colors and colors the text by task status. Each holder's listeners are wired
 * once, in its constructor, and they write edits and status back into dataList and report deletes,
 * splits, status, content and focus changes to the TaskNoteListener. focusedEditText,
 * focusPosition and deletedPosition are shared by all rows. editable must be set before holders
 * are created, and itemTouchHelper must be set before dragging can start.
 */
package com.syvitia.android.note.ui.notecontent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.util.Logger;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NTaskInfo;

public class TaskNoteAdapter extends BaseRecyclerAdapter<NTaskInfo, RecyclerView.ViewHolder> {
    public ItemTouchHelper itemTouchHelper;
    /**
     * Each holder reads this once in its constructor to decide whether to wire listeners, but
     * onBindViewHolder reads it on every bind to decide on enabling delete and moving focus.
     */
    public boolean editable = true;//fragment是否可编辑（不容许任何编辑动作，例如获取焦点等）
    /**
     * Compared with the position on every bind; because an int field starts at 0, the first row
     * takes focus when bound unless this is changed.
     */
    public int focusPosition;//需要focus的position
    /**
     * The constructor casts the context to Activity to load the colors, so any other Context fails
     * with ClassCastException.
     */
    private NoteLetterInfo letterInfo = new NoteLetterInfo();
    /**
     * When true, focus changes are ignored and binding never enables the delete button.
     */
    public boolean readOnly;
    /**
     * The row whose text a typed newline will split; set when a row gains focus or is bound at
     * focusPosition, and cleared when that row is deleted.
     */
    public EditText focusedEditText;
    public NTaskInfo currentTask;

    public TaskNoteAdapter(final Context context) {
        super(context);
        letterInfo.mColors = NoteColorUtil.getLetterColors((Activity) context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_note_task, parent, false);
        TaskViewHolder2 viewHolder = new TaskViewHolder2(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder2) {
            TaskViewHolder2 taskViewHolder = ((TaskViewHolder2) holder);
            // Listeners are created once per holder, so delete and checkbox handlers read this
            // field to act on the row currently bound, not the one first bound.
            taskViewHolder.position = position;
            NTaskInfo taskInfo = dataList.get(position);

            // Reference comparison: a holder is re-tinted only when it last saw a different
            // LetterColors object, so setLetterInfo with a new object re-tints every row on the
            // full rebind.
            if (taskViewHolder.appliedColors != letterInfo.mColors) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                // mutate() gives this wrapper its own state, so tinting it does not recolor other
                // users of the same drawable resource.
                Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(mContext, R.drawable.ic_note_list_2)).mutate();
                DrawableCompat.setTint(drawable, Color.parseColor(letterInfo.mColors.c2));
                // The checked state is added before the fallback because StateListDrawable uses
                // the first entry that matches the view's state.
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
                Drawable drawable2 = DrawableCompat.wrap(AppCompatResources.getDrawable(mContext, R.drawable.ic_note_list_1)).mutate();
                DrawableCompat.setTint(drawable2, Color.parseColor(letterInfo.mColors.c2));
                stateListDrawable.addState(new int[]{0}, drawable2);
                taskViewHolder.checkBox.setButtonDrawable(stateListDrawable);

                Drawable deleteDrawable = DrawableCompat.wrap(taskViewHolder.deleteIcon.getDrawable()).mutate();
                DrawableCompat.setTint(deleteDrawable, Color.parseColor(letterInfo.mColors.c2));
                taskViewHolder.deleteIcon.setImageDrawable(deleteDrawable);
                Drawable dragDrawable = DrawableCompat.wrap(taskViewHolder.dragIcon.getDrawable()).mutate();
                DrawableCompat.setTint(dragDrawable, Color.parseColor(letterInfo.mColors.c2));
                taskViewHolder.dragIcon.setImageDrawable(dragDrawable);
                taskViewHolder.appliedColors = letterInfo.mColors;
            }

            // Status 1 marks a done task and uses t2 for the text; other values use t1, while
            // highlight and hint colors are the same in both branches.
            if (taskInfo.getStatus() == 1) {
                taskViewHolder.checkBox.setChecked(true);
                taskViewHolder.editText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
                taskViewHolder.editText.setHighlightColor(Color.parseColor(letterInfo.mColors.t3));
                taskViewHolder.editText.setHintTextColor(Color.parseColor(letterInfo.mColors.t2));
            } else {
                taskViewHolder.checkBox.setChecked(false);
                taskViewHolder.editText.setTextColor(Color.parseColor(letterInfo.mColors.t1));
                taskViewHolder.editText.setHighlightColor(Color.parseColor(letterInfo.mColors.t3));
                taskViewHolder.editText.setHintTextColor(Color.parseColor(letterInfo.mColors.t2));
            }
            // The tag carries the adapter position to the filter, focus and key listeners, which
            // only receive the view.
            taskViewHolder.editText.setTag(position);

            // Taking the watcher off around setText keeps binding from reporting onContentChanged
            // as if the user had typed.
            taskViewHolder.editText.removeTextChangedListener(mTextWatcher);
            // Stored text is shown without newlines, matching the filter that never lets a newline
            // into the field.
            taskViewHolder.editText.setText(taskInfo.getText().replaceAll("\n", ""));
            taskViewHolder.editText.addTextChangedListener(mTextWatcher);

            // A drag touch disables the delete button, so binding turns it back on unless the
            // adapter is read-only.
            if (editable) {
                if (!readOnly) {
                    taskViewHolder.deleteButton.setEnabled(true);
                }
                if (focusPosition == position) {
                    taskViewHolder.editText.requestFocus();
                    focusedEditText = taskViewHolder.editText;
                    // Puts the cursor at the end of the text; listener gets force=true, unlike the
                    // false sent when a row gains focus by the user.
                    taskViewHolder.editText.setSelection(taskViewHolder.editText.getText().toString().length());
                    if (listener != null) {
                        listener.onFocusChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Replaces the colors and rebinds all rows; the appliedColors check then re-tints each holder.
     */
    public final void setLetterInfo(NoteLetterInfo letterInfo) {
        this.letterInfo = letterInfo;
        notifyDataSetChanged();
    }

    /**
     * -1 means no pending delete; set just before onDelete so the deleted row's focus-loss handler
     * skips writing its old text back, then reset there.
     */
    public int deletedPosition = -1;

    public TaskNoteListener listener;

    public interface TaskNoteListener {
        void onDelete(int position);

        void onStatusChanged();

        void onContentChanged();

        void onFocusChanged(boolean force);

        void onSplit(int position, String remainText);
    }

    /**
     * Keeps newlines out of task text: a multi-character insert (such as a paste) with newlines
     * has each run of them turned into one space, while a single typed newline splits the row
     * instead.
     */
    private InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() > 1 && source.toString().contains("\n")) {
                return source.toString().replaceAll("\n+", " ");
            }
            // After the check above, this holds only when the input is exactly one newline.
            if (source.toString().replaceAll("\n", "").length() < source.length()) {
                // A typed newline splits the focused task at the cursor
                if (focusedEditText != null) {

                    int selectionEnd = focusedEditText.getSelectionEnd();
                    String text = focusedEditText.getText().toString();
                    // Text after the selection end goes to the new task; text before the selection
                    // start stays, so a selected range is dropped. Example: "buy milk" with the
                    // cursor at 4 leaves "buy " here and passes "milk" to onSplit.
                    String remains = text.substring(selectionEnd);

                    String firstHalf = text.substring(0, focusedEditText.getSelectionStart());
                    // The shortened text passes through this filter again but has no newline, so
                    // it is kept as is.
                    focusedEditText.setText(firstHalf);
                    focusedEditText.setSelection(focusedEditText.getText().length());

                    int focusedPosition = (int) focusedEditText.getTag();
                    // Guards against a tag left over from a position past the end of dataList.
                    if (getItemCount() > focusedPosition) {
                        dataList.get(focusedPosition).setText(firstHalf);
                        if (listener != null) {
                            listener.onSplit(focusedPosition, remains);
                        }
                    }

                }
                // Empty replacement drops the newline even when no row is focused; returning null
                // elsewhere keeps the input unchanged.
                return "";
            }
            return null;
        }
    };

    /**
     * listener for content change
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        // Every edit reports a change, including the setText done when a task is split.
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onContentChanged();
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

    };


    /**
     * All listeners live for the whole life of the holder and depend on the position field being
     * updated at each bind.
     */
    final class TaskViewHolder2 extends RecyclerView.ViewHolder {
        EditText editText;
        View deleteButton;
        View dragHandle;
        AppCompatCheckBox checkBox;
        AppCompatImageView deleteIcon;
        AppCompatImageView dragIcon;
        int position;
        LetterColors appliedColors;

        public TaskViewHolder2(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            editText = itemView.findViewById(R.id.edittext);
            dragHandle = itemView.findViewById(R.id.dragHandle);
            deleteButton = itemView.findViewById(R.id.delete);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            dragIcon = itemView.findViewById(R.id.iv_dragicon);

            // The newline filter is installed whether or not the adapter is editable.
            editText.setFilters(new InputFilter[]{newlineFilter});
            if (editable) {
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Drag starts on touch-down; returning false lets the touch continue to
                        // other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (itemTouchHelper != null) {
                                itemTouchHelper.startDrag(TaskViewHolder2.this);
                            }
                            deleteButton.setEnabled(false);
                        }
                        return false;
                    }
                });

                editText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (readOnly) {
                        return;
                    }
                    Logger.log("focusaction");
                    // Gaining focus shows delete and records the field for splitting; losing focus
                    // hides delete and saves the text into dataList.
                    if (hasFocus) {
                        deleteButton.setVisibility(View.VISIBLE);
                        focusedEditText = editText;
                        if (listener != null) {
                            listener.onFocusChanged(false);
                        }
                    } else {
                        deleteButton.setVisibility(View.INVISIBLE);
                        // The lambda's view is the EditText the listener is attached to, cast so
                        // its tag and text can be read.
                        EditText editText = (EditText) v;
                        int position = (int) editText.getTag();
                        // The row was just deleted through backspace or the delete button, so its
                        // stale text must not be written back.
                        if (deletedPosition == position) {
                            deletedPosition = -1;
                            return;
                        }
                        if (getItemCount() > position) {
                            dataList.get(position).setText(editText.getText().toString());
                        }
                    }
                });
                editText.addTextChangedListener(mTextWatcher);
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Logger.log("keyaction");
                        // Backspace on an already empty task deletes the row; checking ACTION_UP
                        // makes one key press trigger it once.
                        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL && editText.getText().length() == 0) {
                            int deletePosition = (int) editText.getTag();
                            // Clearing the shared field keeps a later newline from splitting a row
                            // that no longer exists.
                            if (focusedEditText == editText) {
                                focusedEditText = null;
                            }
                            deletedPosition = deletePosition;
                            if (listener != null) {
                                listener.onDelete(deletePosition);
                            }
                            // Consuming the event stops further handling of this key.
                            return true;
                        }
                        return false;
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedPosition = position;
                        int focusedPosition = (int) focusedEditText.getTag();
                        if (position == focusedPosition) {
                            focusedEditText = null;
                        }
                        if (listener != null) {
                            listener.onDelete(position);
                        }
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only presses by the user count; setChecked during binding must not
                        // change the status or notify.
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        // An empty task cannot be checked: the box is reset and the listener is
                        // still told so it can refresh.
                        if (editText.getText().toString().length() == 0) {
                            buttonView.setChecked(false);
                            if (listener != null) {
                                listener.onStatusChanged();
                            }
                            return;
                        }
                        if (isChecked) {
                            editText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
                        } else {
                            editText.setTextColor(Color.parseColor(letterInfo.mColors.t1));
                        }
                        if (getItemCount() > position) {
                            // Stores 1 for done and 0 for open, the values onBindViewHolder reads
                            // back.
                            dataList.get(position).setStatus(isChecked ? 1 : 0);
                        }
                        if (listener != null) {
                            listener.onStatusChanged();
                        }
                    }
                });

                editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        editText.setCursorVisible(false);
                        editText.setCursorVisible(true);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
            } else {
                // Without editing, the row gets no listeners and its controls are disabled, so
                // nothing reaches dataList or the listener.
                editText.setEnabled(false);
                checkBox.setEnabled(false);
                dragHandle.setEnabled(false);
            }
        }

    }
}
