package com.syvitia.android.note.ui.notecontent;

import android.text.TextUtils;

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
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$23(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    @Override
    public final void onHtmlChanged(String str) {
        Logger.log("html:" + str);
        // htmlPending is set after an edit is reported. The first HTML change after that either
        // stamps the edit time or hides the keyboard, 200 ms later.
        if (this.this$0.htmlPending) {
            this.this$0.htmlPending = false;
            if (this.this$0.keyboardOpen) {
                this.this$0.richEditor.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The edit time is stamped only if an earlier pass hid the keyboard.
                        // Clearing the flag makes it stamp once.
                        if (ImageTextNoteActivity$23.this.this$0.keyboardHidden) {
                            ImageTextNoteActivity$23.this.this$0.keyboardHidden = false;
                            ImageTextNoteActivity$23.this.this$0.richEditor.setEditTime(String.valueOf(ImageTextNoteActivity$23.this.this$0.editTime));
                        }
                    }
                }, 200);
            } else {
                this.this$0.richEditor.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        KeyboardUtil.hideKeyboard(ImageTextNoteActivity$23.this.this$0.richEditor);
                        ImageTextNoteActivity$23.this.this$0.keyboardHidden = true;
                    }
                }, 200);
            }
        }
        // Debounces saving. Each changed HTML cancels the pending save and schedules it 1 s later,
        // so fast typing saves once after a 1 s pause.
        if (!str.equals(this.this$0.lastHtml)) {
            this.this$0.mHandler.removeCallbacks(this.this$0.saveRunnable);
            this.this$0.mHandler.postDelayed(this.this$0.saveRunnable, 1000);
        }
    }

    @Override
    public final void onEditorReady() {
        ImageTextNoteActivity.initEditor(this.this$0);
    }

    @Override
    public final void onEditorFocused() {
        this.this$0.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                // With editHidden set, edit mode is not entered, but the bottom panel is still
                // shown.
                if (!ImageTextNoteActivity$23.this.this$0.editHidden) {
                    ImageTextNoteActivity.setEditMode(ImageTextNoteActivity$23.this.this$0, true);
                    ImageTextNoteActivity$23.this.this$0.colorPicker.setBackIcon(R.drawable.ic_note_colour_selected_large, ImageTextNoteActivity$23.this.this$0.note, false);
                    ImageTextNoteActivity$23.this.this$0.bottomBar.setEditVisible(true);
                }
                // 8 is View.GONE and 0 is View.VISIBLE.
                if (ImageTextNoteActivity$23.this.this$0.bottomPanel.getVisibility() == 8) {
                    ImageTextNoteActivity$23.this.this$0.bottomPanel.setVisibility(0);
                    ImageTextNoteActivity$23.this.this$0.bottomPanelShadow.setVisibility(0);
                }
            }
        });
    }

    @Override
    public final void onContentLongClick(final String str) {
        SettingChooseInfo settingChooseInfo;
        SettingChooseInfo settingChooseInfo2;
        List arrayList;
        SettingChooseDialog newInstance;
        // matches() needs the whole string to fit the pattern. The pattern's letter classes are
        // lowercase, and the (?i) flag makes them match either case.
        if (str.matches("(?i)(?:(?:https?|ftp)://)?(?:((?:[-a-z0-9_.~!$&'()*+,;=:]|%[0-9a-f]{2})*)@)?(?:(?:(?:[-a-z0-9_]+\\.)+[a-z]{2,})|(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?))(?::\\d{2,5})?(?:/(?:[-a-z0-9_.~!$&'?#()*+,;=:@/]|%[0-9a-f]{2})*)?")) {
            // Item ids are passed to the listener: 0 is copy and 1 is open.
            settingChooseInfo = new SettingChooseInfo(0, this.this$0.getString(R.string.note_btn_copy), null);
            settingChooseInfo2 = new SettingChooseInfo(1, this.this$0.getString(R.string.index_txt_access), null);
            arrayList = new ArrayList();
            arrayList.add(settingChooseInfo);
            arrayList.add(settingChooseInfo2);
            newInstance = SettingChooseDialog.create(this.this$0);
            newInstance.setData(arrayList);
            newInstance.chooseListener = new UrlActionListener(this, str, newInstance);
        } else if (str.matches("(\\+)?\\d+((( ?\\(\\d{1,3}\\) ?)?((-)?\\d{2,}){1,3})|(((-)?\\d{2,}){1,3}))")) {
            // Item ids: 0 is copy, 1 is phone and 2 is contacts.
            settingChooseInfo = new SettingChooseInfo(0, this.this$0.getString(R.string.note_btn_copy), null);
            settingChooseInfo2 = new SettingChooseInfo(1, this.this$0.getString(R.string.note_txt_phone), null);
            SettingChooseInfo settingChooseInfo3 = new SettingChooseInfo(2, this.this$0.getString(R.string.note_txt_contacts), null);
            arrayList = new ArrayList();
            arrayList.add(settingChooseInfo);
            arrayList.add(settingChooseInfo2);
            arrayList.add(settingChooseInfo3);
            newInstance = SettingChooseDialog.create(this.this$0);
            newInstance.setData(arrayList);
            newInstance.chooseListener = new PhoneActionListener(this, str, newInstance);
        }
    }

    @Override
    public final void onImageClick(final String str, final long j, final int i) {
        this.this$0.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                KeyboardUtil.hideKeyboard(ImageTextNoteActivity$23.this.this$0.richEditor);
                List<String> parseImageList = NoteColorUtil.parseImageList(str);
                ShowBigImagesActivity.launch(ImageTextNoteActivity$23.this.this$0, new Gson().toJson(parseImageList), i, j);
            }
        });
    }

    @Override
    public final void getSelectFontSizeCallback(final String str) {
        this.this$0.richEditor.post(new Runnable() {
            @Override
            public final void run() {
                // TextUtils.isEmpty covers both null and "", so either is passed on as "".
                if (!TextUtils.isEmpty(str)) {
                    ImageTextNoteActivity.applyFontSize(ImageTextNoteActivity$23.this.this$0, ImageTextNoteActivity$23.this.this$0.fontSizeText, str);
                } else {
                    ImageTextNoteActivity.applyFontSize(ImageTextNoteActivity$23.this.this$0, ImageTextNoteActivity$23.this.this$0.fontSizeText, "");
                }
            }
        });
    }
}
