/*
 * Drives the home screen. refreshData reads the notes for the view's filter on a background task,
 * keeps either only archived or only unarchived notes, adds title rows and hands the list back on
 * the UI thread. syncNotes first pushes local changes, then pullNotes fetches server pages one
 * after another and saveServerNotes stores each page. Every run then ends in finishSync, which
 * clears the shared NoteContentEvent.isSyncing flag, posts a refresh-all event and tells the view
 * and any one-shot callback. updateNoteOrder stores the list order and can upload it, and the
 * enable methods save side-menu switches and report them as FunctionEvents.
 */
package com.syvitia.android.note.ui.main.presenter;

import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.lockScreen.LockScreenActivity;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bolts.Task;

/**
 * Presenter of the home screen: loads the note list for the current filter, saves the drag order,
 * syncs with the server and turns the side-menu functions on.
 */
public class AccountPresenter extends BasePresenter {
    /**
     * Page size of the server note list.
     */
    private static final int PAGE_SIZE = 100;

    private HomeView view;

    /**
     * One-shot listener: finishSync reads it, clears it and only then calls it. A callback passed
     * while a sync is already running replaces the earlier one and hears the end of that running
     * sync.
     */
    private ISyncCallback syncCallback;

    /**
     * Counts refreshData calls; only the latest one's notes reach the view.
     */
    private int refreshCount;

    public AccountPresenter(HomeView view) {
        this.view = view;
    }

    public AccountInfo getCurrAccountInfo() {
        return NoteCore.getInstance().getCurrAccountInfo();
    }

    public long getLetterId(NoteInfo noteInfo) {
        return NoteCore.getInstance().getNoteLetterModule().getLetterId(noteInfo);
    }

    /**
     * The label (category) the list is filtered by, -1 when none.
     */
    public long getFilterGroupId() {
        return ConfigMng.getCurrCategoryId();
    }

