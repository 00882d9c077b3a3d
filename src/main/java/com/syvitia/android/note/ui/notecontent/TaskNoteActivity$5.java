/*
 * Reacts to the share presenter's results for the open note. A successful share marks the note
 * shared, stores the returned share id, opens the system chooser with it and refreshes share
 * state; a failed one opens the result dialog in mode 2. Hitting the free limit opens a
 * subscription prompt whose callback can still share. Removing a share refreshes state and opens
 * the result dialog in mode 3, or shows a toast with the error message.
 */
package com.syvitia.android.note.ui.notecontent;

import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.dialog.DialogShareNoteRs;
import com.syvitia.android.note.ui.main.presenter.SharePresenter;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.note.core.NoteCore;

final class TaskNoteActivity$5 implements SharePresenter.ShareListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$5(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final void onShareResult(int i, long j, String str) {
        // Called before the result is checked, so it runs on success and failure alike.
        this.activity.showProgress("", false, true);
        // Code 0 means success; str is then the share id, which is both stored on the note and
        // passed to the chooser.
        if (i == 0) {
            TaskNoteActivity.setNoteShared(this.activity, true);
            // Resetting shareNoteId and shareInProgress ends the pending share.
            this.activity.shareNoteId = 0;
            this.activity.shareInProgress = false;
            if (this.activity.noteInfo != null) {
                this.activity.noteInfo.setShareId(str);
            }
            TextShareHelper.shareTextWithChooser(this.activity, str);
            TaskNoteActivity.refreshShareState(this.activity, true);
        } else {
            new DialogShareNoteRs(this.activity, this.activity.shareCallback, 2).show();
        }
        // The shared mark follows the note's stored share id, not the result code: e.g. a failed
        // share on a note already shared keeps the mark on.
        if (this.activity.noteInfo != null && !TextUtils.isEmpty(this.activity.noteInfo.getShareId())) {
            this.activity.topSelBar.setShared(true);
        } else {
            this.activity.topSelBar.setShared(false);
        }
    }

    @Override
    public final void onShareLimitReached(long j) {
        TaskNoteActivity.reportEvent("A00000209");
        // The prompt's subtitle shows the free share limit read from the current pro config; the
        // note id goes to the callback so sharing can resume.
        new SubscribeRecommendDialog(this.activity, new TaskNoteActivity$5$1(this, j), 4, R.drawable.note_pro_share, this.activity.getString(R.string.remind_title_maximum), this.activity.getString(R.string.remind_subtitle_regular, new Object[]{Integer.valueOf(NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_share_limit())}), this.activity.getString(R.string.remind_btn_watch1), this.activity.getString(R.string.remind_btn_no_limit)).show();
    }

    @Override
    public final void onRemoveShareResult(int i, long j) {
        this.activity.showProgress("", false, true);
        if (i == 0) {
            TaskNoteActivity.refreshShareState(this.activity, true);
            TaskNoteActivity taskNoteActivity = this.activity;
            new DialogShareNoteRs(taskNoteActivity, taskNoteActivity.shareCallback, 3).show();
        } else {
            // Any nonzero code becomes a toast with the message ErrorCodeUtil maps to it.
            ToastUtil.showToast(ErrorCodeUtil.getMessage(i));
        }
        // Same rule as after a share: a non-empty share id on the note keeps the mark on.
        if (this.activity.noteInfo != null && !TextUtils.isEmpty(this.activity.noteInfo.getShareId())) {
            this.activity.topSelBar.setShared(true);
        } else {
            this.activity.topSelBar.setShared(false);
        }
    }
}
