package com.syvitia.android.note.ui.main;

import com.syvitia.android.note.ui.main.presenter.AccountPresenter;

final class MainHomeActivity$9 implements Runnable {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$9(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        // A posted runnable can outlive the activity, so loading is skipped once it is destroyed.
        if (this.this$0.isDestroyed()) {
            return;
        }
        ((AccountPresenter) this.this$0.getPresenter()).loadData();
        ((AccountPresenter) this.this$0.getPresenter()).refreshData();
    }
}
