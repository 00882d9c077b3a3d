/*
 * Handles SharePresenter results for the note being edited. A successful share stores the returned
 * shareId on noteInfo, clears the sharing flag and opens the text share chooser with that id; a
 * successful unshare clears the shareId. Both result methods then set the top bar's link state
 * from noteInfo's shareId. When the free share limit is reached, a subscription dialog lets the
 * user earn a reward and retry the share, or cancel, which clears loading and sharing.
 */
package com.syvitia.android.note.ui.voice;

import android.app.Dialog;
import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.main.dialog.DialogShareNoteRs;
import com.syvitia.android.note.ui.main.presenter.SharePresenter;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.note.core.NoteCore;

/**
 * 分享笔记回调
 */
final class ShareNoteCallback implements SharePresenter.ShareCallback {
    final VoiceEditActivity activity;

    ShareNoteCallback(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShareResult(int code, long noteId, String shareId) {
        activity.showWaitDialog("", false, true);
        if (code == 0) {
            // shareNoteId is reset to 0 only on success.
            activity.shareNoteId = 0;

            if (activity.noteInfo != null) {
                activity.noteInfo.setShareId(shareId);
            }
            activity.sharing = false;
            TextShareHelper.shareTextWithChooser(activity, shareId);
        } else {
            // On failure the result dialog is shown with 2; the cancel path below passes 3.
            new DialogShareNoteRs(activity, activity.shareListener, 2).show();
        }
        // The top bar follows the stored shareId, not the result code. A null noteInfo counts as
        // not linked.
        if (activity.noteInfo != null && !TextUtils.isEmpty(activity.noteInfo.getShareId())) {
            activity.topBarView.setShareLinked(true);
        } else {
            activity.topBarView.setShareLinked(false);
        }
    }

    @Override
    public final void onCancelShareResult(int code, long noteId) {
        activity.showWaitDialog("", false, true);
        if (code == 0) {
            if (activity.noteInfo != null) {
                activity.noteInfo.setShareId(null);
            }
            new DialogShareNoteRs(activity, activity.shareListener, 3).show();
        } else {
            // A failed cancel leaves the shareId as it was and shows the message ErrorCodeUtil
            // gives for the code.
            ToastUtil.showToast(ErrorCodeUtil.getMessage(code));
        }
        if (activity.noteInfo != null && !TextUtils.isEmpty(activity.noteInfo.getShareId())) {
            activity.topBarView.setShareLinked(true);
        } else {
            activity.topBarView.setShareLinked(false);
        }
    }


    @Override
    public final void onShareLimitReached(final long noteId) {
        // An event is tracked before the subscription dialog opens; the subscribe and ad buttons
        // track their own events.
        VoiceEditActivity.trackEvent("A00000209");
        new SubscribeRecommendDialog(activity, new SubscribeRecommendDialog.Callback() {

            @Override
            public void onPurchaseFailed(Dialog dialog) {
                // A failed purchase still retries shareNote with the same id.
                activity.sharePresenter.shareNote(noteId);
            }

            @Override
            public void onRewardResult(Dialog dialog, boolean isRewarded) {
                if (isRewarded) {
                    // After a reward the share is retried only when the user confirms this dialog;
                    // the message is formatted with "1".
                    AdDialog.show(activity, activity.getString(R.string.ad_txt_success),
                            activity.getString(R.string.ad_txt_shared_note, "1"), null, R.string.ad_btn_got_it, new AdDialog.AdDialogListener() {
                                @Override
                                public void onConfirm() {
                                    activity.sharePresenter.shareNote(noteId);
                                }
                            });
                } else {
                    // No reward ends the attempt the same way as onCancel: loading off and sharing
                    // cleared.
                    activity.showLoading(false);
                    activity.sharing = false;
                }
            }

            @Override
            public void onSubscribeClick() {
                VoiceEditActivity.trackEvent("A00000210");
            }

            @Override
            public void onSeeAdClick() {
                VoiceEditActivity.trackEvent("A00000211");
            }

            @Override
            public void onCancel() {
                activity.showLoading(false);
                activity.sharing = false;
            }

            @Override
            public void onDismiss() {
            }
        }, 4, R.drawable.note_pro_share,
                activity.getString(R.string.remind_title_maximum), activity.getString(R.string.remind_subtitle_regular,
                NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_share_limit()),
                activity.getString(R.string.remind_btn_watch1), activity.getString(R.string.remind_btn_no_limit)).show();
    }


}
