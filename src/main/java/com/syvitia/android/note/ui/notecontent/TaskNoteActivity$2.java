/*
 * Callback for the subscription prompt shown when adding a task; it keeps the position and text of
 * the pending task. Only two callbacks act: a failed purchase still inserts the task, and the
 * subscribe button reports an event.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Dialog;

import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;

final class TaskNoteActivity$2 implements SubscribeRecommendDialog.Callback {
    final TaskNoteActivity activity;
    final int position;
    final String text;

    TaskNoteActivity$2(TaskNoteActivity taskNoteActivity, int i, String str) {
        this.activity = taskNoteActivity;
        this.position = i;
        this.text = str;
    }

    @Override
    public final void onPurchaseFailed(Dialog dialog) {
        // Inserts at the stored position with the stored text, the same call the task adapter's
        // split uses.
        TaskNoteActivity.insertTask(this.activity, this.position, this.text);
    }

    @Override
    public final void onRewardResult(Dialog dialog, boolean z) {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSeeAdClick() {
    }

    @Override
    public final void onSubscribeClick() {
        TaskNoteActivity.reportEvent("A00000234");
    }

    @Override
    public final void onDismiss() {
    }
}
