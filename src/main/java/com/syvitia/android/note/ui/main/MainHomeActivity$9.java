/*
 * Runnable that, unless the activity is already destroyed, asks the presenter to load data and
 * then refresh it; the destroyed check keeps a delayed post from touching a finished activity.
 */
package com.syvitia.android.note.ui.main;

import com.syvitia.android.note.ui.main.presenter.AccountPresenter;

final class MainHomeActivity$9 implements Runnable {
    final MainHomeActivity activity;

    MainHomeActivity$9(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.isDestroyed()) {
            return;
        }
        ((AccountPresenter) this.activity.getPresenter()).loadData();
        ((AccountPresenter) this.activity.getPresenter()).refreshData();
    }
}
