/*
 * Listener for the rich editor's events. Each HTML change can handle the keyboard once, after an
 * edit has set htmlPending, and restarts a one-second delayed save when the HTML differs from
 * lastHtml. Focusing the editor turns on edit mode and shows the bottom panel. A long press on a
 * link or a phone number builds a choice dialog. An image tap opens the large-image viewer, and a
 * font-size report updates the font-size label. Work that touches views is posted to the editor so
 * it runs after the current event.
 */
package com.syvitia.android.note.ui.notecontent;

import android.text.TextUtils;
import android.view.View;

import com.appsinnova.android.note.R;
import com.google.gson.Gson;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.android.note.ui.widget.richeditor.RichEditor;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.Logger;

import java.util.ArrayList;
import java.util.List;

final class ImageTextNoteActivity$23 implements RichEditor.OnEditorListener {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$23(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHtmlChanged(String html) {
        Logger.log("html:" + html);
        // The flag is used up here, so each edit handles the keyboard at most once. With the
        // keyboard open, the edit time is sent back to the editor only if an earlier pass hid the
        // keyboard; otherwise the keyboard is hidden and that is recorded in keyboardHidden.
        if (this.activity.htmlPending) {
            this.activity.htmlPending = false;
            if (this.activity.keyboardOpen) {
                this.activity.richEditor.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (activity.keyboardHidden) {
                            activity.keyboardHidden = false;
                            activity.richEditor.setEditTime(String.valueOf(activity.editTime));
                        }
                    }
                }, 200);
            } else {
                this.activity.richEditor.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        KeyboardUtil.hideKeyboard(activity.richEditor);
                        activity.keyboardHidden = true;
                    }
                }, 200);
            }
        }
        // This is a debounce. Each differing change cancels the pending save and posts it again,
        // so changes at 0, 400 and 900 ms give one save at about 1900 ms. Unchanged HTML leaves
        // any pending save as it is.
        if (!html.equals(this.activity.lastHtml)) {
            this.activity.mHandler.removeCallbacks(this.activity.saveRunnable);
            this.activity.mHandler.postDelayed(this.activity.saveRunnable, 1000);
        }
    }

    @Override
    public final void onEditorReady() {
        ImageTextNoteActivity.initEditor(this.activity);
    }

    @Override
    public final void onEditorFocused() {
        this.activity.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                // While editHidden is set, the editor can gain focus without turning on edit mode
                // or the bottom bar's edit controls.
                if (!activity.editHidden) {
                    ImageTextNoteActivity.setEditMode(activity, true);
                    activity.colorPicker.setBackIcon(R.drawable.ic_note_colour_selected_large, activity.note, false);
                    activity.bottomBar.setEditVisible(true);
                }
                if (activity.bottomPanel.getVisibility() == View.GONE) {
                    activity.bottomPanel.setVisibility(View.VISIBLE);
                    activity.bottomPanelShadow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onContentLongClick(final String text) {
        SettingChooseInfo copyItem;
        SettingChooseInfo actionItem;
        List items;
        SettingChooseDialog chooseDialog;
        // matches() needs the whole string to fit the pattern. The pattern's letter classes are
        // lowercase, and the (?i) flag makes them match either case.
        if (text.matches("(?i)(?:(?:https?|ftp)://)?(?:((?:[-a-z0-9_.~!$&'()*+,;=:]|%[0-9a-f]{2})*)@)?(?:(?:(?:[-a-z0-9_]+\\.)+[a-z]{2,})|(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?))(?::\\d{2,5})?(?:/(?:[-a-z0-9_.~!$&'?#()*+,;=:@/]|%[0-9a-f]{2})*)?")) {
            copyItem = new SettingChooseInfo(0, this.activity.getString(R.string.note_btn_copy), null);
            actionItem = new SettingChooseInfo(1, this.activity.getString(R.string.index_txt_access), null);
            items = new ArrayList();
            items.add(copyItem);
            items.add(actionItem);
            chooseDialog = SettingChooseDialog.create(this.activity);
            chooseDialog.setData(items);
            chooseDialog.chooseListener = new UrlActionListener(this, text, chooseDialog);
        } else if (text.matches("(\\+)?\\d+((( ?\\(\\d{1,3}\\) ?)?((-)?\\d{2,}){1,3})|(((-)?\\d{2,}){1,3}))")) {
            copyItem = new SettingChooseInfo(0, this.activity.getString(R.string.note_btn_copy), null);
            actionItem = new SettingChooseInfo(1, this.activity.getString(R.string.note_txt_phone), null);
            SettingChooseInfo contactsItem = new SettingChooseInfo(2, this.activity.getString(R.string.note_txt_contacts), null);
            items = new ArrayList();
            items.add(copyItem);
            items.add(actionItem);
            items.add(contactsItem);
            chooseDialog = SettingChooseDialog.create(this.activity);
            chooseDialog.setData(items);
            chooseDialog.chooseListener = new PhoneActionListener(this, text, chooseDialog);
        }
    }

    @Override
    public final void onImageClick(final String html, final long noteId, final int index) {
        this.activity.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                KeyboardUtil.hideKeyboard(activity.richEditor);
                // The image list is parsed from the HTML and passed as JSON, together with the
                // tapped index and the note id.
                ShowBigImagesActivity.launch(activity, new Gson().toJson(NoteColorUtil.parseImageList(html)), index, noteId);
            }
        });
    }

    @Override
    public final void getSelectFontSizeCallback(final String fontSize) {
        this.activity.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                // Null and empty sizes both reach applyFontSize as "".
                if (!TextUtils.isEmpty(fontSize)) {
                    ImageTextNoteActivity.applyFontSize(activity, activity.fontSizeText, fontSize);
                } else {
                    ImageTextNoteActivity.applyFontSize(activity, activity.fontSizeText, "");
                }
            }
        });
    }
}
