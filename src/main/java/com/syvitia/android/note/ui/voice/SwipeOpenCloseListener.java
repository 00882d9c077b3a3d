/*
 * Swipe listener that calls the activity's handleBack when b and then a fire in turn; an a with no
 * b before it does nothing.
 */
package com.syvitia.android.note.ui.voice;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.b.a;
import com.billy.android.swipe.c;

final class SwipeOpenCloseListener extends a {
    final VoiceEditActivity activity;

    SwipeOpenCloseListener(VoiceEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Set by b and cleared after handleBack, so each b allows at most one handleBack call.
     */
    private boolean opened;

    @Override
    public final void b(SmartSwipeWrapper wrapper, c src, int direction) {
        opened = true;
    }

    @Override
    public final void a(SmartSwipeWrapper wrapper, c src, int direction) {
        if (opened) {
            activity.handleBack();
            opened = false;
        }
    }
}
