/*
 * Turns a stored note into the short text a widget shows, parsing the note's JSON content by its
 * type code and formatting it through NoteColorUtil. The one-argument form returns only the first
 * task of a checklist; passing true builds every task, striking through the finished ones.
 */
package com.syvitia.android.note.desk_widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;

public final class NotePreviewUtils {

    public static CharSequence getPreviewText(NoteInfo note) {
        return getPreviewText(note, false);
    }

    /**
     * Falls back to an empty string for a null note, a type other than 1 to 4, or content that
     * parses to null or an empty list.
     */
    public static CharSequence getPreviewText(NoteInfo note, boolean needShowAllDuoxuanTask) {
        CharSequence content = "";
        if (note == null) return content;
        List<VoicesNote> voicesNoteList;
        List<NTaskInfo> taskInfoList;
        ImageTextNote imageTextNote;
        switch (note.getType()) {
            case 1:
            case 3:
                imageTextNote = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<ImageTextNote>() {
                }.getType());
                if (imageTextNote != null) {
                    content = NoteColorUtil.formatText(imageTextNote.getText());
                }
                break;
            // Type 2 holds a JSON list; only the first entry's text is shown, and blank content is
            // skipped before parsing.
            case 2:
                if (!TextUtils.isEmpty(note.getContent())) {
                    voicesNoteList = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<VoicesNote>>() {
                    }.getType());
                    if (voicesNoteList != null && voicesNoteList.size() > 0) {
                        content = NoteColorUtil.formatText(voicesNoteList.get(0).getText());
                    }
                }
                break;
            case 4:
                taskInfoList = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<NTaskInfo>>() {
                }.getType());
                if (taskInfoList != null && taskInfoList.size() > 0) {
                    // Either the first task only, or every task with finished ones struck through
                    if (!needShowAllDuoxuanTask) {
                        // The first task's text is used raw, without NoteColorUtil formatting,
                        // unlike the other types.
                        content = taskInfoList.get(0).getText();
                    } else {
                        content = buildCheckListText(taskInfoList);
                    }
                }
                break;
        }
        return content;
    }

    /**
     * Each task becomes one line ending in a newline, so three tasks give three lines plus a
     * trailing newline; the spans stay on the returned builder.
     */
    private static CharSequence buildCheckListText(List<NTaskInfo> taskInfoList) {
        SpannableStringBuilder duoxuanBuilder = new SpannableStringBuilder();
        for (NTaskInfo mTaskInfo : taskInfoList) {
            SpannableStringBuilder taskContent = new SpannableStringBuilder(mTaskInfo.getText());
            // Status 1 gets a strikethrough over the whole task text; any other status is left
            // plain.
            if (mTaskInfo.getStatus() == 1) {
                taskContent.setSpan(new StrikethroughSpan(), 0, taskContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            duoxuanBuilder.append(taskContent).append("\n");
        }

        return duoxuanBuilder;
    }
}
