/*
 * Turns an edited image-and-text note into a NoteContentEvent and posts it on the default
 * EventBus, and loads a stored note for the editor. The caller stores text, description and title
 * with setNoteData before calling saveImageTextNote. That method reads them together with color,
 * encryption, classification, reminder, memo, operation type and letter id, all inherited from
 * NoteOperation. The event is the only output of a save; whatever subscribes to it does the
 * storing. loadNote reads the note from the note module and always ends by calling the listener's
 * onNoteReady.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import android.text.TextUtils;

import com.syvitia.android.note.AppController;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.contract.TextNoteView;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

public final class ImageTextNotePresenter extends NoteOperation implements TextNoteView {
    private final String TAG = "ImageTextNotePresenter";
    private TextNoteListener view;
    private String content;
    private String description;
    private String mTitle;
    /**
     * Public and copied into every save event as is; stays 16 unless a caller changes it.
     */
    public int fontSize = 16;

    /**
     * The same listener is kept twice: here for onNoteReady, and as the superclass callback for
     * whatever NoteOperation reports through it.
     */
    public ImageTextNotePresenter(TextNoteListener listener) {
        this.view = listener;
        super.callback = listener;
    }

    public final void setNoteData(String content, String description, String title) {
        this.content = content;
        this.description = description;
        mTitle = title;
    }

    /**
     * Reads content before any check, so setNoteData must have run first. The save is skipped only
     * when title and description are empty, no image path is found and the operation is not an
     * edit. Edits are still posted even with everything empty, so a note can be cleared.
     */
    public final void saveImageTextNote() {
        List<String> images = NoteColorUtil.getImagePaths(content);
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(description) && images.size() <= 0 &&
                operType != NoteContentEvent.OPER_EDIT) {
            return;
        }
        // Always 0 in this method, so a save never sends a pinned time from here.
        long topTime = 0;
        NoteContentEvent event = new NoteContentEvent();
        event.type = 1;
        event.bgColorPos = bgColor;
        event.fontSize = fontSize;
        event.topTime = topTime;
        event.isEncrypt = secret;
        event.noteClasslfyInfos = classifyList;
        event.initRemind = initRemind;
        // Date and time fields are copied from remindHelper only when a reminder was set up;
        // otherwise they keep their defaults in the event.
        if (initRemind) {
            event.mYear = remindHelper.get(Calendar.YEAR);
            event.mMonth = remindHelper.get(Calendar.MONTH);
            event.mDay = remindHelper.get(Calendar.DATE);
            event.mHourOfDay = remindHelper.get(Calendar.HOUR_OF_DAY);
            event.mMinute = remindHelper.get(Calendar.MINUTE);
            event.mCustomRemind = remindHelper.mCustomRemind;
        }
        event.memo = memo;
        // Normalizing then trimming overwrites the field, so the stored text and the later
        // empty-content check both see the cleaned text rather than what the caller passed in.
        content = NoteColorUtil.normalizeContent(content).toString();
        content = NoteColorUtil.trimContent(content).toString();
        ImageTextNote imageTextNote = new ImageTextNote();
        imageTextNote.setDescription(NoteColorUtil.toDescription(NoteColorUtil.toPlainText(content)));
        // Newlines are dropped before measuring, and the strict greater-than tests put edges in
        // the lower bucket. A 500-character text falls in the 444–888 bucket. Exactly 888 also
        // lands there, and exactly 222 takes the final else branch.
        String plainText = imageTextNote.getDescription().replaceAll("\n", "");
        if (plainText.length() > 888) {
            EventManager.getInstance().onEvent(new TagClick("A00000062"));
            AppController.logEvent("Charactermorethan888");
        } else if (plainText.length() > 444) {
            EventManager.getInstance().onEvent(new TagClick("A00000061"));
            AppController.logEvent("Character444_888");
        } else if (plainText.length() > 222) {
            EventManager.getInstance().onEvent(new TagClick("A00000060"));
            AppController.logEvent("Character222_444");
        } else {
            EventManager.getInstance().onEvent(new TagClick("A00000059"));
            AppController.logEvent("CharacterLessthan222");
        }
        imageTextNote.setText(content);
        imageTextNote.setImages(images);
        if (images.size() > 0) {
            EventManager.getInstance().onEvent(new TagClick("A00000064"));
        } else {
            EventManager.getInstance().onEvent(new TagClick("A00000063"));
        }
        imageTextNote.setTitle(mTitle);
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(content)) {
            EventManager.getInstance().onEvent(new TagClick("A00000097"));
        }
        event.imageTextNote = imageTextNote;
        // Any operType other than OPER_ADD is saved as an edit. That branch reads noteInfo's color
        // and asks the letter module for its letter id, so a note must already be loaded. A new
        // note instead takes the color and letter id currently held by the presenter.
        if (operType == NoteContentEvent.OPER_ADD) {
            event.operType = NoteContentEvent.OPER_ADD;
            imageTextNote.setColorPos(bgColor);
            imageTextNote.setLetterId(letterId);
        } else {
            event.editNoteInfo = noteInfo;
            event.operType = NoteContentEvent.OPER_EDIT;
            imageTextNote.setColorPos(noteInfo.getBgColor());
            imageTextNote.setLetterId(
                    NoteCore.getInstance().getNoteLetterModule().getLetterId(noteInfo));
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Runs the database read on the caller's thread. noteInfo is replaced even when nothing is
     * found, and the listener is then called with null. In that case a crash report is filed with
     * the user id and the result of a lookup across all users.
     */
    public final void loadNote(long id) {
        NoteInfo result = NoteCore.getInstance().getNoteModule().getNoteInfo(id);
        noteInfo = result;
        if (result != null) {
            NoteColorUtil.initNoteInfo(getAppContext(), result);
        } else {
            EventManager.getInstance().onEvent(new TagClick("A10000002"));
            TagCrashError.reportError(
                    "no data in database userId:" + AppUtils.getUserId() + " database:" +
                            NoteCore.getInstance().getNoteModule().debug_getNoteInfoFromAllUser(id));
        }
        view.onNoteReady(noteInfo);
    }
}
