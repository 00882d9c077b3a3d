/*
 * Callback for the prompt shown when the free share limit is hit; it keeps the id of the note to
 * share. A failed purchase shares at once, and a granted reward shows a success dialog whose
 * confirm shares. A declined reward or a cancel clears the sharing state. Ad and subscribe clicks
 * only report events.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Dialog;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;

final class TaskNoteActivity$5$1 implements SubscribeRecommendDialog.Callback {
    final long noteId;
    final TaskNoteActivity$5 listener;

    TaskNoteActivity$5$1(TaskNoteActivity$5 taskNoteActivity$5, long j) {
        this.listener = taskNoteActivity$5;
        this.noteId = j;
    }

    @Override
    public final void onPurchaseFailed(Dialog dialog) {
        this.listener.activity.sharePresenter.shareNote(this.noteId);
    }

    @Override
    public final void onRewardResult(Dialog dialog, boolean z) {
        if (z) {
            // A true result shows a success dialog with a count of 1 in its message; sharing waits
            // for its confirm.
            AdDialog.show(this.listener.activity, this.listener.activity.getString(R.string.ad_txt_success), this.listener.activity.getString(R.string.ad_txt_shared_note, new Object[]{"1"}), null, R.string.ad_btn_got_it, new TaskNoteActivity$5$1$1(this));
            return;
        }
        // Both the loading indicator and shareInProgress are reset, so the activity leaves its
        // sharing state.
        this.listener.activity.showShareLoading(false);
        this.listener.activity.shareInProgress = false;
    }

    @Override
    public final void onCancel() {
        this.listener.activity.showShareLoading(false);
        this.listener.activity.shareInProgress = false;
    }

    @Override
    public final void onSeeAdClick() {
        TaskNoteActivity.reportEvent("A00000210");
    }

    @Override
    public final void onSubscribeClick() {
        TaskNoteActivity.reportEvent("A00000211");
    }

    @Override
    public final void onDismiss() {
    }
}
