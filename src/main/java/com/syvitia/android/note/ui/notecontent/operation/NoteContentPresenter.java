/*
 * Presenter behind the note list that applies user actions to a selection of NoteInfo entities:
 * deleting or trashing, saving and uploading an edited note, recoloring, recategorizing, hiding
 * behind a memo, moving to a calendar day, archiving and reminder setup. Most actions change the
 * entities in memory, save them through NoteCore's note module and then report to the view through
 * NoteListCallbackListener. Where a server copy exists, the change is also sent with an
 * HttpApiCallBack tied to the request lifecycle. Bulk storage work runs in a Bolts background
 * task, and UI updates are chained on Task.UI_THREAD_EXECUTOR. Most paths set isUpload to 0 on a
 * local change and back to 1 once the server accepts it.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.notification.NotificationHelper;
import com.syvitia.android.note.ui.calendar.listener.CalendarDataListener;
import com.syvitia.android.note.ui.calendar.model.CalendarCancelRemindEvent;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.ShareNoteEvent;
import com.syvitia.android.note.ui.notecontent.contract.NoteListCallback;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.RemindUtils;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.libs.event.EventManager;
import com.syvitia.util.Logger;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.note.model.FileInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.SubmitCallback;
import com.syvitia.note.core.module.note.model.SubmitModel;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class NoteContentPresenter extends BasePresenter implements NoteListCallback {
    private final String TAG = "NotePresenter";
    /**
     * Reminder helper built in the constructor. Its setRemindForNotes override adds saving, a
     * daily-notification refresh and a list refresh after the base scheduling.
     */
    public final RemindUtils remindHelper;
    public Activity activity;
    /**
     * Public so the continuation and callback classes in this package can reach the view through
     * the presenter.
     */
    public NoteListCallback.NoteListCallbackListener view;

    /**
     * The helper created below is an anonymous inner class, so its callback uses this presenter's
     * current view field rather than a copy taken here.
     */
    public NoteContentPresenter(NoteListCallback.NoteListCallbackListener noteListCallbackListener, Activity activity) {
        this.view = noteListCallbackListener;
        this.activity = activity;
        // The base RemindUtils.setRemindForNotes runs first. Only after it returns are the notes
        // compared with today, saved and handed to the view.
        this.remindHelper = new RemindUtils() {
            @Override
            public final void setRemindForNotes(Context requestContext, List<NoteInfo> list, AlarmManager alarmManager, int i, CustomRemind customRemind) {
                super.setRemindForNotes(requestContext, list, alarmManager, i, customRemind);
                // Today's date is read once, so every note in the list is compared with the same
                // day.
                final Calendar instance = Calendar.getInstance();
                boolean remindsToday = false;
                // The loop stops at the first note whose reminder year, month and day all match
                // today. One match is enough to trigger the refresh below.
                for (NoteInfo noteInfo : list) {
                    // MONTH is 0-based, so the stored month must be 0-based too. The remind fields are
                    // unboxed, so a null value throws here.
                    if (noteInfo.getYearRemind().intValue() == instance.get(Calendar.YEAR) && noteInfo.getMonthRemind().intValue() == instance.get(Calendar.MONTH) && noteInfo.getDayRemind().intValue() == instance.get(Calendar.DAY_OF_MONTH)) {
                        remindsToday = true;
                        break;
                    }
                }
                // The notes are saved whether or not any reminder falls today.
                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                // A reminder falling on today refreshes the daily notification
                if (remindsToday && !ConfigMng.isDailyNotiClosed() && ConfigMng.isEnableDailyNotificationToday()) {
                    // resetTodayNotes runs before getCurrentRemindNoteInfo, so the note to show is
                    // read after today's set is reset. When that read returns null, no
                    // notification is shown.
                    NoteCore.getInstance().getNoteModule().resetTodayNotes();
                    NoteInfo currentRemindNoteInfo = NoteCore.getInstance().getNoteModule().getCurrentRemindNoteInfo();
                    if (currentRemindNoteInfo != null) {
                        NotificationHelper.showRemindNotification(requestContext, currentRemindNoteInfo);
                    }
                }
                // The view's onNotesDeleted also receives the list after color, secret and
                // category changes, so it serves here as the list refresh.
                NoteContentPresenter.this.view.onNotesDeleted(list);
            }
        };
    }

    /**
     * Deletes a selection that must be non-empty, because list.get(0) throws on an empty list. The
     * first note goes to onNoteClicked before any work starts. The background step cancels each
     * note's notification and alarm and posts the affected client ids to the calendar. The
     * UI-thread step refreshes both widgets and, when deleteIds is not empty, checks attached
     * files and asks the server to delete. moveNotesToTrash takes the same steps but calls
     * onNotesRestored first.
     */
    public final void deleteNotes(final List<NoteInfo> list) {
        this.view.onNoteClicked(list.get(0));
        // Both lists are handed to prepareDeleteNoteInfos as output lists. deleteIds later decides
        // whether the server is contacted. noteCIds goes to the calendar event and to
        // deleteSortItem.
        final List deleteIds = new ArrayList();
        final List noteCIds = new ArrayList();
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                // This runs before the cancellation loop, so both output lists are complete before
                // any note is processed.
                NoteCore.getInstance().getNoteModule().prepareDeleteNoteInfos(list, deleteIds, noteCIds);
                for (NoteInfo noteInfo : list) {
                    NotificationHelper.cancelNotification(NoteContentPresenter.this.getAppContext(), noteInfo);
                    RemindUtils.cancelRemind(NoteContentPresenter.this.getAppContext(), noteInfo.getRemindId());
                }
                // Posted from the background thread, once every note's alarm has been cancelled.
                EventBus.getDefault().post(new CalendarCancelRemindEvent(noteCIds));
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                NoteWidgetManager.getInstance();
                NoteWidgetManager.notifyListWidgetUpdate();
                NoteWidgetManager.getInstance();
                NoteWidgetManager.notifyNoteWidgetUpdate();
                // When deleteIds is empty, nothing is sent to the server and no files are checked.
                if (deleteIds.size() > 0) {
                    for (NoteInfo noteInfo : list) {
                        // Passes false here, while saveEditedNote passes true before its upload.
                        NoteCore.getInstance().getNoteSubmitModule().checkDeleteFiles(noteInfo, false);
                    }
                    NoteCore.getInstance().getNoteModule().delNoteInfo(deleteIds, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                        @Override
                        public final void onResult(int errCode, String errMsg, Object result) {
                            if (errCode == 0) {
                                for (NoteInfo noteInfo : list) {
                                    // Every note in the selection is marked uploaded, not only
                                    // those whose ids were in deleteIds.
                                    noteInfo.setIsUpload(1);
                                }
                                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                                // The view's onSelectAllDone is called only when the list shows
                                // every category (-1) and key_default_sort_type is false. In any
                                // other view, the client ids are removed from the sort items
                                // instead.
                                if (NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory() == -1 && !ConfigMng.getInstance().loadBooleanKey("key_default_sort_type", false)) {
                                    NoteContentPresenter.this.view.onSelectAllDone();
                                    return;
                                } else {
                                    NoteCore.getInstance().getNoteModule().deleteSortItem(noteCIds);
                                    return;
                                }
                            }
                            // Any non-zero code shows its error. The local entities then keep the
                            // isUpload value they had before.
                            ErrorCodeUtil.showError(errCode);
                        }
                    });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Saves an edited or new note locally at once and updates the list for the current category.
     * It then uploads in a chain: user info, attached files, the note content and, for a pending
     * archive change, the archive state. Each step starts from the previous step's callback, so a
     * failure stops the chain at that point. A note with noteId above 0 is edited on the server;
     * any other note is created. An exception in the synchronous part is printed and dropped.
     */
    public final void saveEditedNote(NoteContentEvent noteContentEvent) {
        try {
            Logger.d("NotePresenter", "editNoteStart");
            final NoteInfo noteInfo = noteContentEvent.editNoteInfo;
            // Read before any field of the note changes. When it is true, files are still
            // uploaded, but no note request is sent.
            final boolean skipSubmit = NoteColorUtil.shouldSkipSubmit(noteInfo);
            // Stored in seconds, so a clock of 12,345 ms becomes 12.
            noteInfo.setUpdateTime(System.currentTimeMillis() / 1000);
            noteInfo.setIsDel(0);
            // The note stays pending until a server callback sets isUpload back to 1.
            noteInfo.setIsUpload(0);
            // Runs before the save, so the stored row includes whatever the preparation sets.
            NoteCore.getInstance().getNoteModule().prepareUpdateData(noteInfo);
            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
            long currSelectCatagory = NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory();
            boolean shownInList;
            // -1 means the list shows all categories, so the note always stays visible.
            if (currSelectCatagory != -1) {
                // Reset before reading, so the category check uses a freshly built list rather
                // than the copy cached on the entity.
                noteInfo.resetNoteClasslfyInfoList();
                List<NoteClasslfyInfo> noteClasslfyInfoList = noteInfo.getNoteClasslfyInfoList();
                shownInList = false;
                for (NoteClasslfyInfo classlfyInfo : noteClasslfyInfoList) {
                    // The first category whose client id equals the shown one keeps the note in
                    // the list.
                    if (classlfyInfo.getC_client_id() == currSelectCatagory) {
                        this.view.onNoteCheckChanged(noteInfo, true);
                        shownInList = true;
                        break;
                    }
                }
                // A note outside the shown category goes to onNotesRestored. updateNoteCategories
                // uses the same callback when notes leave the current category.
                if (!shownInList) {
                    List notes = new ArrayList();
                    notes.add(noteInfo);
                    this.view.onNotesRestored(notes);
                }
            } else {
                shownInList = true;
                this.view.onNoteCheckChanged(noteInfo, true);
            }
            // A positive noteId means the server already has the note, so the event is counted as
            // an update rather than a creation.
            if (noteInfo.getNoteId() > 0) {
                EventManager.getInstance().onEvent(new TagClick("A00000042"));
                AppController.logEvent("Updated_today");
            } else {
                EventManager.getInstance().onEvent(new TagClick("A00000039"));
                AppController.logEvent("Createnote_succesnew");
            }
            NoteWidgetManager.getInstance();
            NoteWidgetManager.notifyListWidgetUpdate();
            // shownInList is assigned more than once above, so it is not effectively final. This
            // copy lets the anonymous callbacks capture it.
            final boolean shownInCurrentList = shownInList;
            HttpApiCallBack userInfoCallback = new HttpApiCallBack(getRequestLifecycle()) {
                @Override
                public final void onResult(int errCode, String errMsg, Object result) {
                    UserInfoRs userInfoRs = (UserInfoRs) result;
                    // The chain continues on a failed call, on a null result, or when the result
                    // has a user. Only a successful result whose user is null stops it, with error
                    // -1.
                    if (errCode != 0 || userInfoRs == null || userInfoRs.getUser() != null) {
                        // Passes true before uploading, while the delete paths pass false.
                        NoteCore.getInstance().getNoteSubmitModule().checkDeleteFiles(noteInfo, true);
                        NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(noteInfo, new SubmitCallback() {
                            @Override
                            public final void onSyncFail(int failCode) {
                                // A TYPE2 ShareNoteEvent is how each failed step in this chain is
                                // announced.
                                ShareNoteEvent failEvent = new ShareNoteEvent();
                                failEvent.type = ShareNoteEvent.TYPE2;
                                EventBus.getDefault().post(failEvent);
                                Logger.e("NotePresenter", "submit image fail:" + failCode + " noteid:" + (noteInfo != null ? noteInfo.getNote_client_id().longValue() : 0L));
                                // Code 999 additionally calls the view's onDeleteSelected, when a
                                // view is set.
                                if (failCode == 999 && NoteContentPresenter.this.view != null) {
                                    NoteContentPresenter.this.view.onDeleteSelected();
                                }
                            }

                            @Override
                            public final void onSyncSuccess(Object result) {
                                // A result that parses below 0 ends the chain without any event.
                                if (TypeUtil.parseInt(result) >= 0) {
                                    ArrayList<FileInfo> files = new ArrayList<>();
                                    // files is passed in empty and serialized right after this
                                    // call, so whatever the call adds to it is what the server
                                    // receives.
                                    Object submitContent = NoteCore.getInstance().getNoteModule().getSubmitContent(noteInfo.getType().intValue(), noteInfo.getNote_client_id().longValue(), files);
                                    String filesJson = GsonUtil.getInstance().toJson(files);
                                    Logger.d("NotePresenter", "prepare edit note..");
                                    // A null content or skipSubmit ends the chain here without an
                                    // event. The note then stays with isUpload 0.
                                    if (submitContent != null && !skipSubmit) {
                                        try {
                                            // An existing server id selects the edit request.
                                            // Otherwise the note is created below.
                                            if (noteInfo.getNoteId() > 0L) {
                                                String config = noteInfo.getConfig();
                                                NoteCore.getInstance().getNoteModule().noteEditSubmit(noteInfo.getNoteId(), noteInfo.getType(), noteInfo.getNote_client_id(), filesJson, submitContent, config, null, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                                                    @Override
                                                    public final void onResult(int editCode, String editMsg, Object editObj) {
                                                        NoteInfoRs noteInfoRs = (NoteInfoRs) editObj;
                                                        Logger.d("NotePresenter", "edit note success");
                                                        if (editCode == 0) {
                                                            NoteInfos note = noteInfoRs.getNote();
                                                            noteInfo.setNoteId(note.getId());
                                                            noteInfo.setUpdateTime(note.getUpdate_time());
                                                            noteInfo.setIsUpload(1);
                                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                            // The server's update time is kept as the latest
                                                            // known one. commitSync writes it at once rather
                                                            // than later.
                                                            ConfigMng.getInstance().saveLongKey("app_note_update_time", note.getUpdate_time());
                                                            ConfigMng.getInstance().commitSync();
                                                            // Uses the visibility decided before the upload
                                                            // started. A note that left the shown category gets
                                                            // neither the TYPE1 event nor the refresh.
                                                            if (shownInCurrentList) {
                                                                ShareNoteEvent shareEvent = new ShareNoteEvent();
                                                                shareEvent.type = ShareNoteEvent.TYPE1;
                                                                shareEvent.noteId = noteInfo.getNoteId();
                                                                EventBus.getDefault().post(shareEvent);
                                                                NoteContentPresenter.this.view.onNoteCheckChanged(noteInfo, true);
                                                            }
                                                            // Values 2 and 3 carry a pending archive change.
                                                            // Masking with 1 gives the state to send: 3 sends 1
                                                            // (archived), and 2 sends 0 (not archived). On
                                                            // success, the pending bit is cleared, which leaves
                                                            // 1 or 0.
                                                            if (noteInfo.getIsArchive().intValue() > 1) {
                                                                List<Long> archiveIds = new ArrayList<>();
                                                                archiveIds.add(noteInfo.getNoteId());
                                                                NoteCore.getInstance().getNoteArchiveModule().setArchiveNote(archiveIds, 1 & noteInfo.getIsArchive().intValue(), new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                                                                    @Override
                                                                    public final void onResult(int archiveCode, String archiveMsg, Object archiveObj) {
                                                                        if (archiveCode == 0) {
                                                                            // The server accepted the archive state, so the pending flag is cleared
                                                                            noteInfo.setIsArchive(noteInfo.getIsArchive().intValue() & ~2);
                                                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                                            NoteContentPresenter.this.view.onNoteCheckChanged(noteInfo, true);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                            return;
                                                        }
                                                        // Any non-zero edit code posts the failure event.
                                                        // The note keeps isUpload 0.
                                                        ShareNoteEvent failEvent = new ShareNoteEvent();
                                                        failEvent.type = ShareNoteEvent.TYPE2;
                                                        EventBus.getDefault().post(failEvent);
                                                    }
                                                });
                                                return;
                                            }
                                            // categoryIds holds a JSON list of server category ids
                                            // and is parsed back to a List of Long. When the field
                                            // is null, null is sent; updateNoteCategories sets it
                                            // to null when a chosen category has no server id.
                                            List categoryIds = noteInfo.getCategoryIds() != null
                                                    ? (List) GsonUtil.getInstance().fromJson(noteInfo.getCategoryIds(), new TypeToken<List<Long>>() {
                                                    }.getType()) : null;
                                            String config = noteInfo.getConfig();
                                            // Unlike the edit request, creation sends the category
                                            // ids. A positive calendarTime selects 3 for the
                                            // second-to-last argument, and any other value selects
                                            // -1.
                                            NoteCore.getInstance().getNoteModule().noteSubmit(noteInfo.getType().intValue(), noteInfo.getNote_client_id().longValue(), filesJson, submitContent, config, categoryIds, 0, noteInfo.getCalendarTime().longValue() > 0L ? 3 : -1, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                                                @Override
                                                public final void onResult(int submitCode, String submitMsg, Object submitObj) {
                                                    NoteInfoRs noteInfoRs = (NoteInfoRs) submitObj;
                                                    Logger.d("NotePresenter", "submit note success");
                                                    if (submitCode == 0) {
                                                        NoteInfos note = noteInfoRs.getNote();
                                                        noteInfo.setNoteId(note.getId());
                                                        noteInfo.setUpdateTime(note.getUpdate_time());
                                                        noteInfo.setIsUpload(1);
                                                        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                        ConfigMng.getInstance().saveLongKey("app_note_update_time", note.getUpdate_time());
                                                        ConfigMng.getInstance().commitSync();
                                                        ShareNoteEvent shareEvent = new ShareNoteEvent();
                                                        shareEvent.type = ShareNoteEvent.TYPE1;
                                                        shareEvent.noteId = noteInfo.getNoteId();
                                                        EventBus.getDefault().post(shareEvent);
                                                        NoteContentPresenter.this.view.onNoteCheckChanged(noteInfo, true);
                                                        // Only 3, an archived note that is still pending,
                                                        // sends an archive request, with target state 1. Any
                                                        // other value is replaced by 0 on the entity only,
                                                        // because the save above ran before this change.
                                                        if (noteInfo.getIsArchive().intValue() == 3) {
                                                            List<Long> archiveIds = new ArrayList<>();
                                                            archiveIds.add(noteInfo.getNoteId());
                                                            NoteCore.getInstance().getNoteArchiveModule().setArchiveNote(archiveIds, 1, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                                                                @Override
                                                                public final void onResult(int archiveCode, String archiveMsg, Object archiveObj) {
                                                                    if (archiveCode == 0) {
                                                                        // Set to 1, which clears the pending bit from 3.
                                                                        noteInfo.setIsArchive(1);
                                                                        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                                        NoteContentPresenter.this.view.onNoteCheckChanged(noteInfo, true);
                                                                    }
                                                                }
                                                            });
                                                            return;
                                                        }
                                                        noteInfo.setIsArchive(0);
                                                        return;
                                                    }
                                                    ShareNoteEvent failEvent = new ShareNoteEvent();
                                                    failEvent.type = ShareNoteEvent.TYPE2;
                                                    EventBus.getDefault().post(failEvent);
                                                    // Either of these two codes also shows the
                                                    // remind_title_max string after the failure event.
                                                    if (submitCode == -2002 || submitCode == -2003) {
                                                        ToastUtil.showTextRes(R.string.remind_title_max);
                                                    }
                                                }
                                            });
                                            return;
                                        } catch (Exception e) {
                                            ShareNoteEvent failEvent = new ShareNoteEvent();
                                            failEvent.type = ShareNoteEvent.TYPE2;
                                            EventBus.getDefault().post(failEvent);
                                            return;
                                        }
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // Shown only for a successful user-info call whose user is null.
                    ErrorCodeUtil.showError(-1);
                }
            };
            // Everything above ran synchronously. The upload chain starts from this request's
            // callback.
            NoteCore.getInstance().getUserModule().getUserInfoWeb(userInfoCallback);
        } catch (Exception e) {
            // The exception is only printed. Steps already done, such as the local save, are not
            // undone.
            e.printStackTrace();
        }
    }

    /**
     * Sets background color position colorPos on every note in the background and clears any
     * letter id with -1. On the UI thread it then refreshes the view, cancels and restarts
     * selection mode, and calls calendarDataListener when one is given. applyNotesBgColor takes
     * the same steps without a listener.
     */
    public final void setNotesBgColor(final List<NoteInfo> list, final int colorPos, final CalendarDataListener calendarDataListener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                for (NoteInfo noteInfo : list) {
                    noteInfo.setBgColor(colorPos);
                    noteInfo.setIsUpload(0);
                    // The config JSON is rewritten only when a parsed NoteConfig is already
                    // attached. Otherwise the stored JSON keeps its old color, while applyConfig
                    // still runs below.
                    if (noteInfo.mNoteConfig != null) {
                        noteInfo.mNoteConfig.setLetterId(-1L);
                        noteInfo.mNoteConfig.setColorPos(colorPos);
                        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    }
                    NoteColorUtil.applyConfig(noteInfo);
                }
                // All notes are saved in one batch once each of them has been changed.
                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                // Runs on the UI thread after the save, even if the background task threw.
                NoteContentPresenter.this.view.onNotesDeleted(list);
                NoteContentPresenter.this.view.onCancelSelect();
                NoteContentPresenter.this.view.onStartSelect();
                if (calendarDataListener != null) {
                    calendarDataListener.onSuccess();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * The mirror of setNotesBgColor. A letter id replaces the color, so bgColor and colorPos
     * become -1, and the view and listener get the same calls afterwards.
     */
    public final void setNotesLetterColor(final List<NoteInfo> list, final long letterId, final CalendarDataListener calendarDataListener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                for (NoteInfo noteInfo : list) {
                    noteInfo.setBgColor(-1);
                    if (noteInfo.mNoteConfig != null) {
                        noteInfo.mNoteConfig.setLetterId(letterId);
                        noteInfo.mNoteConfig.setColorPos(-1);
                        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    }
                    NoteColorUtil.applyConfig(noteInfo);
                    // Here isUpload is set after applyConfig, while the color methods set it
                    // before.
                    noteInfo.setIsUpload(0);
                }
                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                NoteContentPresenter.this.view.onNotesDeleted(list);
                NoteContentPresenter.this.view.onCancelSelect();
                NoteContentPresenter.this.view.onStartSelect();
                if (calendarDataListener != null) {
                    calendarDataListener.onSuccess();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Puts every note in the list into exactly the categories in classlfyInfos. It removes
     * relations to categories not chosen and adds relations that are missing, then saves and
     * updates the view. When every chosen category has a server id, the new set of server ids is
     * also sent for notes that already have a server id. categoryId is the category the list
     * currently shows, and -1 means all.
     */
    public final void updateNoteCategories(long categoryId, final List<NoteInfo> list, final List<NoteClasslfyInfo> classlfyInfos) {
        boolean leavesCategory;
        try {
            final List noteIds = new ArrayList();
            List categoryIds = new ArrayList();
            Set selectedClientIds = new HashSet();
            Set addedClientIds = new HashSet();
            boolean noMatch = true;
            // leavesCategory starts true only when a single category is shown. The loop below
            // keeps it true only if no chosen category is that one.
            if (categoryId != -1) {
                leavesCategory = true;
            } else {
                leavesCategory = false;
            }
            boolean hasLocalCategory = false;
            // Example: while viewing category 5, choosing {7, 9} keeps leavesCategory true, so the
            // notes leave the view. Choosing {5, 7} turns it false at the match, and it stays
            // false. With -1 it turns false on the first pass. With an empty selection it keeps
            // its start value.
            for (NoteClasslfyInfo noteClasslfyInfo : classlfyInfos) {
                // Only server ids (above 0) can be sent. A single category without one sets
                // hasLocalCategory, which stops both the categoryIds field and the server call.
                if (noteClasslfyInfo.getId() > 0) {
                    categoryIds.add(noteClasslfyInfo.getId());
                } else {
                    hasLocalCategory = true;
                }
                selectedClientIds.add(noteClasslfyInfo.getC_client_id());
                addedClientIds.add(noteClasslfyInfo.getC_client_id());
                if (!leavesCategory || categoryId == noteClasslfyInfo.getC_client_id().longValue()) {
                    noMatch = false;
                }
                leavesCategory = noMatch;
            }
            List removedRelations = new ArrayList();
            List addedRelations = new ArrayList();
            List keptClientIds = new ArrayList();
            for (NoteInfo noteInfo : list) {
                // The chosen client ids are copied for each note, so ids removed for one note are
                // still added for the next.
                addedClientIds = new HashSet(selectedClientIds);
                if (noteInfo.getNoteId() > 0) {
                    noteIds.add(noteInfo.getNoteId());
                }
                noteInfo.resetNoteClasslfyInfoList();
                List<NoteClasslfyInfo> noteClasslfyInfoList = noteInfo.getNoteClasslfyInfoList();
                if (noteClasslfyInfoList != null && noteClasslfyInfoList.size() > 0) {
                    Iterator<NoteClasslfyInfo> it = noteClasslfyInfoList.iterator();
                    while (it.hasNext()) {
                        NoteClasslfyInfo existingInfo = it.next();
                        // Relations the note already has to a chosen category are removed both
                        // from the set to add and from the note's list. This leaves only relations
                        // to categories that were not chosen.
                        if (selectedClientIds.contains(existingInfo.getC_client_id())) {
                            addedClientIds.remove(existingInfo.getC_client_id());
                            it.remove();
                        }
                    }
                    for (NoteClasslfyInfo remainingInfo : noteClasslfyInfoList) {
                        // These client ids are relations the note has but the selection lacks, and
                        // they feed the lookup below. Example: a note in {5, 8} with {5, 7} chosen
                        // gets a new relation to 7, and 8 goes here.
                        keptClientIds.add(remainingInfo.getC_client_id());
                    }
                }
                if (addedClientIds.size() > 0) {
                    Iterator addedIterator = addedClientIds.iterator();
                    while (addedIterator.hasNext()) {
                        Long clientId = (Long) addedIterator.next();
                        NoteInfoOrClass noteInfoOrClass = new NoteInfoOrClass();
                        noteInfoOrClass.setNote_client_id(noteInfo.getNote_client_id());
                        noteInfoOrClass.setC_client_id(clientId);
                        addedRelations.add(noteInfoOrClass);
                    }
                }
                // Whatever the lookup returns for this note and the kept ids is queued for
                // deletion.
                removedRelations.addAll(NoteCore.getInstance().getNoteModule().getNoteInfoOrClassByNoteClientId(noteInfo.getNote_client_id().longValue(), keptClientIds));
                if (!hasLocalCategory) {
                    // A fresh copy of the server ids is serialized for each note.
                    noteInfo.setCategoryIds(GsonUtil.getInstance().toJson(new ArrayList(categoryIds)));
                } else {
                    noteInfo.setCategoryIds(null);
                }
                noteInfo.setIsUpload(0);
            }
            // Stale relations are deleted before the new ones are added, both in one batch for the
            // whole selection.
            NoteCore.getInstance().getNoteModule().delNoteInfoOrClass(removedRelations);
            NoteCore.getInstance().getNoteModule().addNoteInfoOrClass(addedRelations);
            // Snapshot of the selection for the server callback. The callback saves these entities
            // again once the server accepts the change.
            final List savedNotes = new ArrayList();
            savedNotes.addAll(list);
            NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
            // Notes that leave the shown category go to onNotesRestored. Otherwise their display
            // is refreshed and the list is updated in place.
            if (leavesCategory) {
                this.view.onNotesRestored(list);
            } else {
                NoteColorUtil.refreshNotes(list);
                this.view.onNotesDeleted(list);
            }
            // The request is sent only when every chosen category has a server id and at least one
            // note has a server id. Otherwise the change stays local.
            if (!hasLocalCategory && noteIds.size() > 0) {
                final boolean leftCategory = leavesCategory;
                NoteCore.getInstance().getNoteModule().setClasslfy(noteIds, categoryIds, new HttpApiCallBack(getRequestLifecycle()) {
                    @Override
                    public final void onResult(int errCode, String errMsg, Object result) {
                        if (errCode == 0) {
                            NoteCore.getInstance().getNoteModule().saveNoteInfos(savedNotes);
                            // After server success, the view is refreshed again only when the
                            // notes are still in the shown category.
                            if (!leftCategory) {
                                NoteContentPresenter.this.view.onNotesDeleted(savedNotes);
                                return;
                            }
                            return;
                        }
                        ErrorCodeUtil.showError(errCode);
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Hides notes behind memo and returns how many were changed. A note shown on a desktop widget
     * is skipped. Example: three notes with one on a widget returns 2. The whole list is then
     * saved and passed to the view, skipped notes included. An exception ends the loop early, and
     * the count reached so far is returned.
     */
    public final int setNotesSecret(List<NoteInfo> list, String memo) {
        int i = 0;
        try {
            for (NoteInfo noteInfo : list) {
                if (!NoteWidgetManager.getInstance().hasWidgetForNote(noteInfo.getNote_client_id())) {
                    noteInfo.setIsSecret(1);
                    noteInfo.setMemo(memo);
                    i++;
                } else {
                    // The widget tip is shown only when the selection is a single note. For larger
                    // selections, skipped notes are only logged.
                    if (list.size() == 1) {
                        ToastUtil.showText(getAppContext().getString(R.string.index_txt_tips9));
                    }
                    Logger.log("这个便签已经显示在桌面了");
                }
            }
            NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
            this.view.onNotesDeleted(list);
        } catch (Exception unused) {
        }
        return i;
    }

    /**
     * Same background and UI-thread steps as deleteNotes. The only difference is that the whole
     * list goes to the view's onNotesRestored first, instead of passing the first note to
     * onNoteClicked.
     */
    public final void moveNotesToTrash(final List<NoteInfo> list) {
        this.view.onNotesRestored(list);
        // Output lists filled by prepareDeleteNoteInfos. The UI-thread step reads deleteIds to
        // decide on the server call, and noteCIds goes to the calendar event and to
        // deleteSortItem.
        final List deleteIds = new ArrayList();
        final List noteCIds = new ArrayList();
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                NoteCore.getInstance().getNoteModule().prepareDeleteNoteInfos(list, deleteIds, noteCIds);
                for (NoteInfo noteInfo : list) {
                    NotificationHelper.cancelNotification(NoteContentPresenter.this.getAppContext(), noteInfo);
                    RemindUtils.cancelRemind(NoteContentPresenter.this.getAppContext(), noteInfo.getRemindId());
                }
                EventBus.getDefault().post(new CalendarCancelRemindEvent(noteCIds));
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                NoteWidgetManager.getInstance();
                NoteWidgetManager.notifyListWidgetUpdate();
                NoteWidgetManager.getInstance();
                NoteWidgetManager.notifyNoteWidgetUpdate();
                // With an empty deleteIds, the server is not called and no files are checked.
                if (deleteIds.size() > 0) {
                    for (NoteInfo noteInfo : list) {
                        NoteCore.getInstance().getNoteSubmitModule().checkDeleteFiles(noteInfo, false);
                    }
                    NoteCore.getInstance().getNoteModule().delNoteInfo(deleteIds, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                        @Override
                        public final void onResult(int errCode, String errMsg, Object result) {
                            if (errCode == 0) {
                                for (NoteInfo noteInfo : list) {
                                    noteInfo.setIsUpload(1);
                                }
                                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                                // Same sort handling as deleteNotes: onSelectAllDone applies only
                                // to the all-categories view with key_default_sort_type false.
                                if (NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory() == -1 && !ConfigMng.getInstance().loadBooleanKey("key_default_sort_type", false)) {
                                    NoteContentPresenter.this.view.onSelectAllDone();
                                    return;
                                } else {
                                    NoteCore.getInstance().getNoteModule().deleteSortItem(noteCIds);
                                    return;
                                }
                            }
                            ErrorCodeUtil.showError(errCode);
                        }
                    });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Moves each note's calendar time to the day in calendar while keeping its time of day. Any
     * active reminder is dropped. The whole loop and the server request run on a background thread
     * with no UI-thread step. The notes are saved locally only after the server accepts the new
     * configs.
     */
    public final void moveNotesToDate(final List<NoteInfo> list, final Calendar calendar) {
        Task.callInBackground(new Callable() {
            @Override
            public final Object call() throws Exception {
                List submitModels = new ArrayList();
                for (NoteInfo noteInfo : list) {
                    // Only notes with isRemind 1 have their notification and alarm cancelled. Each
                    // remind field is then zeroed, and the custom remind is cleared.
                    if (noteInfo.getIsRemind().intValue() == 1) {
                        NotificationHelper.cancelNotification(NoteContentPresenter.this.getAppContext(), noteInfo);
                        RemindUtils.cancelRemind(NoteContentPresenter.this.getAppContext(), noteInfo.getRemindId());
                        noteInfo.setIsRemind(0);
                        noteInfo.setYearRemind(0);
                        noteInfo.setMinuteRemind(0);
                        noteInfo.setDayRemind(0);
                        noteInfo.setHourRemind(0);
                        noteInfo.setMonthRemind(0);
                        noteInfo.setCustomRemind(null);
                    }
                    // The config is parsed from its stored JSON rather than taken from
                    // mNoteConfig, so the moved time starts from the saved value.
                    NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                    }.getType());
                    long calendarTime = noteConfig.getCalendarTime();
                    // Keep the time of day, move only the date
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(calendarTime);
                    // Only year, month and day are copied, so a note at 14:30 stays at 14:30 on
                    // the new day.
                    instance.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    instance.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    instance.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                    noteConfig.setCalendarTime(instance.getTimeInMillis());
                    // Both the config and the entity column get the new time, so either can be
                    // read afterwards.
                    noteInfo.setCalendarTime(instance.getTimeInMillis());
                    String json = GsonUtil.getInstance().toJson(noteConfig);
                    noteInfo.setConfig(json);
                    NoteColorUtil.applyConfig(noteInfo);
                    SubmitModel submitModel = new SubmitModel();
                    submitModel.note_id = noteInfo.getNoteId();
                    // The server gets the same JSON as the local copy, as AES-encrypted UTF-8
                    // bytes, keyed by the server note id.
                    submitModel.config = AESUtil.getInstance().encrypt(json.getBytes("UTF8"));
                    submitModels.add(submitModel);
                }
                NoteCore.getInstance().getNoteModule().updateConfig(submitModels, new HttpApiCallBack(NoteContentPresenter.this.getRequestLifecycle()) {
                    @Override
                    public final void onResult(int errCode, String errMsg, Object result) {
                        if (errCode == 0) {
                            // On success the changed entities are saved, and the calendar is told
                            // to recalculate.
                            NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                            EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, null, null));
                            return;
                        }
                        // On failure only a toast is shown. The entities keep the new values in
                        // memory but are not saved here.
                        ToastUtil.showText(ErrorCodeUtil.getMessage(errCode));
                    }
                });
                return null;
            }
        });
    }

    /**
     * Archives (archive true) or restores the notes, saves them and tells the view through two
     * callbacks. Archiving sets isArchive to 3 and clears any pinned time. The view's second
     * callback gets unpinned, which is true when at least one note was pinned. Restoring sets 2.
     * Either value carries the pending bit, which saveEditedNote sends and clears.
     */
    public final void archiveNotes(boolean archive, List<NoteInfo> list) {
        List archiveIds = new ArrayList();
        boolean unpinned = false;
        if (archive) {
            boolean anyUnpinned = false;
            for (NoteInfo noteInfo : list) {
                // Bit 1 of isArchive is the archived state, so only notes not yet archived with a
                // server id are collected.
                if ((noteInfo.getIsArchive().intValue() & 1) == 0 && noteInfo.getNoteId() > 0) {
                    archiveIds.add(noteInfo.getNoteId());
                }
                noteInfo.setIsArchive(3);
                // Archived notes lose their pinned state
                if (noteInfo.getTopTime().longValue() != 0) {
                    // A missing mNoteConfig is parsed from the stored JSON. When that JSON gives
                    // null, an empty NoteConfig is used, so the top time can always be cleared.
                    if (noteInfo.mNoteConfig == null) {
                        NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                        }.getType());
                        if (noteConfig == null) {
                            noteConfig = new NoteConfig();
                        }
                        noteInfo.mNoteConfig = noteConfig;
                    }
                    noteInfo.setTopTime(0L);
                    noteInfo.mNoteConfig.setTopTime(0L);
                    noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    // Only notes that lose their pinned state are marked for upload here.
                    noteInfo.setIsUpload(0);
                    anyUnpinned = true;
                }
                EventManager.getInstance().onEvent(new TagClick("A00000125"));
            }
            NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
            unpinned = anyUnpinned;
        } else {
            for (NoteInfo restoredInfo : list) {
                // Only notes archived with a server id are collected. After restoring, each note
                // holds 2: not archived, change pending.
                if ((restoredInfo.getIsArchive().intValue() & 1) == 1 && restoredInfo.getNoteId() > 0) {
                    archiveIds.add(restoredInfo.getNoteId());
                }
                restoredInfo.setIsArchive(2);
            }
            NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
        }
        // Both callbacks receive the same list and flag, in this order.
        this.view.onNotesChecked(archive, list);
        this.view.onNotesCheckedAll(archive, unpinned, list);
    }

    /**
     * Same background and UI-thread steps as setNotesBgColor, except that no listener is notified.
     */
    public final void applyNotesBgColor(final List<NoteInfo> list, final int colorPos) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                for (NoteInfo noteInfo : list) {
                    noteInfo.setBgColor(colorPos);
                    noteInfo.setIsUpload(0);
                    if (noteInfo.mNoteConfig != null) {
                        noteInfo.mNoteConfig.setLetterId(-1L);
                        noteInfo.mNoteConfig.setColorPos(colorPos);
                        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    }
                    NoteColorUtil.applyConfig(noteInfo);
                }
                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                NoteContentPresenter.this.view.onNotesDeleted(list);
                NoteContentPresenter.this.view.onCancelSelect();
                NoteContentPresenter.this.view.onStartSelect();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Same steps as setNotesLetterColor, except that no listener is notified.
     */
    public final void applyNotesLetter(final List<NoteInfo> list, final long letterId) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                for (NoteInfo noteInfo : list) {
                    noteInfo.setBgColor(-1);
                    if (noteInfo.mNoteConfig != null) {
                        noteInfo.mNoteConfig.setLetterId(letterId);
                        noteInfo.mNoteConfig.setColorPos(-1);
                        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    }
                    NoteColorUtil.applyConfig(noteInfo);
                    noteInfo.setIsUpload(0);
                }
                NoteCore.getInstance().getNoteModule().saveNoteInfos(list);
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public final Object then(Task<Object> task) throws Exception {
                NoteContentPresenter.this.view.onNotesDeleted(list);
                NoteContentPresenter.this.view.onCancelSelect();
                NoteContentPresenter.this.view.onStartSelect();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }
}
