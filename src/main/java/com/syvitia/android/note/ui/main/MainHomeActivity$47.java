package com.syvitia.android.note.ui.main;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;

final class MainHomeActivity$47 implements SwipeRefreshLayout.OnRefreshListener {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$47(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    /**
     * A pull starts a sync only outside select mode and while no sync is running. Otherwise the
     * spinner is cancelled right away.
     */
    public final void onRefresh() {
        if (!this.this$0.noteAdapter.selectMode && !NoteContentEvent.isSyncing) {
            ((AccountPresenter) this.this$0.getPresenter()).syncNotes(true);
            // The spinner ends after a fixed 5000 ms, not when the sync completes.
            this.this$0.mHandler.postDelayed(new MainHomeActivity$47$1(this), 5000L);
            return;
        }
        this.this$0.swipeRefreshLayout.setRefreshing(false);
    }
}
