/*
 * Turns an edited task list into a NoteContentEvent posted on the default EventBus, and loads a
 * stored note for the task editor. The caller supplies the task list through setTaskInfos before
 * calling saveTaskNote. The save then reads color, encryption, classification, reminder, memo and
 * operation type inherited from NoteOperation, and the posted event is its only output. loadNote
 * reads the note from the note module and always ends by calling the listener's onNoteReady.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import android.text.TextUtils;

import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.contract.TaskNoteView;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

public final class TaskNotePresenter extends NoteOperation implements TaskNoteView {
    private final String TAG = "TaskNotePresenter";
    private TaskNoteListener view;
    /**
     * Dereferenced without a null check in saveTaskNote, so setTaskInfos must run first.
     */
    private List<NTaskInfo> taskInfos;
    private String title;

    public TaskNotePresenter(TaskNoteListener listener) {
        this.view = listener;
        super.callback = listener;
    }

    @Override
    public final void setTaskInfos(List<NTaskInfo> taskInfos) {
        this.taskInfos = taskInfos;
    }

    /**
     * An empty task list is dropped unless the operation is an edit, so an existing note can still
     * be saved with no tasks. For an edit with a loaded note, bgColor is overwritten with the
     * note's own color. That change stays in the field after this call.
     */
    @Override
    public final void saveTaskNote() {
        long topTime = 0;
        if (taskInfos.size() <= 0 && operType != NoteContentEvent.OPER_EDIT) {
            return;
        }
        if (operType != NoteContentEvent.OPER_ADD && noteInfo != null) {
            bgColor = noteInfo.getBgColor();
        }
        NoteContentEvent event = new NoteContentEvent();
        event.type = 4;
        event.taskInfos = taskInfos;
        event.bgColorPos = bgColor;
        // Always 0 in this method.
        event.topTime = topTime;
        event.isEncrypt = secret;
        event.noteClasslfyInfos = classifyList;
        event.initRemind = initRemind;
        if (initRemind) {
            event.mYear = remindHelper.get(Calendar.YEAR);
            event.mMonth = remindHelper.get(Calendar.MONTH);
            event.mDay = remindHelper.get(Calendar.DATE);
            event.mHourOfDay = remindHelper.get(Calendar.HOUR_OF_DAY);
            event.mMinute = remindHelper.get(Calendar.MINUTE);
            event.mCustomRemind = remindHelper.mCustomRemind;
        }
        event.memo = memo;
        // This tag fires only for an empty task list with no config title on the loaded note. That
        // covers no note loaded, no mNoteConfig, or an empty title.
        if (taskInfos.size() == 0 && (noteInfo == null || noteInfo.mNoteConfig == null ||
                TextUtils.isEmpty(noteInfo.mNoteConfig.getTitle()))) {
            EventManager.getInstance().onEvent(new TagClick("A00000097"));
        }
        // Any operType other than OPER_ADD is posted as an edit carrying the current noteInfo.
        if (operType == NoteContentEvent.OPER_ADD) {
            event.operType = NoteContentEvent.OPER_ADD;
        } else {
            event.editNoteInfo = noteInfo;
            event.operType = NoteContentEvent.OPER_EDIT;
        }
        EventManager.getInstance().onEvent(new TagClick("A00000095"));
        EventBus.getDefault().post(event);
    }

    /**
     * Same flow as the image-text presenter. The read runs on the caller's thread and noteInfo is
     * replaced even when the result is null. A missing note is reported with a cross-user lookup,
     * and the listener is still called with null.
     */
    @Override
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

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }
}