    /**
     * Writes one flag to the sidebar setting and to both call keys, and commits them with
     * commitSync before reporting function 4, with 1 for on and -1 for off.
     */
    public void enablePhoneRecord(boolean enable) {
        ConfigMng.setSidebarPhoneRecordStatus(enable);
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_PHONE_CALL_END, enable);
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_PHONE_CALL_IN, enable);
        ConfigMng.getInstance().commitSync();
        EventManager.getInstance().onEvent(new FunctionEvent(4, enable ? 1 : -1));
    }

    /**
     * The screen-off receiver is registered only when the switch turns on; turning it off just
     * saves the flag and reports function 3 with -1.
     */
    public void enableLockScreen(boolean enable) {
        ConfigMng.setEnableLockScreen(enable);
        ConfigMng.getInstance().commitSync();
        if (enable) {
            LockScreenActivity.registerScreenOffReceiver(getAppContext());
        }
        EventManager.getInstance().onEvent(new FunctionEvent(3, enable ? 1 : -1));
    }

    /**
     * Loads the labels for the side menu.
     */
    public void loadData() {
        // The label query runs off the UI thread, and its result reaches the view in onResultUI
        // only when a view is set.
        Task.callInBackground(new AsyncResultCallable<Void, List<NoteClasslfyInfo>>() {
            @Override
            protected List<NoteClasslfyInfo> runBackground(Void v) {
                return NoteCore.getInstance().getClasslfyModule().getClasslfyLocationList();
            }

            @Override
            protected void onResultUI(List<NoteClasslfyInfo> result) {
                if (view != null) {
                    view.showClassifyList(result);
                }
            }
        });
    }

    /**
     * Loads the notes of the current filter and hands them to the view with their title rows.
     */
    public void refreshData() {
        // With no view, nothing loads and refreshCount stays unchanged.
        if (view == null) {
            return;
        }
        // The filter, grouping and label id are read on the calling thread and captured as finals,
        // so the background task uses the values as they stood at call time.
        final int filterType = view.getFilterType();
        final boolean dateGroups = view.isPinnedEnabled();
        final long groupId = getFilterGroupId();
        // Each call takes a new number, and onResultUI drops any result whose number is no longer
        // the latest. With two quick calls numbered 1 and 2, only list 2 is shown, even if list 1
        // finishes later.
        final int request = ++refreshCount;
        Task.callInBackground(new AsyncResultCallable<Void, List<NoteInfo>>() {
            @Override
            protected List<NoteInfo> runBackground(Void v) {
                NoteModule noteModule = NoteCore.getInstance().getNoteModule();
                List<NoteInfo> source;
                // Filter types 2, 3 and 4 each pick their own source. Any other filter uses the
                // label's notes when a label is chosen, and otherwise the default list.
                if (filterType == 2) {
                    source = noteModule.getRemindNoteInfo();
                } else if (filterType == 3) {
                    source = noteModule.getAllNoteInfo();
                } else if (filterType == 4) {
                    source = noteModule.loadShareList();
                } else if (groupId != -1L) {
                    source = noteModule.getNoteInfoByClassify(groupId);
                } else {
                    source = noteModule.getNoteInfo();
                }
                List<NoteInfo> notes = new ArrayList<>();
                if (source != null) {
                    for (NoteInfo noteInfo : source) {
                        // Only bit 0 of isArchive counts: a value of 3 gives 3 & 1 = 1, so the
                        // note is archived, while 2 or null means it is not.
                        boolean archived = noteInfo.getIsArchive() != null && (noteInfo.getIsArchive() & 1) == 1;
                        // Filter 3 keeps only archived notes, and every other filter keeps only
                        // unarchived ones; a note is skipped when its archived state differs from
                        // whether the filter is 3.
                        if (archived != (filterType == 3)) {
                            continue;
                        }
                        NoteColorUtil.prepareNote(noteInfo);
                        notes.add(noteInfo);
                    }
                }
                // When isPinnedEnabled is true the notes are grouped by month; otherwise they are
                // split into pinned and other notes.
                return dateGroups ? groupByMonth(notes) : groupByPinned(notes);
            }

            @Override
            protected void onResultUI(List<NoteInfo> result) {
                if (view != null && request == refreshCount) {
                    view.showNotes(result);
                }
            }
        });
    }

    /**
     * Month title rows (type 999) before the notes of each month, newest month first.
     */
    private List<NoteInfo> groupByMonth(List<NoteInfo> notes) {
        // Sorts a copy, newest createTime first, with a null time counting as 0, so the caller's
        // list keeps its order.
        List<NoteInfo> sorted = new ArrayList<>(notes);
        java.util.Collections.sort(sorted, new java.util.Comparator<NoteInfo>() {
            @Override
            public int compare(NoteInfo o1, NoteInfo o2) {
                return Long.compare(time(o2.getCreateTime()), time(o1.getCreateTime()));
            }
        });
        List<NoteInfo> rows = new ArrayList<>();
        int lastKey = -1;
        Calendar calendar = Calendar.getInstance();
        for (NoteInfo noteInfo : sorted) {
            // createTime is in seconds, so it is multiplied by 1000 before it goes into the
            // Calendar, which uses the default time zone.
            calendar.setTimeInMillis(time(noteInfo.getCreateTime()) * 1000L);
            // Calendar months run from 0 to 11, so year Y and month m give the key 12Y + m. That
            // key is different for every month, and two consecutive months differ by 1.
            int key = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            // The notes are sorted, so notes of the same month sit next to each other and each
            // month gets exactly one title. lastKey starts at -1, so the first note always opens a
            // title.
            if (key != lastKey) {
                // The title row takes its date text and createTime from the newest note of its
                // month.
                NoteInfo title = new NoteInfo();
                title.setType(999);
                title.setContent(TimeUtil.formatDate(time(noteInfo.getCreateTime()) * 1000L));
                title.setCreateTime(noteInfo.getCreateTime());
                rows.add(title);
                lastKey = key;
            }
            rows.add(noteInfo);
        }
        return rows;
    }

    /**
     * A "pinned" title (991) before the pinned notes and an "others" title (992) before the rest,
     * the titles only when there are pinned notes.
     */
    private List<NoteInfo> groupByPinned(List<NoteInfo> notes) {
        // A note counts as pinned when its topTime is above 0, and a null topTime counts as
        // unpinned. Both lists keep the input order.
        List<NoteInfo> pinned = new ArrayList<>();
        List<NoteInfo> others = new ArrayList<>();
        for (NoteInfo noteInfo : notes) {
            if (time(noteInfo.getTopTime()) > 0) {
                pinned.add(noteInfo);
            } else {
                others.add(noteInfo);
            }
        }
        List<NoteInfo> rows = new ArrayList<>();
        // Without pinned notes no titles are added at all, and with only pinned notes the "others"
        // title is left out.
        if (!pinned.isEmpty()) {
            NoteInfo pinnedTitle = new NoteInfo();
            pinnedTitle.setType(991);
            pinnedTitle.setContent(NoteCore.getInstance().getAppContext().getString(R.string.index_txt_pinned));
            rows.add(pinnedTitle);
            rows.addAll(pinned);
            if (!others.isEmpty()) {
                NoteInfo othersTitle = new NoteInfo();
                othersTitle.setType(992);
                othersTitle.setContent(NoteCore.getInstance().getAppContext().getString(R.string.index_txt_others));
                rows.add(othersTitle);
            }
        }
        rows.addAll(others);
        return rows;
    }

    /**
     * Maps a null boxed time to 0, so the comparisons and sorts in this class never unbox a null.
     */
    private static long time(Long value) {
        return value == null ? 0L : value;
    }

    /**
     * Saves the order of the given rows (ads and titles left out) and, when upload is set, sends
     * the user's order to the server.
     */
    public void updateNoteOrder(List<NoteInfo> notes, boolean upload) {
        // Title and ad rows (993, 999, 991, 992) and rows without a client id are skipped, so only
        // real notes are stored, in the order they are shown.
        List<Long> ids = new ArrayList<>();
        for (NoteInfo noteInfo : notes) {
            int type = noteInfo.getType() == null ? 0 : noteInfo.getType();
            if (type == 993 || type == 999 || type == 991 || type == 992 || noteInfo.getNote_client_id() == null) {
                continue;
            }
            ids.add(noteInfo.getNote_client_id());
        }
        NoteModule noteModule = NoteCore.getInstance().getNoteModule();
        // The local order is saved first. The upload then sends what converLocalToUpload builds
        // from it, and its result is ignored.
        noteModule.saveSortList(ids);
        if (upload) {
            noteModule.uploadSort(noteModule.converLocalToUpload(), new HttpApiCallBack(getRequestOwner()) {
                @Override
                public void onResult(int errCode, String errMsg, Object rs) {
                }
            });
        }
    }

    /**
     * The same sync for another screen: the callback hears its end, with 0 when it went through.
     */
    public void syncNotes(ISyncCallback callback) {
        // Stores the callback before starting, so that finishSync can find it; the sync runs as a
        // manual one.
        syncCallback = callback;
        syncNotes(true);
    }

    /**
     * Sends the local changes to the server, then fetches the server's notes changed since the
     * last sync and stores them. manual is true when the user pulled to refresh.
     */
    public void syncNotes(final boolean manual) {
        // A call made while a sync is running returns at once, and it does not reach finishSync,
        // so the view gets no onSyncFinished for that call.
        if (NoteContentEvent.isSyncing) {
            return;
        }
        // The flag is set before the async call. Every end path, whether push failure, pull error
        // or last page, goes through finishSync, which clears it.
        NoteContentEvent.isSyncing = true;
        NoteCore.getInstance().getNoteModule().syncNotesWithServer(new ISyncCallback() {
            @Override
            public void onSyncSuccess(Object object) {
                pullNotes(0);
            }

            @Override
            public void onSyncFail(int retCode) {
                finishSync(retCode);
            }
        });
    }

    /**
     * Fetches one page at offset start with PAGE_SIZE rows; the pages chain through onResultUI
     * instead of a loop.
     */
    private void pullNotes(final int start) {
        NoteCore.getInstance().getNoteModule().getNoteInfoList(0, start, PAGE_SIZE, new HttpApiCallBack(getRequestOwner()) {
            @Override
            public void onResult(int errCode, String errMsg, Object rs) {
                final NoteInfoRs noteInfoRs = (NoteInfoRs) rs;
                // An error code or a missing result ends the whole sync with errCode, and the
                // pages stored before it stay saved.
                if (errCode != 0 || noteInfoRs == null) {
                    finishSync(errCode);
                    return;
                }
                final List<NoteInfos> list = noteInfoRs.getList();
                // Each page is saved off the UI thread. A full page of 100 or more rows means more
                // may follow, so the offsets go 0, 100, 200 until a page comes back shorter; an
                // empty page stops the chain.
                Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
                    @Override
                    protected Boolean runBackground(Void v) {
                        saveServerNotes(list, noteInfoRs.getUser_id());
                        return list != null && list.size() >= PAGE_SIZE;
                    }

                    @Override
                    protected void onResultUI(Boolean hasMore) {
                        if (hasMore != null && hasMore) {
                            pullNotes(start + PAGE_SIZE);
                        } else {
                            // Only after the last page are the server's sync_time from that
                            // response and the local sync clock stored, so a run that breaks off
                            // midway does not move the sync key forward.
                            SharePreferenceUtils.setEntryPreferenceByUser(NoteCore.getInstance().getAppContext(), NoteModule.KEY_NOTE_SYNC_KEY, noteInfoRs.getSync_time());
                            ConfigMng.setNoteSyncTime(System.currentTimeMillis());
                            finishSync(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the server rows as local notes. A local note edited after the server's copy is kept.
     */
    private void saveServerNotes(List<NoteInfos> list, Long userId) {
        // A null page stores nothing.
        if (list == null) {
            return;
        }
        NoteModule noteModule = NoteCore.getInstance().getNoteModule();
        List<NoteInfo> saveList = new ArrayList<>();
        for (NoteInfos noteInfos : list) {
            // Server rows are matched to local notes by client id. A local note with a later
            // update time keeps its edits, and when the times are equal the server copy wins.
            NoteInfo local = noteModule.getNoteInfo(noteInfos.getClient_id());
            if (local != null && time(local.getUpdateTime()) > time(noteInfos.getUpdate_time())) {
                continue;
            }
            // An existing row is reused, so any field not set below keeps its local value.
            NoteInfo noteInfo = local != null ? local : new NoteInfo();
            noteInfo.setType(noteInfos.getType());
            noteInfo.setTopTime(noteInfos.getTop());
            noteInfo.setCategoryIds(noteInfos.getCategory_id());
            String content = noteInfos.getContent();
            // Content that starts with { or [ is stored as it is; any other non-null content is
            // decrypted with AESUtil first.
            if (content != null && !content.startsWith("{") && !content.startsWith("[")) {
                content = AESUtil.getInstance().decrypt(content);
            }
            noteInfo.setContent(content);
            // A config that is not empty is decrypted unless it starts with {. It is then parsed
            // into NoteConfig to fill the calendar time and background colour; an empty config
            // leaves both unchanged.
            if (!TextUtils.isEmpty(noteInfos.getConfig())) {
                String config = noteInfos.getConfig();
                if (!config.startsWith("{")) {
                    config = AESUtil.getInstance().decrypt(config);
                }
                noteInfo.setConfig(config);
                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(config, NoteConfig.class);
                if (noteConfig != null) {
                    noteInfo.setCalendarTime(noteConfig.getCalendarTime());
                    noteInfo.setBgColor(noteConfig.getColorPos());
                }
            }
            noteInfo.setNoteId(noteInfos.getId());
            noteInfo.setNote_client_id(noteInfos.getClient_id());
            noteInfo.setUpdateTime(noteInfos.getUpdate_time());
            noteInfo.setCreateTime(noteInfos.getAdd_time());
            // Stored rows are marked as uploaded and not deleted, and they take the user id from
            // the server response.
            noteInfo.setIsUpload(1);
            noteInfo.setIsDel(0);
            noteInfo.setUserId(userId);
            saveList.add(noteInfo);
        }
        // Each page is written in one batch, and a page where every note was skipped writes
        // nothing.
        if (!saveList.isEmpty()) {
            noteModule.saveNoteInfos(saveList);
        }
    }

    /**
     * The flag is cleared first so that listeners reacting to the event can start a new sync. Then
     * the refresh-all event goes to every subscriber, even after a failure, before the view and
     * the callback hear the code.
     */
    private void finishSync(int code) {
        NoteContentEvent.isSyncing = false;
        NoteContentEvent event = new NoteContentEvent();
        event.operType = NoteContentEvent.OPER_RF_All_NOTEINFO;
        EventBus.getDefault().post(event);
        if (view != null) {
            view.onSyncFinished(code);
        }
        // The callback is read and cleared before it is called, so a callback that starts another
        // sync with its own callback does not lose it.
        ISyncCallback callback = syncCallback;
        syncCallback = null;
        // Code 0 is reported as success with a null object, and any other code goes to onSyncFail.
        if (callback != null && code == 0) {
            callback.onSyncSuccess(null);
        } else if (callback != null) {
            callback.onSyncFail(code);
        }
    }

    /**
     * What the home screen shows for this presenter.
     */
    public interface HomeView {
        /**
         * refreshData treats 2, 3 and 4 as their own sources and any other value as the label or
         * default list.
         */
        int getFilterType();

        /**
         * When true, refreshData groups the notes by month instead of by pinned state.
         */
        boolean isPinnedEnabled();

        void showNotes(List<NoteInfo> notes);

        void showClassifyList(List<NoteClasslfyInfo> list);

        /**
         * Receives 0 after a full pull, or the error code that stopped the sync.
         */
        void onSyncFinished(int code);
    }
}
