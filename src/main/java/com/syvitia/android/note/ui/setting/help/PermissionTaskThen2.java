/*
 * Bolts continuation that, when its task completes, passes the held activity and the task to
 * PermissionRequestDialogActivity.access$4900 and returns that result.
 */
package com.syvitia.android.note.ui.setting.help;

import bolts.Continuation;
import bolts.Task;

final class PermissionTaskThen2 implements Continuation {
    private final PermissionRequestDialogActivity activity;

    public PermissionTaskThen2(PermissionRequestDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object then(Task task) {
        return PermissionRequestDialogActivity.access$4900(activity, task);
    }
}
