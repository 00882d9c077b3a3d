/*
 * The trash bin screen ties together a MainNoteAdapter locked in select mode, a
 * TrashBinTopSelBarView with restore, delete and select-all controls, and a TrashBinPresenterImpl.
 * On creation it gives the presenter the note module's trash-bin notes and calls loadNotes(0);
 * lists given to showNotes switch the screen between the note list and the empty view. Restore and
 * delete take the adapter's selected notes, pass them to the presenter and clear the selection,
 * and a restore also posts a refresh event for the home list. The shared select mode is switched
 * off again in onDestroy.
 */
package com.syvitia.android.note.ui.user_info.trash_bin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.user_info.trash_bin.contract.TrashBinContract;
import com.syvitia.android.note.ui.user_info.trash_bin.contract.TrashBinPresenterImpl;
import com.syvitia.android.note.ui.user_info.view.TrashBinTopSelBarView;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The trash bin: deleted notes of the server and of this device; selected ones can be restored or
 * deleted for good.
 */
public class TrashBinActivity extends BaseActivity implements TrashBinContract.TrashBinView,
        TrashBinTopSelBarView.TopSelBarListener {
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private MainNoteAdapter mAdapter;
    private TrashBinTopSelBarView mSelBarView;

    /**
     * Opens the screen from the given activity with an explicit intent; the screen needs no
     * extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TrashBinActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public final BasePresenter createPresenter() {
        // Final, so a subclass cannot return another type; the casts to TrashBinPresenterImpl in
        // onCreate, onRestore and onRecycle depend on this.
        return new TrashBinPresenterImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_bin);
        setTitle(getString(R.string.account_txt_trash_bin));
        titleBar.setBackClickFinish(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.trashBinEmpty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new MainNoteAdapter(this);
        mAdapter.listener = new MainNoteAdapter.NoteAdapterListener() {
            @Override
            public void onBeforeChange() {
            }

            @Override
            public void onNotesChanged(boolean selected, boolean selectedAll, int secretCount, int flag) {
                // Keeps the select-all box in step with the adapter: it is ticked exactly when the
                // adapter reports every note selected.
                mSelBarView.setCheckBox(selectedAll);
            }

            @Override
            public void onNoteClick(NoteInfo noteInfo) {
            }

            @Override
            public void onEmpty() {
                // When the adapter reports it has no notes, the screen enters the same empty state
                // that showNotes uses for an empty list.
                showEmpty();
            }

            @Override
            public boolean isPinnedEnabled() {
                // The trash bin has no pinning and no archive, shared or reminder filter, so each
                // of these queries answers false.
                return false;
            }

            @Override
            public boolean isArchiveFilter() {
                return false;
            }

            @Override
            public boolean isSharedFilter() {
                return false;
            }

            @Override
            public boolean isRemindFilter() {
                return false;
            }
        };
        // Every tap in the trash bin selects or unselects a note.
        mAdapter.selectMode = true;
        // A static call, so the flag lives on the holder class rather than on this adapter, and it
        // stays set for rows anywhere until it is reset.
        BaseHomeViewHolder.setSelectMode(true);
        mRecyclerView.setAdapter(mAdapter);

        // The bar gets this activity as its listener and the adapter to work on.
        mSelBarView = new TrashBinTopSelBarView(this, this, mAdapter);
        // The layout is attached into the bar itself, which is why the bar's own findViewById
        // finds the buttons below.
        getLayoutInflater().inflate(R.layout.layout_trash_bin_sel_bar, mSelBarView, true);
        mSelBarView.restoreLayout = mSelBarView.findViewById(R.id.fl_restore);
        mSelBarView.recycleLayout = mSelBarView.findViewById(R.id.fl_recycler);
        mSelBarView.selectAllLayout = mSelBarView.findViewById(R.id.fl_cb);
        mSelBarView.restoreButton = mSelBarView.findViewById(R.id.trashBinRestoreBtn);
        mSelBarView.recycleButton = mSelBarView.findViewById(R.id.trashBinRecycleBtn);
        mSelBarView.mCheckBox = mSelBarView.findViewById(R.id.trashBinSelectAll);
        // The bar handles the taps of its three click areas itself.
        mSelBarView.restoreLayout.setOnClickListener(mSelBarView);
        mSelBarView.recycleLayout.setOnClickListener(mSelBarView);
        mSelBarView.selectAllLayout.setOnClickListener(mSelBarView);
        ((ViewGroup) findViewById(R.id.trashBinSelBar)).addView(mSelBarView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts disabled until notes are shown; hideEmpty enables the buttons and showEmpty
        // disables them again.
        mSelBarView.setAllBtnEnabled(false);

        TrashBinPresenterImpl presenter = (TrashBinPresenterImpl) getPresenter();
        // cachedNotes is filled from the note module before loadNotes(0) runs, so the load starts
        // with the field already set.
        presenter.cachedNotes = NoteCore.getInstance().getNoteModule().getTrashBinNoteInfo();
        presenter.loadNotes(0);
    }

    @Override
    public void onDestroy() {
        // The select mode is shared by all note rows, so the home list must not inherit it.
        mAdapter.exitSelectMode();
        super.onDestroy();
    }

    @Override
    public void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // Unticks select-all and disables the buttons, so no restore or delete can be started on
        // an empty list.
        mSelBarView.setCheckBox(false);
        mSelBarView.setAllBtnEnabled(false);
    }

    @Override
    public void hideEmpty() {
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mSelBarView.setAllBtnEnabled(true);
    }

    @Override
    public void showNotes(List<NoteInfo> noteInfos) {
        // The adapter takes the list even when it is null or empty, before the empty check picks
        // the view.
        mAdapter.setNotes(noteInfos);
        if (noteInfos == null || noteInfos.isEmpty()) {
            showEmpty();
        } else {
            hideEmpty();
        }
    }

    @Override
    public void onRestore() {
        List<NoteInfo> notes = mAdapter.getSelectedNotes();
        // An empty selection only shows a hint; nothing reaches the presenter and no event is
        // posted.
        if (notes.isEmpty()) {
            ToastUtil.show(getString(R.string.account_txt_select_notes));
            return;
        }
        ((TrashBinPresenterImpl) getPresenter()).recoverNotes(notes);
        // The selection is cleared after the list has been handed over, and the box is unticked to
        // match.
        mAdapter.setAllSelected(false);
        mSelBarView.setCheckBox(false);
        // The home list shows the restored notes again.
        NoteContentEvent event = new NoteContentEvent();
        // The same operation type makes UserInfoPresenterImpl show the sync time; only restore
        // posts it, while onRecycle leaves the home list alone.
        event.operType = NoteContentEvent.OPER_RF_All_NOTEINFO;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRecycle() {
        List<NoteInfo> notes = mAdapter.getSelectedNotes();
        // As with restore, an empty selection only shows a hint and nothing is deleted.
        if (notes.isEmpty()) {
            ToastUtil.show(getString(R.string.account_txt_select_notes));
            return;
        }
        ((TrashBinPresenterImpl) getPresenter()).deleteNotes(notes);
        mAdapter.setAllSelected(false);
        mSelBarView.setCheckBox(false);
    }

    @Override
    public void onSelectAll(boolean selected) {
        // The checkbox state is applied to every note in the adapter at once.
        mAdapter.setAllSelected(selected);
    }
}
