/*
 * Binds one note to a row of the home or search list and turns touches into selection calls on a
 * HomeCallback. bindData must run before clicks do anything: it stores the note and callback,
 * resolves the letter paper for the title colour (callback cache, then local store, then
 * defaults), and sets the row background and selected state. While the class-wide select mode is
 * on, taps toggle selection; otherwise they open the note. A long press enters select mode unless
 * a drag is running.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.ui.main.model.NoteLetterBgItem;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.utils.GsonUtil;

/**
 * Base of the note rows of the home and search lists: title, letter paper colours, background
 * colour, click, long click and selection.
 */
public abstract class BaseHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Select mode and drag state are shared by all rows of the list.
     */
    private static boolean sSelectMode;
    /**
     * Non-zero while a drag is in progress, and long presses are ignored then.
     */
    private static int sDragState;
    /**
     * Display mode of the home list the rows belong to: 0 notes, 1 calendar.
     */
    public static int currentMode;

    public Context mContext;
    public TextView titleText;
    public View contentView;
    public LinearLayout textLayout;
    public NoteLetterInfo themeStyle;
    public int position;
    protected NoteInfo noteInfo;
    protected HomeCallback homeCallback;
    protected ItemTouchHelper touchHelper;

    public BaseHomeViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        titleText = itemView.findViewById(R.id.tv_note_title);
        contentView = itemView.findViewById(R.id.ll_note_item);
        textLayout = itemView.findViewById(R.id.ll_note_text);
        // Layouts without ll_note_item use the whole row as the touch and background target.
        if (contentView == null) {
            contentView = itemView;
        }
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    public static void setSelectMode(boolean selectMode) {
        sSelectMode = selectMode;
    }

    /**
     * Sets the same flag as setSelectMode.
     */
    public static void setEditMode(boolean editMode) {
        sSelectMode = editMode;
    }

    public static boolean isSelecting() {
        return sSelectMode;
    }

    public static void setDragState(int state) {
        sDragState = state;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        this.noteInfo = noteInfo;
        this.position = position;
        this.homeCallback = homeCallback;

        long letterId = NoteCore.getInstance().getNoteLetterModule().getLetterId(noteInfo);
        NoteLetterBgItem bgItem = homeCallback != null ? homeCallback.getLetterBgItem(letterId) : null;
        NoteLetterInfo letterInfo = bgItem != null ? bgItem.letterInfo : null;
        // On a cache miss the letter info is built and stored in the cache item, so later rows
        // with the same letter id reuse it. An id of 0 or less skips the local lookup and falls
        // back to an empty info.
        if (letterInfo == null) {
            letterInfo = letterId > 0 ? NoteCore.getInstance().getNoteLetterModule().getNoteLetterLocal(letterId) : null;
            if (letterInfo == null) {
                letterInfo = new NoteLetterInfo();
            }
            // Colours are parsed from the stored JSON only when the info has none yet, and the
            // defaults apply if parsing yields nothing.
            if (letterInfo.mColors == null && !TextUtils.isEmpty(letterInfo.getColor())) {
                letterInfo.mColors = GsonUtil.getInstance().fromJson(letterInfo.getColor(), LetterColors.class);
            }
            if (letterInfo.mColors == null) {
                letterInfo.mColors = NoteColorUtil.getDefaultColors(mContext);
            }
            if (bgItem != null) {
                bgItem.letterInfo = letterInfo;
            }
        }
        themeStyle = letterInfo;

        // A null background colour is passed on as -1.
        int bgColor = noteInfo.getBgColor() == null ? -1 : noteInfo.getBgColor();
        contentView.setBackgroundResource(NoteColorUtil.getBackgroundRes(bgColor));
        if (titleText != null) {
            // Color.parseColor throws IllegalArgumentException if t1 is not a colour string it
            // accepts.
            titleText.setTextColor(Color.parseColor(themeStyle.mColors.t1));
        }
        // Rows are reused, so the selected state is reset on every bind. It is true only in select
        // mode, for notes the callback reports as selected.
        contentView.setSelected(sSelectMode && homeCallback != null && homeCallback.isSelected(noteInfo));
    }

    /**
     * Colours every case-insensitive match of keyword in text.
     */
    public CharSequence highlightText(int color, String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Both strings are lower-cased, so matching ignores case. Each next search starts after
        // the end of the last match, so matches never overlap. For example, text "Apple pie apple"
        // with keyword "apple" colours 0–5 and 10–15, while "aaa" with keyword "aa" colours only
        // 0–2.
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return spannable;
    }

    /**
     * A drag started on a row while nothing was selected: the row becomes the first selection.
     */
    public void onNoteSelected(NoteInfo noteInfo) {
        // Does nothing when the list does not allow selection or the row has no note or callback.
        if (homeCallback != null && noteInfo != null && homeCallback.isSelectable()) {
            homeCallback.onEnterSelectMode(noteInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (noteInfo == null || homeCallback == null) {
            return;
        }
        // In select mode a tap toggles this note and updates the row's look at once, without
        // waiting for a rebind.
        if (sSelectMode) {
            if (homeCallback.isSelected(noteInfo)) {
                homeCallback.onUnselect(noteInfo);
                contentView.setSelected(false);
            } else {
                homeCallback.onSelect(noteInfo);
                contentView.setSelected(true);
            }
        } else {
            homeCallback.onItemClick(noteInfo);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press does not enter select mode if select mode is already on, a drag is running,
        // or the list is not selectable.
        if (noteInfo == null || homeCallback == null || sSelectMode || sDragState != 0 || !homeCallback.isSelectable()) {
            return false;
        }
        homeCallback.onEnterSelectMode(noteInfo);
        contentView.setSelected(true);
        // Not consumed, so the touch helper can still start a drag from the same long press.
        return false;
    }
}
