package com.syvitia.android.note.ui.main;

/**
 * Stops the pull-to-refresh spinner on the activity.
 */
final class MainHomeActivity$44 implements Runnable {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$44(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.swipeRefreshLayout.setRefreshing(false);
    }
}
