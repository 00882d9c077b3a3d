/*
 * Handles the end view's dismiss callback through the controller's shared fields. It closes and
 * detaches endView, resets the shared end layout params and clears the pending record id.
 */
package com.syvitia.android.note.desk_float.ui;

import android.view.WindowManager;

import com.syvitia.android.note.desk_float.FloatWindowManager;

public final class EndViewListener implements PhoneEndView.PhoneEndListener {
    final FloatLogoController controller;

    public EndViewListener(FloatLogoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss() {
        // FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
        this.controller.endLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.controller.endView.onClose();
        this.controller.windowManager.removeViewImmediate(this.controller.endView);
        this.controller.endLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.controller.endLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        FloatWindowManager.getInstance().pendingRecordId = "";
        // Nulling the field makes a later dismissEndView call do nothing, since it only acts on a
        // non-null endView.
        this.controller.endView = null;
    }
}
