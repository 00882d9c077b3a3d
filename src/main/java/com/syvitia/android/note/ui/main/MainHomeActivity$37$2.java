package com.syvitia.android.note.ui.main;

/**
 * Runs after a drag ended without a move: the rows are redrawn with their selection state.
 */
final class MainHomeActivity$37$2 implements Runnable {
    final MainHomeActivity$37 callback;

    MainHomeActivity$37$2(final MainHomeActivity$37 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.noteAdapter.notifyDataSetChanged();
    }
}
