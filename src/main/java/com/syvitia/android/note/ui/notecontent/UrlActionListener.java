/*
 * Carries out the user's pick from the dialog shown for a web address. Copying puts the address on
 * the clipboard unchanged; opening builds a view intent from it. Only the open branch starts an
 * activity, so only it catches ActivityNotFoundException. The dialog is closed after the switch.
 */
package com.syvitia.android.note.ui.notecontent;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.app.framework.util.ToastUtil;

/**
 * Choices for a long-pressed web address in the note: 0 copies it, 1 opens it in a browser.
 * The dialog is closed after any choice.
 */
final class UrlActionListener implements SettingChooseDialog.ChooseListener {
    private final ImageTextNoteActivity$23 editorListener;
    private final String url;
    private final SettingChooseDialog chooseDialog;

    UrlActionListener(ImageTextNoteActivity$23 editorListener, String url, SettingChooseDialog chooseDialog) {
        this.editorListener = editorListener;
        this.url = url;
        this.chooseDialog = chooseDialog;
    }

    @Override
    public final void onChoose(SettingChooseInfo chooseInfo) {
        ImageTextNoteActivity activity = editorListener.activity;
        switch (chooseInfo.id) {
            case 0:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets url exactly as found. An added scheme is used only for
                // opening.
                clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                ToastUtil.showToast(activity.getString(R.string.notes_txt_copied));
                break;
            case 1:
                // The pattern also accepts addresses without a scheme, which a browser intent
                // needs.
                String target = url.matches("(?i)^(https?|ftp)://.*") ? url : "http://" + url;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                } catch (ActivityNotFoundException e) {
                    // With no app able to view the address, a toast is shown instead, and the
                    // dialog is still closed below.
                    ToastUtil.showToast(activity.getString(R.string.notes_txt_no_app));
                }
                break;
            default:
                break;
        }
        // This runs for every id, including ids the switch does not handle.
        chooseDialog.dismiss();
    }
}
