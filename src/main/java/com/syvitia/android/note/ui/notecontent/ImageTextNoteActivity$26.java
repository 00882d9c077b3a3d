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
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$26(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
        this.opened = true;
    }

    @Override
    public final void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
        if (this.opened) {
            ImageTextNoteActivity.setPanelVisible(this.activity, true);
            this.opened = false;
        }
    }
}
