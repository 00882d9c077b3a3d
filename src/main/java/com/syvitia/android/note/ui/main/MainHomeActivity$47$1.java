/*
 * Stops the refresh spinner; $47 posts it 5000 ms after starting a sync, so the spinner stops then
 * whether or not the sync has finished.
 */
package com.syvitia.android.note.ui.main;

final class MainHomeActivity$47$1 implements Runnable {
    final MainHomeActivity$47 listener;

    MainHomeActivity$47$1(final MainHomeActivity$47 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        this.listener.activity.swipeRefreshLayout.setRefreshing(false);
    }
}
