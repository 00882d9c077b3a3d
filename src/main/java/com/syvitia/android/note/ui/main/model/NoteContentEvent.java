/*
 * Carries one note change between screens as a bag of public fields. operType holds one of the
 * OPER_ codes, and every other field keeps its default (0, false or null) unless the sender sets
 * it. The class also holds the static isSyncing flag, which AccountPresenter sets before a sync
 * and clears in its finishSync.
 */
package com.syvitia.android.note.ui.main.model;

import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;

import java.util.List;

/**
 * EventBus event sent when a note is added, edited or refreshed, so that the home list and other
 * screens can update.
 */
public class NoteContentEvent {
    /**
     * The codes run from 1 to 10, so an operType of 0 means the sender never set one, because the
     * no-argument constructor leaves it at 0.
     */
    public static final int OPER_ADD = 1;
    public static final int OPER_EDIT = 2;
    public static final int OPER_FROM_TRASH = 3;
    public static final int OPER_RF_NOTEINFO = 4;
    public static final int OPER_RF_All_NOTEINFO = 5;
    public static final int OPER_RF_CLASS_NOTEINFO = 6;
    public static final int OPER_RF_DELETE_NOTEINFO = 7;
    public static final int OPER_RF_ENCRYPT_NOTEINFO = 8;
    public static final int OPER_RF_TOP_NOTEINFO = 9;
    public static final int OPER_SET_PWD_RF = 10;

    /**
     * True while a sync with the server runs.
     */
    public static boolean isSyncing;

    public int operType;
    public int type;
    public NoteInfo editNoteInfo;
    public long topTime;
    public int bgColorPos;
    public int fontSize;
    public boolean noReport;
    /**
     * Raw List: the element type is not fixed here, so readers must cast each element to what the
     * sender put in.
     */
    public List operList;
    public List<NTaskInfo> taskInfos;
    public boolean isGuide;
    public boolean isEncrypt;
    public String memo;
    public List<NoteClasslfyInfo> noteClasslfyInfos;
    public ImageTextNote imageTextNote;
    public boolean initRemind;
    /**
     * The reminder date and time travel as separate ints with no range check, and they are 0 when
     * not set.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHourOfDay;
    public int mMinute;
    public CustomRemind mCustomRemind;

    public NoteContentEvent() {
    }
}
