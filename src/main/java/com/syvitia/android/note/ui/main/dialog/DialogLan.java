/*
 * Builds a single-choice list of speech languages from the voice_lan_codes array and pre-checks
 * the one matching NoteColorUtil.getSpeechLanguage(). A tap saves the chosen code to ConfigMng,
 * dismisses the dialog and tells the listener. initView must run before showDialog, because the
 * dialog is only created there.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.Locale;

/**
 * Picks the language of speech to text (ConfigMng KEY_NOTE_VOICE_LAN). The list shows each
 * language in its own name; the current one is checked.
 */
public class DialogLan {

    public interface LanguageListener {
        void onLanguageSelected(String language);
    }

    private final Activity activity;
    private final LanguageListener listener;
    private AlertDialog dialog;

    public DialogLan(Activity activity, LanguageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void initView() {
        final String[] codes = activity.getResources().getStringArray(R.array.voice_lan_codes);
        String[] names = new String[codes.length];
        String current = NoteColorUtil.getSpeechLanguage();
        // Stays -1 when no code matches the current language, which leaves every item unchecked.
        int checked = -1;
        for (int i = 0; i < codes.length; i++) {
            Locale locale = Locale.forLanguageTag(codes[i]);
            // Each locale is named in its own language, so a tag such as "de" is listed as
            // "Deutsch" whatever the device language is.
            names[i] = locale.getDisplayName(locale);
            // The comparison ignores case, so a stored "en-us" still checks an "en-US" entry.
            if (codes[i].equalsIgnoreCase(current)) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.voice_lan_title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String language = codes[which];
                        ConfigMng.getInstance().saveStringKey(ConfigMng.KEY_NOTE_VOICE_LAN, language);
                        // The write is committed synchronously, before the dialog closes and the
                        // listener runs.
                        ConfigMng.getInstance().commitSync();
                        d.dismiss();
                        if (listener != null) {
                            listener.onLanguageSelected(language);
                        }
                    }
                })
                .setNegativeButton(R.string.index_txt_cancel, null)
                .create();
    }

    public void showDialog() {
        // Skips showing on a finishing activity, where the dialog window can no longer be
        // attached.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
