package com.syvitia.android.note.ui.main;

/**
 * Runs after a drag ended with a move: the rows are redrawn in their saved order.
 */
final class MainHomeActivity$37$1 implements Runnable {
    final MainHomeActivity$37 callback;

    MainHomeActivity$37$1(final MainHomeActivity$37 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.noteAdapter.notifyDataSetChanged();
    }
}
