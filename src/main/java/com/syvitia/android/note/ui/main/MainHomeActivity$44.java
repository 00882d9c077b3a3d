/*
 * Runnable that stops the pull-to-refresh spinner on the home screen's swipe refresh layout when
 * it runs.
 */
package com.syvitia.android.note.ui.main;

final class MainHomeActivity$44 implements Runnable {
    final MainHomeActivity activity;

    MainHomeActivity$44(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.swipeRefreshLayout.setRefreshing(false);
    }
}
