/*
 * Shows a month calendar under a title bar and marks each day that has notes with "schemes"
 * (colour plus summary) held in a map keyed by yyyyMMdd strings. reloadSchemes reads calendar and
 * reminder notes on a background thread, builds a fresh day map, and refills the repeat-reminder
 * lists in the CalendarNoteCache singleton. On the UI thread it installs that map and calls
 * loadSchemes, which adds marks for repeating reminders to every visible day from the calendar's
 * current day onward. EventBus events, received only while the view is attached, either rebuild
 * everything or patch a single day in place. Clicking the already selected day opens a
 * CalendarPageDialog over the month's days.
 */
package com.syvitia.android.note.ui.calendar.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import bolts.Task;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.calendar.CalendarNoteCache;
import com.syvitia.android.note.ui.calendar.base.BaseWeekView;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.base.CalendarUtil;
import com.syvitia.android.note.ui.calendar.base.CalendarView;
import com.syvitia.android.note.ui.calendar.base.WeekViewPager;
import com.syvitia.android.note.ui.calendar.base.YearViewPager;
import com.syvitia.android.note.ui.calendar.dialog.CalendarPageDialog;
import com.syvitia.android.note.ui.calendar.model.CalendarCancelRemindEvent;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.calendar.model.CalendarOpenMenuEvent;
import com.syvitia.android.note.ui.calendar.model.CalendarStartWeekUpdateEvent;
import com.syvitia.android.note.ui.calendar.model.ContentViewBottomBarClickEvent;
import com.syvitia.android.note.ui.main.model.CalendarImportDialogShowEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.SearchNoteActivity;
import com.syvitia.android.note.ui.notecontent.TaskNoteActivity;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.ui.setting.SettingMoreActivity;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.utils.ListUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with its own calendarView as both the selection listener and the month-change
 * listener.
 */
public class MainCalendarView extends LinearLayout implements CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {

    //region 对外方法
    public CalendarView calendarView;
    /**
     * Last day reported by onCalendarSelect, seeded from the calendar's selection in initView;
     * compared by toString to tell a first click on a day from a repeat click.
     */
    private CalendarInfo currentCalendar;//当前选择的CalendarInfo
    /**
     * Not assigned in this class; whatever the owner sets is handed to the page dialog unchanged.
     */
    public AccountPresenter accountPresenter;
    /**
     * Not assigned in this class; passed to the page dialog as its content listener and used by
     * the type-5 update event.
     */
    public NoteContentPresenter notePresenter;

    /**
     * Receives titleListener in initView, so title bar clicks are routed to the handlers at the
     * end of this class.
     */
    public MainCalendarTitleView titleView;

    /**
     * The year and month arguments are not used; marks are recomputed for whatever days the
     * calendar now reports as the current month, using the scheme map already installed.
     */
    @Override
    public void onMonthChange(int year, int month) {
        loadSchemes(calendarView.getCurrentMonthCalendars());
    }

    /**
     * Captured from the calendar view during the first reloadSchemes run while it is still null,
     * and not refreshed afterwards; onCalendarSelect declares its own local list under the same
     * name.
     */
    private List<CalendarInfo> currentMonthCalendars;

    /**
     * Delegates to the calendar view; nothing is computed or cached here.
     */
    public List<CalendarInfo> getNextCalendarInfos() {
        return calendarView.getNextMonthCalendars();
    }

    public List<CalendarInfo> getPreCalendarInfos() {
        return calendarView.getPreMonthCalendars();
    }

    /**
     * 获取含有标记的天
     *
     * @return 返回的map的key字段为年月日且需要时两位数的字符串, 如 20170706, 20170601等
     */
    public Map<String, CalendarInfo> getCalendarSchemeData() {
        // The returned map is the one the view draws from, so changing its entries and then
        // calling calendarView.update() changes what is shown.
        return calendarView.getSchemeDate();
    }

    //endregion

    //region 初始化代码
    public MainCalendarView(Context context) {
        super(context);
        // Both constructors end in the same initView, so XML and code creation give the same
        // layout and listeners.
        initView();
    }

