/*
 * Acts on the user's pick from the dialog shown for a phone number. It reaches the activity
 * through editorListener, acts on the chosen id, and closes the dialog at the end. If no installed
 * app can handle the request, a toast is shown instead.
 */
package com.syvitia.android.note.ui.notecontent;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.app.framework.util.ToastUtil;

/**
 * Choices for a long-pressed phone number in the note: 0 copies it, 1 opens the dialer with it,
 * 2 opens a new contact with it. The dialog is closed after any choice.
 */
final class PhoneActionListener implements SettingChooseDialog.ChooseListener {
    private final ImageTextNoteActivity$23 editorListener;
    private final String number;
    private final SettingChooseDialog chooseDialog;

    PhoneActionListener(ImageTextNoteActivity$23 editorListener, String number, SettingChooseDialog chooseDialog) {
        this.editorListener = editorListener;
        this.number = number;
        this.chooseDialog = chooseDialog;
    }

    @Override
    public final void onChoose(SettingChooseInfo chooseInfo) {
        // The activity is read when a choice is made, and the same instance serves every branch
        // and the error toast.
        ImageTextNoteActivity activity = editorListener.activity;
        // One try covers every branch. Only ActivityNotFoundException is caught; the startActivity
        // calls in cases 1 and 2 throw it when no app handles the intent.
        try {
            switch (chooseInfo.id) {
                case 0:
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("phone", number));
                    ToastUtil.showToast(activity.getString(R.string.notes_txt_copied));
                    break;
                case 1:
                    // Spaces are removed only for the tel: URI, so "12 34 56" becomes
                    // "tel:123456". Copying and adding a contact keep the number as typed.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", ""))));
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    // The number is passed to the contacts app as the Insert.PHONE extra.
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity.getString(R.string.notes_txt_no_app));
        }
        // This sits after the try/catch, so it also runs for an unknown id and after the no-app
        // toast.
        chooseDialog.dismiss();
    }
}
