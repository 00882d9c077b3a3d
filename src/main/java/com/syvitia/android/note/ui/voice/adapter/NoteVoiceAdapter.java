/*
 * Binds VoicesNote items into RecyclerView rows. Each row has an editable caption, play, pause and
 * delete buttons, start and end time labels and a seek bar, all coloured from a NoteLetterInfo
 * colour set. The adapter also serves as the playback listener of one shared VoicePlayer. Player
 * callbacks carry a row index; the adapter uses it to find that row's child views on screen and
 * update them, and it writes play status and times back into the notes so a later rebind shows the
 * same state. Row taps drive the player. Text edits, focus changes, Done and delete taps are
 * passed to a VoiceActionListener. Drag moves keep the player's row index following its row.
 */
package com.syvitia.android.note.ui.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.recorder.VoicePlayer;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.KeyboardUtil;

import java.util.Collections;
import java.util.List;

/**
 * One VoicePlayer serves every row; its getPosition() is compared with row indexes throughout, so
 * that index must stay in step with the order of mData.
 */
public class NoteVoiceAdapter extends BaseQuickAdapter<VoicesNote, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener, VoicePlayer.PlaybackListener {
    private VoiceActionListener listener;

    /**
     * Assigned from outside; while it is null, touching a drag handle starts nothing.
     */
    public ItemTouchHelper itemTouchHelper;

    /**
     * Read only in convert; when false, rows get a disabled text field and a hidden delete button,
     * and a change shows only after rows are rebound.
     */
    public boolean editable = true;

    /**
     * The constructor overwrites player.playbackListener with this adapter, so the player reports
     * its progress here.
     */
    public VoicePlayer player;
    /**
     * Loaded on first bind and given 18dp square bounds, because setCompoundDrawables draws a
     * drawable only at the bounds it already has.
     */
    private Drawable editIcon;
    /**
     * On Done, clearFocus fires focusChangeListener with hasFocus false first, so the note text is
     * committed before onEditorDone runs; any other action returns false and is left to the
     * default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE: {
                    KeyboardUtil.hideKeyboard(v);
                    v.clearFocus();
                    if (listener != null) {
                        listener.onEditorDone();
                    }

                    return true;
                }

                default:
                    return false;
            }
        }
    };

    /**
     * On focus loss, the note to update comes from the view's tag set in convert;
     * onFocusStateChanged runs for both gaining and losing focus, after any commit.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Object tag = v.getTag();
                if (tag instanceof VoicesNote) {
                    VoicesNote finalNote = ((VoicesNote) tag);
                    if (v instanceof TextView) {
                        finalNote.setText(((TextView) v).getText().toString());
                    }

                    if (listener != null) {
                        listener.onNoteTextCommitted(finalNote);
                    }
                }
            }

            if (listener != null) {
                listener.onFocusStateChanged(v, hasFocus);
            }
        }
    };

    /**
     * One instance is shared by every row, so it reports only that some caption changed, never
     * which note.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onTextEdited();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Colour set for the rows; when its getId() is not null, the row background uses mColors.c3,
     * otherwise the resource chosen by bgColorPos.
     */
    private NoteLetterInfo letterInfo;

    /**
     * Passed to NoteColorUtil.getBgColorRes whenever letterInfo has no id.
     */
    private int bgColorPos = 0;
    /**
     * Any pos other than -1 replaces letterInfo with a new one holding the theme colours, dropping
     * one given through setLetterInfo; for -1 only bgColorPos changes. Needs mContext to be an
     * Activity because of the cast.
     */
    public void changeBgColor(int pos) {
        bgColorPos = pos;
        if (bgColorPos != -1) { // 使用差异化颜色数据
            letterInfo = new NoteLetterInfo();
            letterInfo.mColors = NoteColorUtil.getThemeColors((Activity) mContext);
        }
        notifyDataSetChanged();
    }

