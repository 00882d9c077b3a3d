package com.syvitia.android.note.ui.main;

/**
 * Stops the refresh spinner 5000 ms after a sync starts, whether or not the sync finished.
 */
final class MainHomeActivity$47$1 implements Runnable {
    final /* synthetic */ MainHomeActivity$47 this$1;

    MainHomeActivity$47$1(final MainHomeActivity$47 listener) {
        this.this$1 = listener;
    }
    
    @Override
    public final void run() {
        this.this$1.this$0.swipeRefreshLayout.setRefreshing(false);
    }
}
