/*
 * Handles cancel on the right panel. While the controller is expanded it removes rightScreenView
 * and unhides the dot, and it clears isExpanded even if the removal throws; when collapsed it does
 * nothing.
 */
package com.syvitia.android.note.desk_float.ui;

final class HideOnCancelListener implements FloatScreenView.OnCancelListener {
    private final FloatLogoController controller;

    public HideOnCancelListener(FloatLogoController controller) {
    this.controller = controller; }

    @Override
    public final void onCancel() {
        if (this.controller.isExpanded) {
            try {
                controller.windowManager.removeViewImmediate(controller.rightScreenView);
                controller.dotView.setHide(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.controller.isExpanded = false;
        }
    }
}