    /**
     * convert reads letterInfo.mColors on every bind, so the object passed here and its mColors
     * must not be null.
     */
    public void setLetterInfo(NoteLetterInfo letterInfo) {
        this.letterInfo = letterInfo;
        notifyDataSetChanged();
    }

    /**
     * The context is cast to Activity to load the theme colours, so any other context type fails
     * here. Registering this adapter as the item-child click listener routes taps on the ids added
     * in convert to onItemChildClick.
     */
    public NoteVoiceAdapter(Context context, @Nullable List<VoicesNote> data, VoicePlayer player, VoiceActionListener listener) {
        super(R.layout.item_voice_edit, data);
        this.mContext = context;
        this.listener = listener;
        this.player = player;
        this.player.playbackListener = this;
        mOnItemChildClickListener = this;
        this.letterInfo = new NoteLetterInfo();
        letterInfo.mColors = NoteColorUtil.getThemeColors((Activity) context);
    }

    @Override
    public void convert(BaseViewHolder holder, VoicesNote note) {
        // A new touch listener replaces the old one on each bind; ACTION_DOWN on the handle starts
        // the drag at once, and returning false lets the touch continue to other handlers.
        holder.getView(R.id.dragHandle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                    itemTouchHelper.startDrag(holder); /* 开始拖动 */
                }
                return false;
            }
        });

        if (editIcon == null) {
            editIcon = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_voice_edit);
            editIcon.setBounds(0, 0, DensityUtil.dp2px(18f), DensityUtil.dp2px(18f));
        }

        AppCompatImageView ivdragicon = holder.getView(R.id.iv_dragicon);
        ivdragicon.setImageDrawable(NoteColorUtil.tintDrawable(ivdragicon.getDrawable(), letterInfo.mColors.c2));

        final EditText editText = holder.getView(R.id.voiceContent);
        // The shared watcher is detached before setText so that filling the field on rebind does
        // not report an edit; it is attached again below only for editable rows.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(note.getText());
        if (editable) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // The tag links this field to the note now shown, so a recycled field commits into the
            // right note when it loses focus.
            editText.setTag(note);
            editText.setOnFocusChangeListener(focusChangeListener);
            editText.setOnEditorActionListener(editorActionListener);
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);

            // The tinted edit icon goes on the right side of the field, 10dp from the text.
            editText.setCompoundDrawables(null, null, NoteColorUtil.tintDrawable(editIcon, letterInfo.mColors.c2), null);
            editText.setCompoundDrawablePadding(DensityUtil.dp2px(10f));
            editText.setTextColor(Color.parseColor(letterInfo.mColors.t1));
        } else {
            // Read-only rows still show the note text but get no tag and no listeners.
            editText.setEnabled(false);
        }

        final TextView startTime = holder.getView(R.id.tv_start_time);
        startTime.setTextColor(Color.parseColor(letterInfo.mColors.t1));
        final TextView endTime = holder.getView(R.id.tv_end_time);
        endTime.setTextColor(Color.parseColor(letterInfo.mColors.t1));


        View llBg = holder.getView(R.id.ll_bg);
        // The cast requires the ll_bg background to be a GradientDrawable; its colour is changed
        // in place and redrawn rather than replaced.
        if (letterInfo.getId() != null) {
            GradientDrawable myGrad = (GradientDrawable) llBg.getBackground();
            myGrad.setColor(Color.parseColor(letterInfo.mColors.c3));
            myGrad.invalidateSelf();
            llBg.setBackground(myGrad);
        } else {
            GradientDrawable myGrad = (GradientDrawable) llBg.getBackground();
            myGrad.setColor(mContext.getResources().getColor(NoteColorUtil.getBgColorRes(bgColorPos)));
            myGrad.invalidateSelf();
            llBg.setBackground(myGrad);
        }

        AppCompatImageView btnPlay = holder.getView(R.id.btnPlay);
        btnPlay.setImageDrawable(NoteColorUtil.tintDrawable(btnPlay.getDrawable(), letterInfo.mColors.c2));

        AppCompatImageView btnPause = holder.getView(R.id.pause);
        btnPause.setImageDrawable(NoteColorUtil.tintDrawable(btnPause.getDrawable(), letterInfo.mColors.c2));

        AppCompatImageView btnDelete = holder.getView(R.id.btnDelete);
        if (editable) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
        btnDelete.setImageDrawable(NoteColorUtil.tintDrawable(btnDelete.getDrawable(), letterInfo.mColors.c2));


        // Button state comes from the note's play status, which onItemChildClick and
        // onPlayStateChanged keep updated, so a row scrolled back into view shows the right
        // button; INVISIBLE keeps both buttons' space so swapping them does not shift the layout.
        if (note.isPlayStatus()) {
            btnPlay.setVisibility(View.INVISIBLE);
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(note.getStartTime())) {
            startTime.setText(note.getStartTime());
        }

        if (!TextUtils.isEmpty(note.getEndTime())) {
            endTime.setText(note.getEndTime());
        }

        // Registers these ids with BaseQuickAdapter, so taps on them reach onItemChildClick with
        // the row's adapter position.
        holder.addOnClickListener(R.id.btnPlay);
        holder.addOnClickListener(R.id.pause);
        holder.addOnClickListener(R.id.btnDelete);

        final DefaultTimeBar audioSeekbar = (DefaultTimeBar) holder.getView(R.id.exo_progress);
        audioSeekbar.setPlayedColor(Color.parseColor(letterInfo.mColors.c2));
        audioSeekbar.setUnplayedColor(Color.parseColor(letterInfo.mColors.c3));
        // A row that is not playing shows an empty bar (duration 1, position 0); a playing row
        // keeps what the player callbacks last set.
        if (!note.isPlayStatus()) {
            audioSeekbar.setDuration(1L);
            audioSeekbar.setPosition(0);
        }
        // A recycled row drops the listener of the note it showed before, so one scrub runs only
        // this note's handler.
        Object oldScrubListener = audioSeekbar.getTag(R.id.exo_progress);
        if (oldScrubListener instanceof TimeBar.OnScrubListener) {
            audioSeekbar.removeListener((TimeBar.OnScrubListener) oldScrubListener);
        }
        // The listener captures this note and finds its current index with indexOf, which follows
        // drag moves; scrubbing a row the player is not on snaps its bar back to 0.
        TimeBar.OnScrubListener scrubListener = new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (startTime != null) {
                    if (player.getPosition() == mData.indexOf(note)) {
                        // Updates the start-time label while dragging, using the player's own
                        // formatter.
                        startTime.setText(Util.getStringForTime(player.formatBuilder, player.formatter, position));
                    } else {
                        timeBar.setPosition(0l);
                    }
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                if (player != null) {
                    if (player.getPosition() == mData.indexOf(note)) {
                        VoicePlayer voicePlayer = player;
                        Timeline timeline = voicePlayer.exoPlayer.getCurrentTimeline();
                        int windowIndex;
                        if (!timeline.isEmpty()) {
                            // Walk the windows until the one containing the scrubbed position
                            int windowCount = timeline.getWindowCount();
                            windowIndex = 0;
                            // Example: windows of 3000ms and 5000ms and a scrub to 4000: 4000 is
                            // not below 3000, so it becomes 1000 in window 1, which is below 5000,
                            // giving a seek to window 1 at 1000. With a single 3000ms window, a
                            // scrub to 3500 hits the last-window branch and is clamped to 3000.
                            while (true) {
                                long windowDurationMs = timeline.getWindow(windowIndex, voicePlayer.window).getDurationMs();
                                if (position < windowDurationMs) {
                                    break;
                                }
                                if (windowIndex == windowCount - 1) {
                                    position = windowDurationMs;
                                    break;
                                }
                                position -= windowDurationMs;
                                windowIndex++;
                            }
                        } else {
                            // With no timeline to walk, the raw position is used in the current
                            // window.
                            windowIndex = voicePlayer.exoPlayer.getCurrentWindowIndex();
                        }
                        // The progress refresh is posted to the player's handler only when the
                        // dispatcher reports that the seek was dispatched.
                        if (voicePlayer.controlDispatcher.dispatchSeekTo(voicePlayer.exoPlayer, windowIndex, position)) {
                            voicePlayer.handler.post(voicePlayer.updateProgressAction);
                        }
                    } else {
                        timeBar.setPosition(0l);
                    }
                }
            }
        };
        audioSeekbar.setTag(R.id.exo_progress, scrubListener);
        audioSeekbar.addListener(scrubListener);
    }

    /**
     * getViewByPosition yields null for a row not on screen, so updates for off-screen rows are
     * dropped here; the same holds for the duration and buffered callbacks below.
     */
    @Override
    public void onPositionChanged(int index, long currentPosition) {
        View view = getViewByPosition(mRecyclerView, index, R.id.exo_progress);
        if (view != null) {
            DefaultTimeBar audioSeekbar = ((DefaultTimeBar) view);
            if (audioSeekbar != null) {
                audioSeekbar.setPosition(currentPosition);
            }
        }
    }

    @Override
    public void onDurationChanged(int index, long durationMs) {
        View view = getViewByPosition(mRecyclerView, index, R.id.exo_progress);
        if (view != null) {
            DefaultTimeBar audioSeekbar = ((DefaultTimeBar) view);
            if (audioSeekbar != null) {
                audioSeekbar.setDuration(durationMs);
            }
        }
    }

    @Override
    public void onBufferedPositionChanged(int index, long bufferedPositionMs) {
        View view = getViewByPosition(mRecyclerView, index, R.id.exo_progress);
        if (view != null) {
            DefaultTimeBar audioSeekbar = ((DefaultTimeBar) view);
            if (audioSeekbar != null) {
                audioSeekbar.setBufferedPosition(bufferedPositionMs);
            }
        }
    }

    /**
     * Besides the label, the time is stored in the note so a rebind shows it; the size check skips
     * the store when the index is past the end of the list.
     */
    @Override
    public void onStartTimeChanged(int index, String startTime) {
        View view = getViewByPosition(mRecyclerView, index, R.id.tv_start_time);
        if (view != null) {
            TextView st = ((TextView) view);
            if (st != null) {
                st.setText(startTime);
            }
        }

        if (mData.size() > index) {
            mData.get(index).setStartTime(startTime);
        }
    }

    /**
     * Here the size check guards both the label and the note update.
     */
    @Override
    public void onEndTimeChanged(int index, String endTime) {
        if (index < mData.size()) {
            View view = getViewByPosition(mRecyclerView, index, R.id.tv_end_time);
            if (view != null) {
                TextView et = ((TextView) view);
                if (et != null) {
                    et.setText(endTime);
                }
            }
            mData.get(index).setEndTime(endTime);
        }
    }

    /**
     * isPlayItem is taken before any branch changes the player's position.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        boolean isPlayItem = player.getPosition() == position;
        switch (view.getId()) {
            case R.id.btnPlay: {
                String voicePath = mData.get(position).getVoices();
                // A note with an empty voice path ignores the play tap.
                if (!TextUtils.isEmpty(voicePath)) {
                    // 关闭上个播放的声音
                    int lastIndex = player.getPosition();
                    int currentIndex = position;
                    if (lastIndex != -1) {
                        if (lastIndex != -1 && mData.size() > lastIndex) {
                            VoicesNote la = mData.get(lastIndex);
                            la.setPlayStatus(false);
                            la.setStartTime("00:00");
                        }
                    }
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                    if (layoutManager != null) {
                        if (lastIndex != -1) {
                            // A previous row outside the visible range is rebound from its note
                            // through notifyItemChanged; a visible one has its bar, label and
                            // buttons reset directly.
                            if (lastIndex < layoutManager.findFirstVisibleItemPosition() || lastIndex > layoutManager.findLastVisibleItemPosition()) {
                                notifyItemChanged(lastIndex);
                            } else {
                                View view1 = getViewByPosition(mRecyclerView, lastIndex, R.id.exo_progress);
                                if (view1 != null) {
                                    DefaultTimeBar audioSeekbar = ((DefaultTimeBar) view1);
                                    if (audioSeekbar != null) {
                                        audioSeekbar.setPosition(0);
                                        audioSeekbar.setBufferedPosition(0L);
                                    }
                                }
                                view1 = getViewByPosition(mRecyclerView, lastIndex, R.id.tv_start_time);
                                if (view1 != null) {
                                    TextView st = ((TextView) view1);
                                    if (st != null) {
                                        st.setText("00:00");
                                    }
                                }
                                view1 = getViewByPosition(mRecyclerView, lastIndex, R.id.btnPlay);
                                if (view1 != null) {
                                    view1.setVisibility(View.VISIBLE);
                                }
                                view1 = getViewByPosition(mRecyclerView, lastIndex, R.id.pause);
                                if (view1 != null) {
                                    view1.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // The tapped row shows its pause button at once, before the player is told
                        // to start.
                        View view1 = getViewByPosition(mRecyclerView, currentIndex, R.id.btnPlay);
                        if (view1 != null) {
                            view1.setVisibility(View.INVISIBLE);
                        }
                        view1 = getViewByPosition(mRecyclerView, currentIndex, R.id.pause);
                        if (view1 != null) {
                            view1.setVisibility(View.VISIBLE);
                        }
                    }

                    // Prepare the source only when a different voice is selected
                    VoicePlayer voicePlayer = player;
                    String voices = mData.get(position).getVoices();
                    voicePlayer.playCompleted = false;
                    // The source is prepared only when the path differs from currentUri, so
                    // tapping play again on the same voice resumes from the player's current
                    // position instead of reloading.
                    if (!voices.equals(voicePlayer.currentUri)) {
                        voicePlayer.currentUri = voices;
                        ExtractorMediaSource source = new ExtractorMediaSource.Factory(voicePlayer.dataSourceFactory)
                                .createMediaSource(Uri.parse(voices));
                        if (voicePlayer.exoPlayer != null) {
                            voicePlayer.exoPlayer.prepare(source);
                        }
                    }
                    // Setting the row index here makes later progress callbacks and scrubs target
                    // the tapped row.
                    voicePlayer.position = position;
                    if (voicePlayer.controlDispatcher != null && voicePlayer.exoPlayer != null) {
                        // In STATE_ENDED, seeking to C.TIME_UNSET moves to the window's default
                        // position so playback starts over; in STATE_READY a progress refresh is
                        // posted; in STATE_IDLE neither happens before playWhenReady is set.
                        if (voicePlayer.exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
                            if (voicePlayer.exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                                voicePlayer.controlDispatcher.dispatchSeekTo(voicePlayer.exoPlayer,
                                        voicePlayer.exoPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
                            } else if (voicePlayer.exoPlayer.getPlaybackState() == Player.STATE_READY) {
                                voicePlayer.handler.post(voicePlayer.updateProgressAction);
                            }
                        }
                        voicePlayer.controlDispatcher.dispatchSetPlayWhenReady(voicePlayer.exoPlayer, true);
                        // playbackListener is this adapter, so this marks the tapped row's note as
                        // playing; passing false as the last argument leaves its bar and start
                        // label as they are.
                        if (voicePlayer.playbackListener != null) {
                            voicePlayer.playbackListener.onPlayStateChanged(position, true, false);
                        }
                    }
                }

                break;
            }

            case R.id.pause: {
                // A pause tap on any row other than the player's current row does nothing.
                if (isPlayItem) {
                    player.onPause();
                }

                break;
            }

            case R.id.btnDelete: {
                // The adapter does not remove the row itself; removal is up to the listener, which
                // gets both the position and the note.
                if (mData.size() > position) {
                    if (listener != null) {
                        listener.onDeleteRequested(position, mData.get(position));
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    public int getNoteCount() {
        return mData.size();
    }

    /**
     * Swaps the rows at from and to (one step of a drag). The player keeps following the row it
     * belongs to.
     */
    public void moveItem(int from, int to) {
        // Example: with the player on row 2, moveItem(2, 3) moves it to 3, and moveItem(3, 2)
        // moves it from 3 back to 2; when the player is on neither row, its index stays the same.
        if (player.getPosition() == from) {
            player.position = to;
        } else if (player.getPosition() == to) {
            player.position = from;
        }
        if (selectedPos == from) {
            selectedPos = to;
        }
        Collections.swap(mData, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Adapter position of the row being dragged; -1 means no row is selected.
     */
    private int selectedPos = -1;

    /**
     * Marks the row being dragged (dimmed to 0.9 alpha); -1 ends the drag and restores it.
     */
    public void setSelectedPos(int pos) {
        // The old row is looked up by adapter position; if it is off screen it has no holder, and
        // only the visible row is brought back to full alpha.
        if (selectedPos != -1 && mRecyclerView != null) {
            RecyclerView.ViewHolder old = mRecyclerView.findViewHolderForAdapterPosition(selectedPos);
            if (old != null) {
                old.itemView.setAlpha(1.0f);
            }
        }
        selectedPos = pos;
        if (pos != -1 && mRecyclerView != null) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                holder.itemView.setAlpha(0.9f);
            }
        }
    }

    /**
     * Called by the player and by the play tap; it stores the status in the note, and changes the
     * buttons only when both views of the row are on screen.
     */
    @Override
    public void onPlayStateChanged(int position, boolean isPlaying, boolean isUpdateStatus) {
        // 通知单个条目刷新
        if (mData.size() > position) {
            mData.get(position).setPlayStatus(isPlaying);
        }
        View btnPlay = getViewByPosition(mRecyclerView, position, R.id.btnPlay);
        View pause = getViewByPosition(mRecyclerView, position, R.id.pause);
        if (btnPlay != null && pause != null) {
            if (isPlaying) {
                btnPlay.setVisibility(View.INVISIBLE);
                pause.setVisibility(View.VISIBLE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                pause.setVisibility(View.INVISIBLE);
            }
        }

        // When isUpdateStatus is true, the bar, label and note are also reset to the start, and
        // the note ends up not playing whatever isPlaying was.
        if (isUpdateStatus) {
            View view = getViewByPosition(mRecyclerView, position, R.id.exo_progress);
            if (view instanceof DefaultTimeBar) {
                ((DefaultTimeBar) view).setPosition(0);
            }
            view = getViewByPosition(mRecyclerView, position, R.id.tv_start_time);
            if (view instanceof TextView) {
                ((TextView) view).setText("00:00");
            }

            if (mData.size() > position) {
                VoicesNote voicesNote = mData.get(position);
                if (voicesNote != null) {
                    voicesNote.setPlayStatus(false);
                    voicesNote.setStartTime("00:00");
                }
            }
        }
    }

    /**
     * Callbacks for the screen that hosts the list; the adapter only reports these events and
     * changes no note list of its own apart from the text and time fields.
     */
    public interface VoiceActionListener {

        /**
         * Fires on every character change in any editable row, including each keystroke.
         */
        void onTextEdited();

        /**
         * Fires after Done has already hidden the keyboard and committed the text through the
         * focus loss.
         */
        void onEditorDone();

        /**
         * Fires for a delete tap only when the position is still inside the list.
         */
        void onDeleteRequested(int position, VoicesNote notes);

        /**
         * The note's text already holds the field's contents when this is called.
         */
        void onNoteTextCommitted(VoicesNote note);

        /**
         * Fires on both gain and loss of focus, after any commit on loss.
         */
        void onFocusStateChanged(View v, boolean hasFocus);
    }
}
