/*
 * Presenter behind the note editing screen. It creates and persists new notes, saves edited text,
 * voice or task content on a background thread with a capped version history, sets and clears
 * reminders, and switches the archive, pin and encryption flags. Results go out as EventBus posts
 * and callback calls. Most entry points replace the shared noteInfo field with their argument, so
 * later calls act on the last note passed in. When calendarInfo is set, new notes and reminders
 * use that calendar day. operType decides whether remindHelper really schedules or only records a
 * pending reminder.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import bolts.Continuation;
import bolts.Task;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.notification.NotificationHelper;
import com.syvitia.android.note.receiver.RemindReceiver;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.notecontent.contract.NoteContentView;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.utils.DatePickerListener;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.RemindUtils;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each public method comes from NoteContentView, and most are final. Lifecycle and app context
 * come from BasePresenter.
 */
public class NoteOperation extends BasePresenter implements NoteContentView {
    public static int sharedFlag;
    /**
     * Set by the list screens to a code of where a note was opened from, just before they open it.
     */
    public static int reminderCount;
    /**
     * A zero-length array used only as the monitor in doSave. Two background saves from the same
     * presenter therefore never interleave their compare-then-write steps on the shared note.
     */
    public final byte[] lock;
    /**
     * Records a reminder chosen before the note exists in edit mode. remindHelper sets it to true
     * outside edit mode, shareNoteToApp(null) clears it, and canEditNote(null) reports it.
     */
    protected boolean initRemind;
    protected List<NoteClasslfyInfo> classifyList;
    protected int bgColor;
    protected NoteInfo noteInfo;
    protected CalendarInfo calendarInfo;
    protected NoteContentView.NoteContentListener callback;
    /**
     * Compared with NoteContentEvent.OPER_EDIT inside remindHelper to choose between scheduling a
     * real reminder and only setting initRemind.
     */
    protected int operType;
    /**
     * Encryption choice for a note not yet passed in. showMessage writes it and isNoteLocked(null)
     * returns it.
     */
    protected boolean secret;
    protected String memo;
    /**
     * -1 means no letter id has been set.
     */
    protected long letterId;

    public NoteOperation() {
        bgColor = 0;
        letterId = -1;
        lock = new byte[0];
    }

    @Override
    public final void setOperType(int operType) {
        this.operType = operType;
    }

    @Override
    public final void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    @Override
    public final int getBgColor() {
        return bgColor;
    }

    @Override
    public final void setBgColor(int color) {
        this.bgColor = color;
    }

    @Override
    public final AccountInfo getCurrAccountInfo() {
        return NoteCore.getInstance().getUserModule().getCurrAccountInfo();
    }

