/*
 * Full-screen dimmed layer holding the floating note panel. The owner calls prepareShow to fill
 * the list and the ad, shows the view, then calls playAnimations to start the in animation and
 * keep the out animation. Every way of closing (a tap outside, the back key, opening a note) goes
 * through cancel. cancel plays the out animation once and then reports to OnCancelListener; the
 * view never removes itself. isClosing makes each show close only once.
 */
package com.syvitia.android.note.desk_float.ui;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.desk_float.adapter.FloatListItemAdapter;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen panel opened from the floating dot. It lists the notes; tapping one opens it in the
 * app. Tapping outside the panel or pressing back plays the out animation and then cancels.
 */
public class FloatScreenView extends LinearLayout {

    /**
     * Called once per closing, after the out animation ends when one was given.
     */
    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener onCancelListener;
    private View panel;
    private View emptyView;
    private ViewGroup adContainer;
    private FloatListItemAdapter adapter;
    /**
     * Stays 0 until playAnimations is called; with 0, cancel skips the animation.
     */
    private int outAnimRes;
    /**
     * Set by the first cancel and cleared by prepareShow, so repeated taps or back presses during
     * the out animation start no second animation and no second onCancel.
     */
    private boolean isClosing;

    public FloatScreenView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.float_screen_dim));
        // Lets the view take focus in touch mode, which playAnimations needs so that back key
        // events reach dispatchKeyEvent.
        setFocusableInTouchMode(true);
        // Attached to this view, so the inflated layout becomes this LinearLayout's child.
        LayoutInflater.from(context).inflate(R.layout.view_float_screen, this, true);
        panel = findViewById(R.id.floatPanel);
        emptyView = findViewById(R.id.floatNoteEmpty);
        adContainer = findViewById(R.id.floatAdContainer);
        RecyclerView recyclerView = findViewById(R.id.floatNoteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FloatListItemAdapter(context);
        adapter.mItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening a note also closes the panel, through cancel.
                openNote(adapter.getNoteAt(position));
            }
        };
        recyclerView.setAdapter(adapter);
        // Taps on the dimmed area outside the panel close it; the panel itself is clickable and
        // keeps its taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /**
     * Loads the notes (no secret ones; the list has rows for types 1 to 4 only) and the panel's
     * ad, before the view is added to the window.
     */
    public void prepareShow() {
        // Resetting the guard lets a view that was closed before be shown and closed again.
        isClosing = false;
        List<NoteInfo> notes = new ArrayList<>();
        List<NoteInfo> all = NoteCore.getInstance().getNoteModule().getNoteInfo(true);
        if (all != null) {
            for (NoteInfo note : all) {
                if (note.getType() >= 1 && note.getType() <= 4) {
                    notes.add(note);
                }
            }
        }
        // Clearing first keeps a second prepareShow from listing the notes twice.
        adapter.clear();
        adapter.addItems(notes);
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        // Old ad views are removed so that a new showAd call does not stack a second ad in the
        // container.
        adContainer.removeAllViews();
        AdManager.getInstance().showAd(adContainer, 3, ShowAdViewNative.TYPE_MEDIUM);
    }

    /**
     * Plays the in animation on the panel now and keeps the out animation for closing.
     */
    public void playAnimations(int inAnimRes, int outAnimRes) {
        this.outAnimRes = outAnimRes;
        panel.startAnimation(AnimationUtils.loadAnimation(getContext(), inAnimRes));
        // Focus makes the back key come to this view.
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of back are consumed, so nothing behind this view sees them;
        // only the up closes, so one press closes once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                cancel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void openNote(NoteInfo note) {
        Intent intent = new Intent(getContext(), MainHomeActivity.class);
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The action and the two extras carry the note's type and client id to MainHomeActivity.
        intent.setAction("action_widget_note_data");
        intent.putExtra("intent_jump_to_type", note.getType());
        intent.putExtra("intent_jump_to_note_info", note.getNote_client_id());
        getContext().startActivity(intent);
        cancel();
    }

    private void cancel() {
        if (isClosing) {
            return;
        }
        isClosing = true;
        // No out animation was given, so the listener is told at once.
        if (outAnimRes == 0) {
            notifyCancel();
            return;
        }
        Animation out = AnimationUtils.loadAnimation(getContext(), outAnimRes);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the window inside the animation callback would cut the draw pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCancel();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Only the panel animates; the dimmed layer stays as it is until the listener is called.
        panel.startAnimation(out);
    }

    private void notifyCancel() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }
}
