/*
 * Builds a selection bar for the trash list with restore, permanent-delete and select-all actions,
 * each forwarded to a TopSelBarListener. The public views (mCheckBox, the layouts and the buttons)
 * are not set by the constructor and must be assigned before clicks or the setters run.
 */
package com.syvitia.android.note.ui.user_info.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.widget.PressedImageButton;

public class TrashBinTopSelBarView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    public CheckBox mCheckBox;

    private TopSelBarListener listener;

    private MainNoteAdapter adapter;
    public ViewGroup restoreLayout;
    public ViewGroup recycleLayout;
    public ViewGroup selectAllLayout;
    public PressedImageButton restoreButton;
    public PressedImageButton recycleButton;
    public TrashBinTopSelBarView(Context context, TopSelBarListener listener, MainNoteAdapter adapter) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so the click listener must be set on views carrying those
        // ids.
        if (v.getId() == R.id.fl_restore) {
            listener.onRestore();
        } else if (v.getId() == R.id.fl_recycler) {
            listener.onRecycle();
        } else if (v.getId() == R.id.fl_cb) {
            // Select-all is refused with a toast when the adapter has no items. Otherwise the
            // checkbox is toggled by hand and the new state is passed to the listener.
            if (adapter.getItemCount() <= 0) {
                ToastUtil.show(NoteCore.getInstance().getAppContext().getString(R.string.recycle_toast_none));
                return;
            }
            boolean isChecked = mCheckBox.isChecked();
            mCheckBox.setChecked(!isChecked);
            if (listener != null) {
                listener.onSelectAll(!isChecked);
            }
        }
    }

    public interface TopSelBarListener {
        void onRestore();
        void onRecycle();
        void onSelectAll(boolean selected);
    }

    public void setCheckBox(boolean check) {
        mCheckBox.setChecked(check);
    }

    public void setAllBtnEnabled(boolean enable) {
        selectAllLayout.setEnabled(enable);

        // mutate gives the wrapped drawable its own state, so the tint does not change other users
        // of the same drawable. Only the recycle button is tinted.
        Drawable drawable = DrawableCompat.wrap(recycleButton.getDrawable()).mutate();
        if (enable) {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.general_color_2));
        } else {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.text_color_t3));
        }
        // The checkbox is hidden, not just disabled, while the bar is disabled.
        if (enable) {
            mCheckBox.setVisibility(VISIBLE);
        } else {
            mCheckBox.setVisibility(GONE);
        }
    }
}