    @Override
    public final void archiveNote(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        // The parsed config is filled lazily. If it was never parsed, the stored JSON is read, and
        // a blank NoteConfig is used when Gson returns null, so the lines below never dereference
        // null.
        if (null == this.noteInfo.mNoteConfig) {
            NoteConfig config = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
            }.getType());
            if (null == config) {
                config = new NoteConfig();
            }
            this.noteInfo.mNoteConfig = config;
        }
        // Copies the entity's pin time into the config so the JSON written below carries the same
        // value.
        this.noteInfo.mNoteConfig.setTopTime(this.noteInfo.getTopTime());
        // Writes the value 2: bit 1 set, archive bit 0 clear. This matches what showNoteShare
        // produces when it takes a note out of the archive.
        this.noteInfo.setIsArchive(2);
        this.noteInfo.setConfig(GsonUtil.getInstance().toJson(this.noteInfo.mNoteConfig));
        // Upload flag reset to 0 before saving, as every write path in this presenter does.
        this.noteInfo.setIsUpload(0);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(this.noteInfo);
        NoteContentEvent event = new NoteContentEvent();
        event.type = noteInfo.getType();
        event.operType = NoteContentEvent.OPER_RF_TOP_NOTEINFO;
        event.editNoteInfo = this.noteInfo;
        EventBus.getDefault().post(event);
    }

    @Override
    public final void setClassifyList(List<NoteClasslfyInfo> classifyList) {
        this.classifyList = classifyList;
    }

    @Override
    public final void setNoteClassifies(NoteInfo noteInfo, List<NoteClasslfyInfo> list) {
        if (null == noteInfo) {
            return;
        }
        this.noteInfo = noteInfo;
        // Kept for the save on leaving, which hands classifyList on as the note's labels.
        this.classifyList = list;
        NoteContentEvent event = new NoteContentEvent();
        event.type = noteInfo.getType();
        event.operType = NoteContentEvent.OPER_RF_CLASS_NOTEINFO;
        event.editNoteInfo = this.noteInfo;
        event.operList = list;
        EventBus.getDefault().post(event);
    }

    @Override
    public final void setNoteEncrypted(NoteInfo noteInfo, boolean encrypted, String memo) {
        this.noteInfo = noteInfo;
        if (null == this.noteInfo) {
            return;
        }
        this.memo = memo;
        this.noteInfo.setIsSecret(encrypted ? 1 : 0);
        this.noteInfo.setMemo(memo);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(this.noteInfo);
        NoteContentEvent event = new NoteContentEvent();
        event.type = noteInfo.getType();
        event.operType = NoteContentEvent.OPER_RF_ENCRYPT_NOTEINFO;
        event.editNoteInfo = this.noteInfo;
        EventBus.getDefault().post(event);

        // The count is read after the save, so it already includes this note. Encrypting fires
        // FunctionEvent(5, 1) only while the total is at most 1; the note just locked is then the
        // only one. Decrypting fires (5, -1) only when no encrypted note remains. Example: with
        // two notes already locked, locking a third gives a count of 3 and no event.
        long totalEncryptCount = NoteCore.getInstance().getNoteModule().getNoteEncryptCount();
        if (encrypted) {
            if (totalEncryptCount <= 1) {
                EventManager.getInstance().onEvent(new FunctionEvent(5, 1));
            }
        } else if (totalEncryptCount <= 0) {
            EventManager.getInstance().onEvent(new FunctionEvent(5, -1));
        }
    }

    @Override
    public final void showMessage(boolean encrypted, String memo) {
        secret = encrypted;
        this.memo = memo;
        if (null != noteInfo) {
            noteInfo.setMemo(memo);
        }
        long totalEncryptCount = NoteCore.getInstance().getNoteModule().getNoteEncryptCount();
        if (encrypted) {
            if (totalEncryptCount <= 1) {
                EventManager.getInstance().onEvent(new FunctionEvent(5, 1));
            }
        } else if (totalEncryptCount <= 0) {
            EventManager.getInstance().onEvent(new FunctionEvent(5, -1));
        }
    }

    @Override
    public final void startNoteEdit(Activity activity, NoteInfo noteInfo) {
        if (null == noteInfo) {
            return;
        }
        this.noteInfo = noteInfo;
        // A chosen calendar day skips the date dialog and hands a one-note list straight to the
        // reminder picker. calendarInfo.month is 1-based while Calendar.MONTH is 0-based, so month
        // 3 becomes index 2, March.
        if (null != calendarInfo) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendarInfo.year);
            calendar.set(Calendar.MONTH, calendarInfo.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendarInfo.day);
            List<NoteInfo> list = new ArrayList<>();
            list.add(noteInfo);
            remindHelper.pickRemindTime(activity, list, calendar);
            return;
        }
        if (null != noteInfo) {
            // Date picker starts five minutes from now; earlier days cannot be chosen
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 5);
            // The listener gets the same calendar, so the picked date is combined with the
            // five-minute-ahead time.
            DatePickerDialog dialog = new DatePickerDialog(activity,
                    new DatePickerListener(remindHelper, activity, noteInfo, calendar),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The minimum date keeps the current time of day and takes the date of the shifted
            // calendar. Subtracting 1000 ms keeps that date itself selectable. Example: at 23:57
            // the shifted calendar reads 00:02 of the next day, so the minimum becomes the next
            // day, and today can no longer be picked.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            minDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            minDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis() - 1000);
            dialog.show();
        }
    }

    @Override
    public final void updateNoteType(NoteInfo noteInfo, int sel) {
        if (null == noteInfo) {
            Logger.log("设置第一次提醒内容为空");
            return;
        }
        this.noteInfo = noteInfo;
        // Starts from now. The year, month and day are replaced when a calendar day is set, but
        // the current hour and minute stay.
        Calendar calendar = Calendar.getInstance();
        if (null != calendarInfo) {
            calendar.set(Calendar.YEAR, calendarInfo.year);
            calendar.set(Calendar.MONTH, calendarInfo.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendarInfo.day);
        }
        CustomRemind customRemind = new CustomRemind();
        customRemind.type = 0;
        // sel 1 moves the date one day later and sel 2 seven days later; any other value keeps the
        // day. Calendar is lenient, so day 31 + 1 in January rolls over to February 1.
        if (sel == 1) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        } else if (sel == 2) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);
        }
        // customRemind.type 0 goes with every quick reminder made here.
        remindHelper.setRemindForNote(getAppContext(), noteInfo, calendar, customRemind);
    }

    @Override
    public final boolean canEditNote(NoteInfo noteInfo) {
        if (null == noteInfo) {
            // With no note, this reports whether a reminder was recorded for the note still being
            // created.
            return initRemind;
        }
        if (noteInfo.getIsRemind() == 0) {
            return false;
        } else {
            Calendar calendar = Calendar.getInstance();
            // The stored month is passed straight in as a 0-based Calendar month. Seconds and
            // milliseconds stay at the current values. The result is true only when the reminder
            // is still in the future.
            calendar.set(noteInfo.getYearRemind(), noteInfo.getMonthRemind(), noteInfo.getDayRemind(), noteInfo.getHourRemind(), noteInfo.getMinuteRemind());
            return calendar.getTimeInMillis() > System.currentTimeMillis();
        }
    }

    @Override
    public final void shareNoteToApp(Context context, NoteInfo noteInfo) {
        // With no note there is no alarm to cancel, so only the pending-reminder flag is cleared.
        // Both branches still notify the callback, request a calendar recount and show the toast.
        if (null == noteInfo) {
            initRemind = false;
        } else {
            // All reminder fields are zeroed and the custom rule dropped before saving, so
            // canEditNote will report false for this note.
            noteInfo.setIsRemind(0);
            noteInfo.setYearRemind(0);
            noteInfo.setMinuteRemind(0);
            noteInfo.setDayRemind(0);
            noteInfo.setHourRemind(0);
            noteInfo.setMonthRemind(0);
            noteInfo.setCustomRemind(null);
            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
            RemindUpdateEvent event1 = new RemindUpdateEvent(noteInfo);
            event1.hasNext = true;
            event1.mCustomRemind = null;
            EventBus.getDefault().post(event1);
            // The PendingIntent is rebuilt with the note's remindId as request code and the same
            // receiver component. AlarmManager.cancel matches it to the alarm registered that way
            // and removes it. Intent extras play no part in that match.
            Intent intent = new Intent(context, RemindReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, noteInfo.getRemindId(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
        callback.onNoteChanged();
        EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, null, null));
        ToastUtil.showToastRes(R.string.index_txt_operate);
    }

    @Override
    public final boolean isNoteLocked(NoteInfo noteInfo) {
        // A note passed in answers from its own flag; otherwise the choice from showMessage is
        // used.
        if (null == noteInfo) {
            return secret;
        } else {
            return noteInfo.getIsSecret() != 0;
        }
    }

    @Override
    public final void refreshNoteView() {
        // The list is built only once. Later calls keep whatever setClassifyList or
        // setNoteClassifies stored. It starts with the currently selected category; -1 means none
        // is selected, which leaves the list empty.
        if (null == classifyList) {
            classifyList = new ArrayList<>();
            long cid = NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory();
            if (cid != -1) {
                NoteClasslfyInfo cInfo = NoteCore.getInstance().getClasslfyModule().getLocalCatagoryInfo(cid);
                if (null != cInfo) {
                    classifyList.add(cInfo);
                }
            }
        }
    }

    @Override
    public final void showNoteDetail(NoteInfo noteInfo) {
        if (null == noteInfo) {
            return;
        }
        NoteContentEvent event = new NoteContentEvent();
        event.type = noteInfo.getType();
        // Posts the delete refresh type for the given note. When the screen was opened from a
        // calendar day, it also asks the calendar to recount that day with this note.
        event.operType = NoteContentEvent.OPER_RF_DELETE_NOTEINFO;
        event.editNoteInfo = noteInfo;
        EventBus.getDefault().post(event);
        if (null != calendarInfo) {
            List<NoteInfo> noteInfos = new ArrayList<>();
            noteInfos.add(noteInfo);
            EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, calendarInfo, noteInfos));
        }
    }

    @Override
    public final List<NoteClasslfyInfo> getNoteClassifyInfos() {
        return classifyList;
    }

    @Override
    public final void notifyNoteRefresh(NoteInfo noteInfo) {
        if (null == noteInfo) {
            return;
        }
        NoteContentEvent event = new NoteContentEvent();
        event.type = noteInfo.getType();
        event.operType = NoteContentEvent.OPER_RF_NOTEINFO;
        // The argument supplies only the null check and the event type. Both the posted event and
        // the save use the presenter's current noteInfo.
        event.editNoteInfo = this.noteInfo;
        EventBus.getDefault().post(event);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(this.noteInfo);
    }

    /**
     * Anonymous RemindUtils whose single override decides what happens after a reminder time is
     * picked. It is created as a field initializer, before the constructor body runs, so every
     * method above can use it.
     */
    protected RemindUtils remindHelper = new RemindUtils() {
        @Override
        public final void setRemindForNotes(Context context, List<NoteInfo> noteInfoList, AlarmManager mgr, int sel, CustomRemind customRemind) {
            // Only in edit mode does the base class set the alarm, and only the first note of the
            // list is persisted and announced.
            if (operType == NoteContentEvent.OPER_EDIT) {
                super.setRemindForNotes(context, noteInfoList, mgr, sel, customRemind);
                if (noteInfoList.size() > 0) {
                    NoteInfo newRemindNote = noteInfoList.get(0);
                    Calendar cmp = Calendar.getInstance();
                    // The stored year, month and day are compared with today's Calendar fields.
                    // The month is therefore 0-based: a reminder for 5 March stores month 2.
                    boolean isUpdatePersonalDailyGreeting = (newRemindNote.getYearRemind() == cmp.get(Calendar.YEAR) && newRemindNote.getMonthRemind() == cmp.get(Calendar.MONTH) && newRemindNote.getDayRemind() == cmp.get(Calendar.DATE));
                    NoteCore.getInstance().getNoteModule().saveNoteInfo(newRemindNote);
                    // If the reminder falls today and daily notifications are enabled for today,
                    // today's note set is rebuilt. The current reminder notification is then shown
                    // again so it reflects the new reminder.
                    if (isUpdatePersonalDailyGreeting && !ConfigMng.isDailyNotiClosed() && ConfigMng.isEnableDailyNotificationToday()) {
                        NoteCore.getInstance().getNoteModule().resetTodayNotes();
                        NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getCurrentRemindNoteInfo();
                        if (null != noteInfo) {
                            NotificationHelper.showRemindNotification(context, noteInfo);
                        }
                    }

                    RemindUpdateEvent event = new RemindUpdateEvent(newRemindNote);
                    event.hasNext = true;
                    // Listeners get the rule passed in; without one, the rule stored as JSON on
                    // the note is parsed.
                    event.mCustomRemind = null == customRemind
                            ? GsonUtil.getInstance().fromJson(newRemindNote.getCustomRemind(), CustomRemind.class)
                            : customRemind;
                    EventBus.getDefault().post(event);
                    callback.onNoteChanged();
                }
            } else {
                // Outside edit mode no alarm is set here. The flag marks that a reminder was
                // chosen, and a toast confirms it.
                initRemind = true;
                ToastUtil.showToast(getAppContext().getResources().getString(R.string.index_txt_operate));
            }
        }
    };

    @Override
    public final void saveNoteContent(NoteInfo noteInfo, final int type, String title, String content, final boolean check) {
        if (null == noteInfo) {
            return;
        }
        // A null title or content is treated as empty, so the equality checks in doSave never see
        // null.
        if (content == null) {
            content = "";
        }
        final String finalTitle = null != title ? title : "";
        final String finalContent = content;
        final NoteInfo finalNoteInfo = noteInfo;
        // Runs doSave on a Bolts background thread and returns immediately. The new content string
        // is passed to the UI-thread continuation below, which only logs or toasts.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doSave();
            }

            private String doSave() throws Exception {
                synchronized (lock) {
                    boolean isEdit = false;
                    String newContent = null;
                    // Types 1 and 3 are image-text notes whose parsed ImageTextNote lives in
                    // contentObject. A missing object is created so the raw input can be compared
                    // with its stored text.
                    if (type == 1 || type == 3) {
                        ImageTextNote imageTextNote = (ImageTextNote) finalNoteInfo.contentObject;
                        if (null == imageTextNote) {
                            imageTextNote = new ImageTextNote();
                            finalNoteInfo.contentObject = imageTextNote;
                        }
                        //文本内容不一样说明编辑过
                        if (!finalContent.equals(imageTextNote.getText())) {
                            isEdit = true;
                            // Raw input is converted and cleaned, then the image list is read from
                            // the cleaned text, and a plain description is derived from the
                            // stripped original. The whole object is reserialised as the note
                            // content.
                            String html = NoteColorUtil.convertContent(finalContent).toString();
                            imageTextNote.setText(NoteColorUtil.cleanText(html).toString());
                            imageTextNote.setImages(NoteColorUtil.getImages(imageTextNote.getText()));
                            String description = NoteColorUtil.stripContent(finalContent);
                            imageTextNote.setDescription(NoteColorUtil.toDescription(description));
                            newContent = GsonUtil.getInstance().toJson(finalNoteInfo.contentObject);
                        }
                    } else if (type == 2) {
                        // Type 2 is a list of voice clips. Start time, end time and play status
                        // are nulled before serialising, so only lasting data is compared with the
                        // stored content. Equal JSON counts as no edit and newContent goes back to
                        // null.
                        List<VoicesNote> list = GsonUtil.getInstance().fromJson(finalContent, new TypeToken<List<VoicesNote>>() {
                        }.getType());
                        for (VoicesNote note : list) {
                            note.setStartTime(null);
                            note.setEndTime(null);
                            note.setPlayStatus(null);
                        }
                        newContent = GsonUtil.getInstance().toJson(list);
                        if (!newContent.equals(finalNoteInfo.getContent())) {
                            isEdit = true;
                        } else {
                            newContent = null;
                        }
                    } else if (type == 4) {
                        // Type 4 task lists compare the raw JSON first. Only on a change is it
                        // parsed into NTaskInfo and reserialised, which normalises the stored
                        // form.
                        if (!finalContent.equals(finalNoteInfo.getContent())) {
                            isEdit = true;
                            List<NTaskInfo> list = GsonUtil.getInstance().fromJson(finalContent, new TypeToken<List<NTaskInfo>>() {
                            }.getType());
                            newContent = GsonUtil.getInstance().toJson(list);
                        }
                    }
                    // Content is replaced only on a real change. Unchanged voice content is
                    // skipped rather than overwritten with null.
                    if (isEdit) {
                        finalNoteInfo.setContent(newContent);
                    }

                    // The title lives in the parsed config, so mNoteConfig has to be set before
                    // this runs. A title change alone also counts as an edit.
                    if (!finalTitle.equals(finalNoteInfo.mNoteConfig.getTitle())) {
                        isEdit = true;
                        finalNoteInfo.mNoteConfig.setTitle(finalTitle);
                    }

                    if (isEdit) {
                        finalNoteInfo.setIsUpload(0);
                        //本地草稿
                        finalNoteInfo.setConfig(GsonUtil.getInstance().toJson(finalNoteInfo.mNoteConfig));
                        // Search text is rebuilt before the save so the stored row and its
                        // searchable copy agree.
                        NoteCore.getInstance().getNoteModule().makeNoteContentForSearch(finalNoteInfo);
                        NoteCore.getInstance().getNoteModule().saveNoteInfo(finalNoteInfo);
                    }

                    // A history snapshot is taken only when check is set and the note has a
                    // positive client id. It is taken even when nothing changed in this call.
                    if (check && finalNoteInfo.getNote_client_id() > 0) {
                        List<NoteInfoHistory> list = NoteCore.getInstance().getNoteModule().getNoteInfoHistory(finalNoteInfo.getNote_client_id());
                        if (null != list) {
                            Long time = 0l;
                            // The cap defaults to 20 and is replaced by the pro or free limit from
                            // the current config when one exists. Once the stored count reaches
                            // the cap, the save time of the entry at index cap minus 2 is passed
                            // to the delete call. Example: with 20 entries and cap 20, entry 18's
                            // time is used.
                            long maxlimit = 20;
                            ConfigInfo configInfo = NoteCore.getInstance().getAdModule().getCurrProConfig();
                            if (null != configInfo) {
                                if (NoteColorUtil.isProUser()) {
                                    maxlimit = TypeUtil.parseLong(configInfo.getPro_note_history_limit());
                                } else {
                                    maxlimit = TypeUtil.parseLong(configInfo.getFree_note_history_limit());
                                }
                            }
                            if (list.size() >= maxlimit) {
                                NoteInfoHistory historyInfo = list.get((int) (maxlimit - 2));
                                time = historyInfo.getSaveHistoryTime();
                                NoteCore.getInstance().getNoteModule().delNoteInfoHistory(finalNoteInfo.getNote_client_id(), time);
                            }
                        }
                        // The snapshot copies every note field, takes the title from the config,
                        // and stamps the current time in milliseconds as its save time.
                        NoteInfoHistory infoHistory = new NoteInfoHistory();
                        infoHistory.setBgColor(finalNoteInfo.getBgColor());
                        infoHistory.setCategoryIds(finalNoteInfo.getCategoryIds());
                        infoHistory.setConfig(finalNoteInfo.getConfig());
                        infoHistory.setContent(finalNoteInfo.getContent());
                        infoHistory.setContentForSearch(finalNoteInfo.getContentForSearch());
                        infoHistory.setCreateTime(finalNoteInfo.getCreateTime());
                        infoHistory.setCustomRemind(finalNoteInfo.getCustomRemind());
                        infoHistory.setDayRemind(finalNoteInfo.getDayRemind());
                        infoHistory.setDescription(finalNoteInfo.getDescription());
                        infoHistory.setFontSize(finalNoteInfo.getFontSize());
                        infoHistory.setHourRemind(finalNoteInfo.getHourRemind());
                        infoHistory.setIsDel(finalNoteInfo.getIsDel());
                        infoHistory.setIsFingerprint(finalNoteInfo.getIsFingerprint());
                        infoHistory.setIsRemind(finalNoteInfo.getIsRemind());
                        infoHistory.setIsSecret(finalNoteInfo.getIsSecret());
                        infoHistory.setIsUpload(finalNoteInfo.getIsUpload());
                        infoHistory.setMemo(finalNoteInfo.getMemo());
                        infoHistory.setMinuteRemind(finalNoteInfo.getMinuteRemind());
                        infoHistory.setMonthRemind(finalNoteInfo.getMonthRemind());
                        infoHistory.setNote_client_id(finalNoteInfo.getNote_client_id());
                        infoHistory.setNoteId(finalNoteInfo.getNoteId());
                        infoHistory.setRemindId(finalNoteInfo.getRemindId());
                        infoHistory.setSort(finalNoteInfo.getSort());
                        infoHistory.setTitle(finalNoteInfo.mNoteConfig.getTitle());
                        infoHistory.setTopTime(finalNoteInfo.getTopTime());
                        infoHistory.setType(finalNoteInfo.getType());
                        infoHistory.setUpdateTime(finalNoteInfo.getUpdateTime());
                        infoHistory.setUserId(finalNoteInfo.getUserId());
                        infoHistory.setYearRemind(finalNoteInfo.getYearRemind());
                        infoHistory.setSaveHistoryTime(System.currentTimeMillis());
                        NoteCore.getInstance().getNoteModule().saveNoteInfoHistory(infoHistory);
                    }
                    // Returns null when no content change was stored.
                    return newContent;
                }
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // Failures are logged. Debug builds also show the error, and successful saves show
                // a short debug toast on the UI thread.
                if (task.isFaulted()) {
                    Logger.log("saveNoteContent failed: " + task.getError());
                    if (!AppConfig.isRelease) {
                        ToastUtil.showToast("debug:" + task.getError());
                    }
                    return null;
                }
                if (!AppConfig.isRelease) {
                    ToastUtil.showToast("debug:已保存草稿");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public final long getLetterId() {
        return letterId;
    }

    @Override
    public final void setLetterId(long letterId) {
        this.letterId = letterId;
    }

    @Override
    public final long getLetterId(NoteInfo noteInfo) {
        return NoteCore.getInstance().getNoteLetterModule().getLetterId(noteInfo);
    }

    @Override
    public final NoteLetterInfo getNoteLetterInfo(long noteClientId) {
        // The local lookup is returned as is; null means no letter is stored for that client id.
        NoteLetterInfo noteLetterInfo = NoteCore.getInstance().getNoteLetterModule().getNoteLetterLocal(noteClientId);
        if (null == noteLetterInfo) {
            return null;
        } else {
            return noteLetterInfo;
        }
    }

    @Override
    public final void setColor(NoteInfo noteInfo, long letterId, int color) {
        NoteCore.getInstance().getNoteLetterModule().setColor(noteInfo, letterId, color);
    }

    /**
     * Static, so code without a presenter instance can also use it.
     */
    public static void updateLetter(NoteLetterInfo noteLetterInfo) {
        NoteCore.getInstance().getNoteLetterModule().updateLetter(noteLetterInfo);
    }

    @Override
    public final NoteInfo getNoteInfoAt(int type) {
        NoteInfo noteInfo = new NoteInfo();
        // The current time in milliseconds becomes the client id. Create and update times are
        // stored in seconds, so 5,000,999 ms gives an id of 5000999 and times of 5000.
        long client_noteId = System.currentTimeMillis();
        noteInfo.setType(type);
        noteInfo.setNote_client_id(client_noteId);
        noteInfo.setUserId(AppUtils.getUserId());
        noteInfo.setCreateTime(System.currentTimeMillis() / 1000);
        noteInfo.setUpdateTime(System.currentTimeMillis() / 1000);
        noteInfo.setIsDel(0);
        noteInfo.setIsUpload(0);

        // Each known type starts with empty serialised content: an empty task list, an empty
        // image-text object or an empty voice list. Any other type gets no content.
        if (type == 4) {
            noteInfo.contentObject = new ArrayList<NTaskInfo>();
            noteInfo.setContent(GsonUtil.getInstance().toJson(noteInfo.contentObject));
        } else if (type == 1 || type == 3) {
            noteInfo.contentObject = new ImageTextNote();
            noteInfo.setContent(GsonUtil.getInstance().toJson(noteInfo.contentObject));
        } else if (type == 2) {
            noteInfo.contentObject = new ArrayList<VoicesNote>();
            noteInfo.setContent(GsonUtil.getInstance().toJson(noteInfo.contentObject));
        }
        noteInfo.mNoteConfig = new NoteConfig();
        // A note made from a calendar day stores that day's time both on the entity and in its
        // config.
        if (null != calendarInfo) {
            noteInfo.mNoteConfig.setCalendarTime(calendarInfo.getTimeInMillis());
            noteInfo.setCalendarTime(calendarInfo.getTimeInMillis());
        }
        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));

        // Saved before the category step so the note row exists. Only notes not made from a
        // calendar day are added to the sort order.
        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
        if (null == calendarInfo) {
            List<Long> ids = new ArrayList<>();
            ids.add(noteInfo.getNote_client_id());
            NoteCore.getInstance().getNoteModule().addSortItem(ids);
        }
        //保存分类关系
        long cid = NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory();
        if (cid != -1) {
            NoteClasslfyInfo cinfo = NoteCore.getInstance().getClasslfyModule().getLocalCatagoryInfo(cid);
            if (null != cinfo) {
                List<NoteInfoOrClass> mlist = new ArrayList<>();
                List<Long> catagoryIds = new ArrayList<>();
                // The category id is recorded only when positive. A non-positive id still saves an
                // empty id list and the link row by client ids.
                if (cinfo.getId() > 0) {
                    catagoryIds.add(cinfo.getId());
                }
                noteInfo.setCategoryIds(GsonUtil.getInstance().toJson(catagoryIds));
                NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                NoteInfoOrClass cBean = new NoteInfoOrClass();
                cBean.setNote_client_id(noteInfo.getNote_client_id());
                cBean.setC_client_id(cinfo.getC_client_id());
                mlist.add(cBean);
                NoteCore.getInstance().getNoteModule().addNoteInfoOrClass(mlist);
            }
        }
        // Creation is always tracked, and notes made from a calendar day send two more tags.
        EventManager.getInstance().onEvent(new TagClick("A00000015"));
        AppController.logEvent("Createnote_success");
        if (null != calendarInfo) {
            EventManager.getInstance().onEvent(new TagClick("A00000153"));
            EventManager.getInstance().onEvent(new TagClick("A00000168"));
        }
        return noteInfo;
    }

    @Override
    public final void setRemindCalendar(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    @Override
    public final void showNoteShare(NoteInfo noteInfo) {
        if (null == noteInfo) {
            return;
        }
        this.noteInfo = noteInfo;
        // Pin state is read before any change, because archiving clears the pin time below.
        int isArchive = this.noteInfo.getIsArchive();
        boolean isTop = (this.noteInfo.getTopTime() != 0);
        // Toggle the archive bit and always set bit 1
        this.noteInfo.setIsArchive(((isArchive & 1) == 1 ? 0 : 1) | 2);
        // Only when moving into the archive is the pin cleared, in both the entity and its config,
        // so the JSON stays in step.
        if ((isArchive & 1) == 0) {
            EventManager.getInstance().onEvent(new TagClick("A00000125"));
            if (null == this.noteInfo.mNoteConfig) {
                NoteConfig config = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                }.getType());
                if (null == config) {
                    config = new NoteConfig();
                }
                this.noteInfo.mNoteConfig = config;
            }
            this.noteInfo.setTopTime(0l);
            this.noteInfo.mNoteConfig.setTopTime(0l);
            this.noteInfo.setConfig(GsonUtil.getInstance().toJson(this.noteInfo.mNoteConfig));
        }
        this.noteInfo.setIsUpload(0);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(this.noteInfo);
        // Receives the pin state from before the toggle, not after.
        callback.setEncrypted(isTop);
    }

    @Override
    public final ConfigInfo getConfigInfo() {
        return NoteCore.getInstance().getAdModule().getCurrProConfig();
    }
}
