package com.syvitia.android.note.ui.notecontent;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.b.a;

final class ImageTextNoteActivity$26 extends a {
    /**
     * Set in b and cleared in a, so setPanelVisible(true) runs once per b call; a on its own does
     * nothing.
     */
    private boolean opened;
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$26(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    @Override
    public final void b(SmartSwipeWrapper smartSwipeWrapper, com.billy.android.swipe.c consumer, int i) {
        this.opened = true;
    }

    @Override
    public final void a(SmartSwipeWrapper smartSwipeWrapper, com.billy.android.swipe.c consumer, int i) {
        if (this.opened) {
            ImageTextNoteActivity.setPanelVisible(this.this$0, true);
            this.opened = false;
        }
    }
}
