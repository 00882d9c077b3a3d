/*
 * Declares what a note content presenter offers its screen: opening a note for editing, saving its
 * type and content, and setting its classifications, encryption, reminder calendar, color and
 * letter id. It also covers sharing, archiving and detail display, plus reads of the current
 * account, config and classification list. The nested NoteContentListener is the callback side
 * that the screen implements. TaskNoteView and TextNoteView build on both this interface and that
 * listener.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import android.app.Activity;
import android.content.Context;

import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.account.model.ConfigInfo;

import java.util.List;

public interface NoteContentView extends IPresenter {
    /**
     * TaskNoteListener and TextNoteListener extend this pair with an onNoteReady callback, so
     * listeners passed to those presenters must handle all three.
     */
    interface NoteContentListener {
        void setEncrypted(boolean secret);

        void onNoteChanged();
    }

    void setClassifyList(List<NoteClasslfyInfo> noteClassifyInfos);

    void startNoteEdit(Activity activity, NoteInfo noteInfo);

    void updateNoteType(NoteInfo noteInfo, int topTime);

    void saveNoteContent(NoteInfo noteInfo, int topTime, String title, String color, boolean sortTimeType);

    void setNoteClassifies(NoteInfo noteInfo, List<NoteClasslfyInfo> classifyList);

    void setNoteEncrypted(NoteInfo noteInfo, boolean secret, String old_password);

    NoteLetterInfo getNoteLetterInfo(long time);

    void shareNoteToApp(Context mContext, NoteInfo noteInfo);

    void showMessage(boolean success, String msg);

    void setOperType(int operType);

    NoteInfo getNoteInfoAt(int pos);

    AccountInfo getCurrAccountInfo();

    long getLetterId();

    /**
     * Overload of the no-argument getLetterId that works out the letter id from the given note
     * rather than from state held by the implementation.
     */
    long getLetterId(NoteInfo noteInfo);

    void setRemindCalendar(CalendarInfo calendarInfo);

    void setBgColor(int tempColor);

    void setColor(NoteInfo noteInfo, long bgColor, int position);

    void setLetterId(long itemId);

    int getBgColor();

    void setNoteInfo(NoteInfo noteInfo);

    void archiveNote(NoteInfo noteInfo);

    boolean canEditNote(NoteInfo noteInfo);

    boolean isNoteLocked(NoteInfo mNoteInfo);

    void showNoteShare(NoteInfo mNoteInfo);

    void notifyNoteRefresh(NoteInfo mNoteInfo);

    void showNoteDetail(NoteInfo mNoteInfo);

    void refreshNoteView();

    List<NoteClasslfyInfo> getNoteClassifyInfos();

    ConfigInfo getConfigInfo();
}
