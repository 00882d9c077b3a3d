/*
 * Pull-to-refresh listener for the home list. It starts a note sync through the presenter unless
 * selection mode is active or a sync is already running; otherwise it stops the spinner at once.
 */
package com.syvitia.android.note.ui.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;

final class MainHomeActivity$47 implements SwipeRefreshLayout.OnRefreshListener {
    final MainHomeActivity activity;

    MainHomeActivity$47(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    public final void onRefresh() {
        if (!this.activity.noteAdapter.selectMode && !NoteContentEvent.isSyncing) {
            ((AccountPresenter) this.activity.getPresenter()).syncNotes(true);
            // The spinner is stopped 5000 ms later by $47$1, independent of how long the sync
            // takes.
            this.activity.mHandler.postDelayed(new MainHomeActivity$47$1(this), 5000L);
            return;
        }
        this.activity.swipeRefreshLayout.setRefreshing(false);
    }
}
