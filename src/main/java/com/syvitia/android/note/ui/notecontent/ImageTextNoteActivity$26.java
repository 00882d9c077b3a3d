package com.syvitia.android.note.ui.notecontent;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;

final class ImageTextNoteActivity$26 extends SimpleSwipeListener {
    /**
     * Set in onSwipeStart and cleared in onSwipeOpened, so setPanelVisible(true) runs once per
     * started swipe; onSwipeOpened on its own does
     * nothing.
     */
    private boolean opened;
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$26(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    @Override
    public final void onSwipeStart(SmartSwipeWrapper smartSwipeWrapper, SwipeConsumer consumer, int i) {
        this.opened = true;
    }

    @Override
    public final void onSwipeOpened(SmartSwipeWrapper smartSwipeWrapper, SwipeConsumer consumer, int i) {
        if (this.opened) {
            ImageTextNoteActivity.setPanelVisible(this.this$0, true);
            this.opened = false;
        }
    }
}
