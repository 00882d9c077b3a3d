/*
 * Handles the record view's callbacks through the controller's fields. Start pushes new flags to
 * the attached record view. Jump resets its width, clears the pending record id, then closes,
 * detaches and nulls recordView.
 */
package com.syvitia.android.note.desk_float.ui;

import android.view.WindowManager;

import com.syvitia.android.note.desk_float.FloatWindowManager;

public final class RecordViewListener implements PhoneRecordView.PhoneRecordListener {
    final FloatLogoController controller;

    public RecordViewListener(FloatLogoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRecordStart() {
        // FLAG_NOT_TOUCH_MODAL passes outside touches through, and replacing the copied flags
        // drops FLAG_NOT_FOCUSABLE so the record view can take focus.
        this.controller.recordLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.controller.windowManager.updateViewLayout(this.controller.recordView, this.controller.recordLayoutParams);
    }

    @Override
    public final void onRecordJump() {
        this.controller.recordLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        FloatWindowManager.getInstance().pendingRecordId = "";
        // The view is closed before it is detached, and the field is nulled last.
        this.controller.recordView.onClose();
        this.controller.windowManager.removeViewImmediate(this.controller.recordView);
        this.controller.recordView = null;
    }
}