    public MainCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout must be inflated before the findViewById calls. titleListener is already non-null
     * here because field initializers run before the rest of the constructor body.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_note_calendar_layout, this);
        calendarView = findViewById(R.id.calendarView);
        titleView = findViewById(R.id.calendarTitle);
        titleView.listener = titleListener;
        // The week start is applied before the listeners are attached, and the selected calendar
        // is read last so currentCalendar reflects the configured layout.
        applyWeekStart();
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        currentCalendar = calendarView.getSelectedCalendar();
    }

    /**
     * A stored value of zero or less means unset and falls back to the default week start. Only 2
     * and 7 pass through unchanged; any other value, such as 3, becomes 1.
     */
    private void applyWeekStart() {
        int calendarStartWeek = ConfigMng.getCalendarStartWeek();
        if (calendarStartWeek <= 0) {
            calendarStartWeek = CalendarUtil.getDefaultWeekStart();
        }
        if (calendarStartWeek == 2) {
            calendarView.setWeekStart(2);
        } else if (calendarStartWeek == 7) {
            calendarView.setWeekStart(7);
        } else {
            calendarView.setWeekStart(1);
        }

        // Runs on every call, so a week-start change event also reapplies this text colour.
        calendarView.setTopTextColor(getResources().getColor(R.color.general_color_0), 0);

    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and reloading right away lets the marks reflect note changes that
        // happened while the view was detached.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        reloadSchemes();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops events from reaching a detached view. Clearing the static dialog
        // flag lets a later click open the page dialog again.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (CalendarPageDialog.isShow) {
            CalendarPageDialog.isShow = false;
        }
    }
    //endregion

    //region 主动触发日历更新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarStartWeekUpdateEvent event) {
        // Only the week start is reapplied; the existing marks are kept.
        applyWeekStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CalendarNoteInfoCalculateEvent event) {
        // The event type picks the work: 0 and 5 rebuild everything, 1 to 3 patch one day. Any
        // other type, including the 4 that loadSchemes posts when it finishes, falls to default
        // and does nothing, so this handler never restarts the load that raised it.
        switch (event.type) {
            case 0://全量更新
                reloadSchemes();
                break;
            case 1://添加指定一天的数据
                CalendarInfo info = event.calendar;
                List<NoteInfo> infos = event.noteInfos;
                // Builds the same key format as the scheme map, for example year 2017, month 7,
                // day 6 gives "20170706".
                String key = "" + info.year + (info.month < 10 ? "0" + info.month : info.month) + (info.day < 10 ? "0" + info.day : info.day);
                CalendarInfo calendarInfo = calendarView.getSchemeDate().get(key);
                // Notes are added only to a day that already has an entry; a day with no marks
                // gets none here and will show them only after a full reload.
                if (calendarInfo != null) {
                    for (NoteInfo noteInfo : infos) {
                        String summary = getNoteSummary(noteInfo, GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                        }.getType()));
                        int schemeColor;
                        int schemeTextColor;
                        // Unlike updateSchemes and reloadSchemes, the letter colours are used here
                        // whenever they exist, whatever colour position the config holds.
                        if (noteInfo.mNoteLetterInfo != null && noteInfo.mNoteLetterInfo.mColors != null) {
                            schemeColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.c1);
                            schemeTextColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.t1);
                        } else {
                            schemeColor = getContext().getResources().getColor(NoteColorUtil.getColorResByIndex(noteInfo.getBgColor()));
                            schemeTextColor = getContext().getResources().getColor(R.color.text_color_t1);
                        }
                        calendarInfo.addScheme(new CalendarInfo.Scheme(noteInfo.getNote_client_id(), schemeColor,
                                schemeTextColor, summary, noteInfo.getCreateTime()));
                    }
                    // The schemes were changed in place inside the view's own map, so a redraw is
                    // enough.
                    calendarView.update();
                }
                break;
            case 2://删除指定一天的数据
                // Removal and in-place update share the key lookup and early return on a day with
                // no entry.
                removeSchemes(event.calendar, event.noteInfos);
                break;
            case 3://更新指定一天已有的数据
                updateSchemes(event.calendar, event.noteInfos);
                break;
            case 5://全量更新并刷新笔记列表
                // The rebuild runs in the background, so the note list is told about the deleted
                // notes before the new marks appear.
                reloadSchemes();
                // Requires notePresenter to have been assigned by the owner before this event
                // arrives.
                notePresenter.view.onNotesDeleted(event.noteInfos);
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarCancelRemindEvent event) {
        // Cancelling a reminder can move or drop marks on several days, so the whole map is
        // rebuilt.
        reloadSchemes();
    }

    /** A create button of a day page: the editor opens for a new note of that day. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentViewBottomBarClickEvent event) {
        // Each branch casts the context to Activity, so the view must sit directly in an Activity.
        // Other view ids are ignored.
        if (event.viewId == R.id.noteCreate) {
            ImageTextNoteActivity.startImageTextNote((Activity) getContext(), NoteContentEvent.OPER_ADD, event.calendarInfo, 0);
        } else if (event.viewId == R.id.noteCreateTask) {
            TaskNoteActivity.startTaskNote((Activity) getContext(), NoteContentEvent.OPER_ADD, event.calendarInfo, 0);
        } else if (event.viewId == R.id.noteCreateVoice) {
            VoiceEditActivity.startWithCalendar((Activity) getContext(), NoteContentEvent.OPER_ADD, event.calendarInfo, 0);
        }
    }

    //endregion


    /**
     * 更新指定一天中已有标记的摘要和颜色
     */
    private void updateSchemes(CalendarInfo info, List<NoteInfo> infos) {
        // Rewrites the summary and colours of existing schemes in place; notes with no matching
        // scheme on that day are skipped.
        String key = "" + info.year + (info.month < 10 ? "0" + info.month : info.month) + (info.day < 10 ? "0" + info.day : info.day);
        CalendarInfo calendarInfo = calendarView.getSchemeDate().get(key);
        if (calendarInfo == null) {
            return;
        }
        List<CalendarInfo.Scheme> schemes = calendarInfo.schemes;
        for (NoteInfo noteInfo : infos) {
            for (CalendarInfo.Scheme scheme : schemes) {
                // Matches a scheme to a note by the note's client id.
                if (scheme.schemeId == noteInfo.getNote_client_id()) {
                    NoteConfig config = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                    }.getType());
                    scheme.scheme = getNoteSummary(noteInfo, config);

                    int schemeColor;
                    int schemeTextColor;
                    // The letter colours win only when no config was parsed or its colour position
                    // is negative; otherwise the colour comes from the note's background colour
                    // index, with the standard text colour.
                    if (noteInfo.mNoteLetterInfo != null && noteInfo.mNoteLetterInfo.mColors != null && (config == null || config.getColorPos() < 0)) {
                        schemeColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.c1);
                        schemeTextColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.t1);
                    } else {
                        schemeColor = getContext().getResources().getColor(NoteColorUtil.getColorResByIndex(noteInfo.getBgColor()));
                        schemeTextColor = getContext().getResources().getColor(R.color.text_color_t1);
                    }
                    scheme.shcemeColor = schemeColor;
                    scheme.textColor = schemeTextColor;
                    // Only the first scheme with a matching id is updated for each note.
                    break;
                }
            }
        }
        calendarView.update();
    }

    /**
     * 从calendarview中移除相应的item
     */
    private void removeSchemes(CalendarInfo info, List<NoteInfo> infos) {
        String key = "" + info.year + (info.month < 10 ? "0" + info.month : info.month) + (info.day < 10 ? "0" + info.day : info.day);
        CalendarInfo calendarInfo = calendarView.getSchemeDate().get(key);
        if (calendarInfo == null) {
            return;
        }
        List<CalendarInfo.Scheme> schemes = calendarInfo.schemes;
        for (NoteInfo noteInfo : infos) {
            for (CalendarInfo.Scheme scheme : schemes) {
                if (scheme.schemeId == noteInfo.getNote_client_id()) {
                    // The break right after the removal is required: taking another step of the
                    // for-each after changing the list would throw
                    // ConcurrentModificationException.
                    schemes.remove(scheme);
                    break;
                }
            }
        }
        calendarView.update();
    }

    /**
     * 重新加载所有数据
     */
    public void reloadSchemes() {
        // Built only on the background thread and handed to the view in onResultUI; the view keeps
        // its old map until then.
        final Map<String, CalendarInfo> schemeDate = new HashMap<>();
        Task.callInBackground(new AsyncResultCallable() {
            @Override
            public Object runBackground(Object obj) {
                // The calendar list is used without a null check and has the reminder-only notes
                // appended to it, so it must come back as a modifiable list.
                List<NoteInfo> calendarNotes = NoteCore.getInstance().getNoteModule().getNoteInfoCalendar();
                List<NoteInfo> remindNototCalendarNotes = NoteCore.getInstance().getNoteModule().getNoteInfoRemindNotIncludeCalendar();
                if (remindNototCalendarNotes != null && remindNototCalendarNotes.size() > 0) {
                    calendarNotes.addAll(remindNototCalendarNotes);
                }
                // Sorting before grouping decides the order in which each day's schemes are
                // appended.
                NoteColorUtil.sortNoteInfos(calendarNotes);
                if (currentMonthCalendars == null) {
                    currentMonthCalendars = calendarView.getCurrentMonthCalendars();
                }
                try {
                    // All five repeat-reminder lists are cleared before the loop refills them, so
                    // notes that no longer repeat drop out. customNotes is cleared here but this
                    // loop never fills it.
                    NoteCore.getInstance().getNoteModule().resetTodayNotes();
                    CalendarNoteCache cache = CalendarNoteCache.getInstance();
                    cache.singleDayNotes.clear();
                    cache.weeklyNotes.clear();
                    cache.monthlyNotes.clear();
                    cache.yearlyNotes.clear();
                    cache.customNotes.clear();
                    for (NoteInfo note : calendarNotes) {
                        // The inner try means a note that fails to parse or convert is skipped
                        // while the rest are still processed.
                        try {
                        if (note.getIsRemind() == 1) {
                            // 自定义规则
                            if (note.getCustomRemind() != null) {
                                CustomRemind remind = GsonUtil.getInstance().fromJson(note.getCustomRemind(), new TypeToken<CustomRemind>() {
                                }.getType());
                                // A reminder whose custom rule has type 5 gets no mark and no
                                // cache entry from this method.
                                if (remind != null && remind.type == 5) {
                                    continue;
                                }
                            }
                        }

                        int[] ymd = new int[3];
                        int year = 0, month = 0, day = 0;

                        // Reminder months are 0-based, so one is added for the key while the raw
                        // value goes to Calendar.set; a stored 6 becomes month 7 and July. A
                        // one-off reminder whose time has already passed is skipped.
                        if (note.getCalendarTime() <= 0 && note.getIsRemind() == 1)
                        {
                            ymd[0] = note.getYearRemind();
                            ymd[1] = note.getMonthRemind() + 1;
                            ymd[2] = note.getDayRemind();
                            Calendar calendarTemp = Calendar.getInstance();
                            calendarTemp.set(note.getYearRemind(), note.getMonthRemind(), note.getDayRemind()
                                    , note.getHourRemind(), note.getMinuteRemind());
                            if (calendarTemp.getTimeInMillis() <= System.currentTimeMillis()) {
                                continue;
                            }
                        } else if (note.getCalendarTime() > 0 && note.getIsRemind() == 1) {
                            CalendarInfo mCurrentCalendarInfo = new CalendarInfo();
                            mCurrentCalendarInfo.year = note.getYearRemind();
                            mCurrentCalendarInfo.month = note.getMonthRemind() + 1;
                            mCurrentCalendarInfo.day = note.getDayRemind();
                            note.setCalendarTime(mCurrentCalendarInfo.getTimeInMillis());
                            ymd = CalendarUtil.splitDate(note.getCalendarTime());
                        }
                        else
                        {
                            // Notes without a reminder are placed on the day of their calendar
                            // time.
                            ymd = CalendarUtil.splitDate(note.getCalendarTime());
                        }
                        NoteConfig config = GsonUtil.getInstance().fromJson(note.getConfig(), new TypeToken<NoteConfig>() {
                        }.getType());
                        String summary = getNoteSummary(note, config);
                        year   = ymd[0];
                        month  = ymd[1];
                        day    = ymd[2];
                        //拼装key
                        String key = "" + year + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);

                        int schemeColor;
                        int schemeTextColor;
                        // Same colour rule as updateSchemes: letter colours only without a config
                        // or with a negative colour position.
                        if (note.mNoteLetterInfo != null && note.mNoteLetterInfo.mColors != null && (config == null || config.getColorPos()  < 0)) {
                            schemeColor = Color.parseColor(note.mNoteLetterInfo.mColors.c1);
                            schemeTextColor = Color.parseColor(note.mNoteLetterInfo.mColors.t1);
                        } else {
                            schemeColor = getContext().getResources().getColor(NoteColorUtil.getColorResByIndex(note.getBgColor()));
                            schemeTextColor = getContext().getResources().getColor(R.color.text_color_t1);
                        }
                        /*
                         * 初始化自定义事件相关内容
                         */

                        //放入内存缓存
                        if (!TextUtils.isEmpty(note.getCustomRemind())) {
                            CustomRemind remind = GsonUtil.getInstance().fromJson(note.getCustomRemind(), new TypeToken<CustomRemind>() {
                            }.getType());
                            if (remind != null) {
                                switch (remind.type) {//自定义规则
                                    case 1:
                                        CalendarNoteCache.getInstance().singleDayNotes.put("" + note.getNote_client_id(), note);
                                        break;
                                    case 2: {
                                        CalendarNoteCache weekCache = CalendarNoteCache.getInstance();
                                        // The reminder month is passed still 0-based, the same way
                                        // loadSchemes builds its week lookup key.
                                        int dateKey = CalendarUtil.getDateKey(note.getYearRemind()
                                                , note.getMonthRemind(), note.getDayRemind());
                                        List<NoteInfo> notes = weekCache.weeklyNotes.get(String.valueOf(dateKey));
                                        if (notes == null) {
                                            notes = new ArrayList<>();
                                        }
                                        // The contains check keeps the same note from being listed
                                        // twice under one key.
                                        if (!notes.contains(note)) {
                                            notes.add(note);
                                        }
                                        weekCache.weeklyNotes.put(String.valueOf(dateKey), notes);
                                        break;
                                    }
                                    case 3: {
                                        CalendarNoteCache monthCache = CalendarNoteCache.getInstance();
                                        int dayRemind = note.getDayRemind();
                                        List<NoteInfo> notes = monthCache.monthlyNotes.get(String.valueOf(dayRemind));
                                        if (notes == null) {
                                            notes = new ArrayList<>();
                                        }
                                        if (!notes.contains(note)) {
                                            notes.add(note);
                                        }
                                        monthCache.monthlyNotes.put(String.valueOf(dayRemind), notes);
                                        break;
                                    }
                                    case 4: {
                                        CalendarNoteCache yearCache = CalendarNoteCache.getInstance();
                                        int yearRemind = note.getYearRemind();
                                        int monthRemind = note.getMonthRemind() + 1;
                                        int dayRemind = note.getDayRemind();
                                        // The yearly key joins the parts without padding, for
                                        // example year 2017, stored month 6 (becoming 7), day 6
                                        // gives "201776".
                                        List<NoteInfo> notes = yearCache.yearlyNotes.get("" + yearRemind + monthRemind + dayRemind);
                                        if (notes == null) {
                                            notes = new ArrayList<>();
                                        }
                                        if (!notes.contains(note)) {
                                            notes.add(note);
                                        }
                                        yearCache.yearlyNotes.put("" + yearRemind + monthRemind + dayRemind, notes);
                                        break;
                                    }
                                }
                            }
                        }

                        // The first note of a day creates the day entry through buildCalendarInfo;
                        // later notes for that day add another scheme to it.
                        if (!schemeDate.containsKey(key)) {
                            schemeDate.put(key, buildCalendarInfo(note.getNote_client_id(), ymd[0], ymd[1], ymd[2], schemeColor, schemeTextColor, summary, note.getCreateTime()));
                        } else {
                            CalendarInfo calendarInfo = schemeDate.get(key);
                            if (calendarInfo != null) {
                                calendarInfo.addScheme(new CalendarInfo.Scheme(note.getNote_client_id(), schemeColor, schemeTextColor, summary, note.getCreateTime()));
                            } else {
                                schemeDate.put(key, buildCalendarInfo(note.getNote_client_id(), ymd[0], ymd[1], ymd[2], schemeColor, schemeTextColor, summary, note.getCreateTime()));
                            }
                        }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The value is not used; onResultUI ignores its argument.
                return true;
            }

            @Override
            public void onResultUI(Object obj) {
                // The new map must be installed first, because loadSchemes reads the view's
                // current map and adds repeating marks into it.
                calendarView.setSchemeDate(schemeDate);
                loadSchemes(calendarView.getCurrentMonthCalendars());
            }
        });
    }

    /**
     * A secret note shows "****" while the note password is on. Otherwise types 1 and 3 prefer the
     * config title, then the description, then a picture label. Type 4 prefers the title, then the
     * first task's text. Type 2 prefers the title, then the first voice text, falling back to an
     * audio label. Other types give an empty string.
     */
    private String getNoteSummary(NoteInfo note, NoteConfig config){
        String summary    = "";
        if (note.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
            summary = "****";
        } else {
            if (note.getType() == 1 || note.getType() == 3) {
                if (config != null && !TextUtils.isEmpty(config.getTitle())) {
                    summary = config.getTitle();
                } else {
                    ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<ImageTextNote>() {
                    }.getType());
                    // An empty description on a note that has images is replaced with the picture
                    // label.
                    summary = imageTextNote.getDescription();
                    if (TextUtils.isEmpty(summary) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                        summary = getContext().getResources().getString(R.string.index_txt_picture);
                    }
                }
            } else if (note.getType() == 4) {
                if (config != null && !TextUtils.isEmpty(config.getTitle())) {
                    summary = config.getTitle();
                } else {
                    List<NTaskInfo> checkList = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<NTaskInfo>>() {
                    }.getType());
                    if (checkList != null && checkList.size() > 0) {
                        summary = checkList.get(0).getText();
                    }
                }
            } else if (note.getType() == 2) {
                if (config != null && !TextUtils.isEmpty(config.getTitle())) {
                    summary = config.getTitle();
                } else {
                    List<VoicesNote> voicesNotes = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<VoicesNote>>() {
                    }.getType());
                    if (voicesNotes == null || voicesNotes.size() <= 0) {
                        summary = getContext().getResources().getString(R.string.index_txt_audio);
                    } else {
                        summary = voicesNotes.get(0).getText();
                    }
                }
                // Also covers a first voice item whose text is empty.
                if (TextUtils.isEmpty(summary)) {
                    summary = getContext().getResources().getString(R.string.index_txt_audio);
                }
            }
        }
        return summary;
    }

    /**
     * Creates a day entry holding one scheme; the day's own schemeColor is the colour of the note
     * that created it and is not changed when more schemes are added.
     */
    static CalendarInfo buildCalendarInfo(long schemeId, int year, int month, int day, int schemeColor, int schemeTextColor, String summery, long creatTime) {
        CalendarInfo calendarInfo = new CalendarInfo();
        calendarInfo.year = year;
        calendarInfo.month = month;
        calendarInfo.day = day;
        calendarInfo.schemeColor = schemeColor;
        calendarInfo.addScheme(new CalendarInfo.Scheme(schemeId, schemeColor, schemeTextColor, summery, creatTime));
        return calendarInfo;
    }


    @Override
    public void onCalendarSelect(CalendarInfo calendar, boolean isClick) {
        titleView.updateToday(calendarView.getCurDay(), calendar.isCurrentDay);
        // toString of a day serves elsewhere as the scheme map key and is parsed as an integer, so
        // equal strings mean the same date.
        boolean isChange = !currentCalendar.toString().equals(calendar.toString());
        titleView.setDate(calendar.year, calendar.month, calendar.day);
        // Stored before the early returns so the next click is compared with this day.
        currentCalendar = calendar;
        if (isClick) {
            if (isChange) {
                return;
            }
            List<CalendarInfo> currentMonthCalendars = calendarView.getCurrentMonthCalendars();
            // The static flag stops a second dialog from opening while one is shown;
            // onDetachedFromWindow clears it.
            if (CalendarPageDialog.isShow) {
                return;
            }
            //找到对应的position
            int position = currentMonthCalendars.indexOf(calendar);
            if (position < 0) {
                position = 0;
            }
            // The dialog's fields are set after showDialog returns. The adapter is filled before
            // it is attached to the pager, and the page listener is added only after
            // setCurrentItem, so the first jump does not reach it.
            CalendarPageDialog pageDialog = CalendarPageDialog.showDialog(getContext());
            pageDialog.calendarView = this;
            // The dialog keeps its own copy of the list, while the content adapter is given the
            // calendar's list itself.
            pageDialog.list = new ArrayList<>(currentMonthCalendars);
            pageDialog.contentListener = notePresenter;
            pageDialog.accountPresenter = accountPresenter;
            pageDialog.contentAdapter.setList(currentMonthCalendars);
            pageDialog.contentAdapter.notifyDataSetChanged();
            // Keeps three pages on each side of the visible one.
            pageDialog.calendarViewPager.setOffscreenPageLimit(3);
            pageDialog.calendarViewPager.setAdapter(pageDialog.wrapperAdapter);
            pageDialog.calendarViewPager.setCurrentItem(position);
            pageDialog.calendarViewPager.addOnPageChangeListener(pageDialog);
            pageDialog.currentInfo = currentMonthCalendars.get(position);
            pageDialog.currentPosition = position;
        }
    }

    public CalendarInfo getCurrCalendarInfo() {
        return currentCalendar;
    }

    /**
     * For each day in calendarInfos that is not before the calendar's current day, adds marks for
     * every repeating reminder whose start date is on or before that day. The work runs in the
     * background and the map changes are queued for the UI thread.
     */
    private void loadSchemes(final List<CalendarInfo> calendarInfos) {
        // Captured now, so it is the map installed just before, when called from reloadSchemes.
        final Map<String, CalendarInfo> schemeDate = calendarView.getSchemeDate();
        Task.callInBackground(new AsyncResultCallable() {
            @Override
            public Object runBackground(Object obj) {
                List<NoteInfo> allNotes = CalendarNoteCache.getInstance().getAllNotes();
                for (CalendarInfo  calendarInfoTemp : calendarInfos) {
                    // Both dates compared as yyyyMMdd integers, so repeats are added only from the
                    // current day onward.
                    if (Integer.valueOf(calendarInfoTemp.toString()) >= Integer.valueOf(calendarView.getCurrCalendarInfo().toString())) {
                        int year = calendarInfoTemp.year, month = calendarInfoTemp.month, day = calendarInfoTemp.day;
                        // Passed with a 0-based month to match the keys reloadSchemes stored for
                        // weekly reminders.
                        int yearMonthDay = CalendarUtil.getDateKey(year, month - 1, day);
                        List<NoteInfo> notesByWeek = CalendarNoteCache.getInstance().getNotesByWeek(yearMonthDay);
                        List<NoteInfo> notesByDay = CalendarNoteCache.getInstance().getNotesByDay(day);
                        List<NoteInfo> notesByDate = CalendarNoteCache.getInstance().getNotesByDate(year, month, day);
                        List<NoteInfo> notesByCustom = CalendarNoteCache.getInstance().getNotesByCustom(year, month, day);

                        if (!ListUtils.isEmpty(allNotes)) {
                            for (NoteInfo noteInfo : allNotes) {
                                int yearRemind = noteInfo.getYearRemind(), monthRemind = noteInfo.getMonthRemind() + 1, dayRemind = noteInfo.getDayRemind();
                                // year*10000 + month*100 + day turns a date into a yyyyMMdd
                                // integer, so month 7 and day 6 add 706 and integer order equals
                                // date order. A repeat is shown only from its own start date
                                // onward.
                                if (year * 10000 + month * 100 + day >= yearRemind * 10000 + monthRemind * 100 + dayRemind) {
                                    inlineUpdate(calendarInfoTemp, noteInfo);
                                }
                            }
                        }

                        //每周提醒
                        if (!ListUtils.isEmpty(notesByWeek)) {
                            for (NoteInfo noteInfo : notesByWeek) {
                                int yearRemind = noteInfo.getYearRemind(), monthRemind = noteInfo.getMonthRemind() + 1, dayRemind = noteInfo.getDayRemind();
                                if (year * 10000 + month * 100 + day >= yearRemind * 10000 + monthRemind * 100 + dayRemind) {
                                    inlineUpdate(calendarInfoTemp, noteInfo);
                                }
                            }
                        }
                        //每月提醒
                        if (!ListUtils.isEmpty(notesByDay)) {
                            for (NoteInfo noteInfo : notesByDay) {
                                int yearRemind = noteInfo.getYearRemind(), monthRemind = noteInfo.getMonthRemind() + 1, dayRemind = noteInfo.getDayRemind();
                                if (year * 10000 + month * 100 + day >= yearRemind * 10000 + monthRemind * 100 + dayRemind) {
                                    inlineUpdate(calendarInfoTemp, noteInfo);
                                }
                            }
                        }
                        //每年提醒
                        if (!ListUtils.isEmpty(notesByDate)) {
                            for (NoteInfo noteInfo : notesByDate) {
                                int yearRemind = noteInfo.getYearRemind(), monthRemind = noteInfo.getMonthRemind() + 1, dayRemind = noteInfo.getDayRemind();
                                if (year * 10000 + month * 100 + day >= yearRemind * 10000 + monthRemind * 100 + dayRemind) {
                                    inlineUpdate(calendarInfoTemp, noteInfo);
                                }
                            }
                        }
                        //自定义提醒
                        if (!ListUtils.isEmpty(notesByCustom)) {
                            for (NoteInfo info : notesByCustom) {
                                Calendar calendarTmp = Calendar.getInstance();
                                calendarTmp.setTimeInMillis(calendarInfoTemp.getTimeInMillis());
                                CustomRemind customRemind = GsonUtil.getInstance().fromJson(info.getCustomRemind(), new TypeToken<CustomRemind>() {
                                }.getType());
                                if (customRemind != null) {
                                    // A custom rule with finishType 2 is marked on every day
                                    // checked; any other rule only when its next remind time
                                    // computed from this day is at or after the day's start.
                                    long nextMillis = customRemind.finishType == 2 ? -1 : CalendarUtil.getNextRemindTime(calendarTmp, customRemind);
                                    if (nextMillis >= calendarInfoTemp.getTimeInMillis() || nextMillis == -1) {
                                        // The parsed rule is written back as JSON on the note
                                        // before the cache records the day; the month is shifted
                                        // from 0-based Calendar to 1-based.
                                        info.setCustomRemind(GsonUtil.getInstance().toJson(customRemind));

                                        CalendarNoteCache.getInstance().updateNoteDate(calendarTmp.get(Calendar.YEAR), calendarTmp.get(Calendar.MONTH) + 1, calendarTmp.get(Calendar.DAY_OF_MONTH), info);
                                        inlineUpdate(calendarInfoTemp, info);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            // Filled on the background thread and drained in onResultUI, so the map the view draws
            // from is only changed on the main thread.
            private final List<Runnable> pendingUpdates = new ArrayList<>();

            // Summary and colours are worked out in the background; only the map insertion is
            // deferred.
            private void inlineUpdate(final CalendarInfo calendarInfo, final NoteInfo noteInfo) {
                NoteConfig config = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                }.getType());
                final String summary = getNoteSummary(noteInfo, config);
                final long schemeId = noteInfo.getNote_client_id();
                final int schemeColor;
                final int schemeTextColor;
                if (noteInfo.mNoteLetterInfo != null && noteInfo.mNoteLetterInfo.mColors != null && (config == null || config.getColorPos()  < 0)) {
                    schemeColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.c1);
                    schemeTextColor = Color.parseColor(noteInfo.mNoteLetterInfo.mColors.t1);
                } else {
                    schemeColor = getContext().getResources().getColor(NoteColorUtil.getColorResByIndex(noteInfo.getBgColor()));
                    schemeTextColor = getContext().getResources().getColor(R.color.text_color_t1);
                }

                // Additions into the map the calendar view already holds are applied in
                // onResultUI, which hands the same map back to the view.
                pendingUpdates.add(new Runnable() {
                    @Override
                    public void run() {
                // An existing day gets the scheme only if it has a scheme list and no equal scheme
                // is already present, so loading the same month twice does not repeat marks. A day
                // with no entry gets a new one.
                CalendarInfo calendarInfo1 = schemeDate.get(calendarInfo.toString());
                if (calendarInfo1 != null) {
                    CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(noteInfo.getNote_client_id(), schemeColor, schemeTextColor, summary, noteInfo.getCreateTime());
                    if (calendarInfo1.schemes != null && !calendarInfo1.schemes.contains(scheme)) {
                        calendarInfo1.addScheme(scheme);
                    }
                } else {
                    schemeDate.put(calendarInfo.toString(), buildCalendarInfo(schemeId, calendarInfo.year, calendarInfo.month, calendarInfo.day, schemeColor, schemeTextColor, summary, noteInfo.getCreateTime()));
                }
                    }
                });
            }

            @Override
            public void onResultUI(Object obj) {
                // The queued insertions run in the order they were added, before the map is handed
                // back and redrawn.
                for (Runnable update : pendingUpdates) {
                    update.run();
                }
                calendarView.setSchemeDate(schemeDate);
                // Posts type 4 once the repeating marks are in place; this class's own handler
                // ignores that type.
                EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(4, null, null));
            }
        });
    }

    /*
     * 点击回调
     * */
    public MainCalendarTitleView.TitleActionListener titleListener = new MainCalendarTitleView.TitleActionListener() {
        @Override
        public void onOpenMenuClick() {
            EventBus.getDefault().post(new CalendarOpenMenuEvent());
        }

        @Override
        public void onSearchClick() {
            SearchNoteActivity.launch((Activity) getContext(), 1);
        }

        @Override
        public void onDateClick() {
            // The picker opens five minutes ahead of now, so three minutes before midnight it
            // shows the next day.
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.MINUTE, 5);
            DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                    // DatePicker months are 0-based, so one is added. The same scroll is issued
                    // again 800 ms later.
                    calendarView.scrollToDate(year, month + 1, dayOfMonth, true);
                    calendarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            calendarView.scrollToDate(year, month + 1, dayOfMonth, true);
                        }
                    }, 800);
                }
            }, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            picker.show();
        }

        @Override
        public void onTodayClick() {
            //跳转到今天, 同步月视图/周视图和年视图
            if (calendarView.isInRange(calendarView.delegate.currentDay)) {
                CalendarInfo today = calendarView.delegate.createCurrentDate();
                if (calendarView.delegate.interceptListener == null || !calendarView.delegate.interceptListener.onCalendarIntercept(today)) {
                    calendarView.delegate.selectedCalendar = calendarView.delegate.createCurrentDate();
                    calendarView.delegate.indexCalendar = calendarView.delegate.selectedCalendar;
                    calendarView.delegate.updateSelectedScheme();
                    // In month mode the month pager scrolls to the current month and the week
                    // pager is synced without animation.
                    if (calendarView.monthPager.getVisibility() == View.VISIBLE) {
                        calendarView.monthPager.scrollToCurrent(false);
                        calendarView.weekPager.updateSelected(calendarView.delegate.indexCalendar, false);
                    } else {
                        WeekViewPager weekPager = calendarView.weekPager;
                        weekPager.scrollingToCalendar = true;
                        // The week index is 1-based, hence the minus one to get the pager
                        // position.
                        int position = CalendarUtil.getWeekIndex(weekPager.delegate.currentDay, weekPager.delegate.minYear,
                                weekPager.delegate.minYearMonth, weekPager.delegate.minYearDay, weekPager.delegate.weekStart) - 1;
                        // When the pager is already on that page, setCurrentItem causes no scroll,
                        // so the flag is cleared here instead of being left set.
                        if (weekPager.getCurrentItem() == position) {
                            weekPager.scrollingToCalendar = false;
                        }
                        weekPager.setCurrentItem(position, false);
                        // The week page may not exist as a view yet; then only the listeners and
                        // the week bar are updated.
                        BaseWeekView weekView = (BaseWeekView) weekPager.findViewWithTag(position);
                        if (weekView != null) {
                            weekView.selectCalendar(weekPager.delegate.currentDay, false);
                            weekView.setSelectedCalendar(weekPager.delegate.currentDay);
                            weekView.invalidate();
                        }
                        // Listeners are notified only while the week pager is visible, with
                        // isClick false so the page dialog is not opened.
                        if (weekPager.delegate.calendarSelectListener != null && weekPager.getVisibility() == View.VISIBLE) {
                            weekPager.delegate.calendarSelectListener.onCalendarSelect(weekPager.delegate.selectedCalendar, false);
                        }
                        if (weekPager.getVisibility() == View.VISIBLE) {
                            weekPager.delegate.innerListener.onDateSelected(weekPager.delegate.currentDay, false);
                        }
                        int weekOfMonth = CalendarUtil.getWeekOfMonth(weekPager.delegate.currentDay, weekPager.delegate.weekStart);
                        weekPager.weekBar.onWeekSelected(weekOfMonth);
                    }
                    YearViewPager yearPager = calendarView.yearPager;
                    // Year pages start at minYear, so the page index is today's year minus
                    // minYear.
                    yearPager.setCurrentItem(calendarView.delegate.currentDay.year - yearPager.delegate.minYear, false);
                }
            }
        }

        @Override
        public void onImportClick() {
            EventBus.getDefault().post(new CalendarImportDialogShowEvent());
        }

        @Override
        public void onSettingClick() {
            // Opens the settings screen with the argument 6.
            SettingMoreActivity.launch(getContext(), 6);
        }
    };
}
