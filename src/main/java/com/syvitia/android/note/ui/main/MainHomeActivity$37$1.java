package com.syvitia.android.note.ui.main;

/**
 * Runs after a drag ended with a move: the rows are redrawn in their saved order.
 */
final class MainHomeActivity$37$1 implements Runnable {
    final /* synthetic */ MainHomeActivity$37 this$1;

    MainHomeActivity$37$1(final MainHomeActivity$37 callback) {
        this.this$1 = callback;
    }

    @Override
    public final void run() {
        this.this$1.this$0.noteAdapter.notifyDataSetChanged();
    }
}
