/*
 * Shows a full-screen dialog whose ViewPager pages through days, one CalendarNoteContentView per
 * CalendarInfo, and keeps each day's note schemes in step with the hosting MainCalendarView. When
 * a page within three of either end is selected, the shared day list grows by 15 days on that
 * side, refreshSchemes starts for the new days, and after a short delay the adapter is reset and
 * the same day is shown again. refreshSchemes gathers matching notes off the UI thread into a
 * private map, then merges it into the calendar view's scheme map and points the new days at those
 * scheme lists. EventBus events rebind pages while the dialog is registered, from onCreate until
 * dismiss.
 */
package com.syvitia.android.note.ui.calendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.DensityUtil;
import com.syvitia.android.note.ui.calendar.CalendarNoteCache;
import com.syvitia.android.note.ui.calendar.anim.ZoomOutPageTransformer;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.base.CalendarUtil;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.calendar.model.ContentViewBottomBarClickEvent;
import com.syvitia.android.note.ui.calendar.page.CalendarNoteContentView;
import com.syvitia.android.note.ui.calendar.view.MainCalendarView;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.main.view.MainControlViewpager;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.utils.ListUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own pager's page changes to grow the day list. The public fields list,
 * calendarView, contentListener and accountPresenter are read here but never assigned in this
 * class, so they must be set on the instance before the pager starts delivering selection
 * callbacks; onPageSelected and refreshSchemes dereference list and calendarView directly.
 */
public class CalendarPageDialog extends BaseDialog implements ViewPager.OnPageChangeListener {
    /**
     * Static flag shared across instances: showDialog sets it true before the dialog is even
     * built, and dismiss clears it, so other code can check whether a calendar page dialog is up;
     * volatile makes writes visible to readers on other threads.
     */
    public static volatile boolean isShow;
    /**
     * Kept as an Activity because ContentAdapter builds each page view from it.
     */
    private Activity mActivity;

    /**
     * Holds its own copy of the days, refilled from list inside the delayed runnables of
     * onPageSelected; the pager reads positions from this copy, not from list.
     */
    public ContentAdapter contentAdapter;


    /**
     * The pager whose selection callbacks drive paging; it is looked up in onCreate, so it is null
     * until the dialog has been shown.
     */
    public MainControlViewpager calendarViewPager;
    /**
     * The adapter actually handed to the pager in onPageSelected; it delegates to contentAdapter
     * and remembers which view sits at which position, which the event handlers need for
     * rebinding.
     */
    public PagerAdapterWrapper wrapperAdapter;
    /**
     * Day of the page last selected, taken from contentAdapter.mList at that moment.
     */
    public CalendarInfo currentInfo;
    /**
     * Index in contentAdapter.mList at selection time; after a prepend of 15 days the same day
     * moves 15 places right, so this value refers to the old index until the next selection.
     */
    public int currentPosition;

    /**
     * Passed unchanged into every CalendarNoteContentView.bind call made here.
     */
    public NoteContentPresenter contentListener;
    public AccountPresenter accountPresenter;

    /**
     * Master list of days in calendar order, extended at both ends by onPageSelected; the
     * CalendarInfo objects in it are the ones whose schemes refreshSchemes later fills.
     */
    public List<CalendarInfo> list;

    /**
     * Source of the shared scheme map keyed by CalendarInfo.toString() and of the current day used
     * to filter refreshes; it must be set before the first page selection.
     */
    public MainCalendarView calendarView;

    /**
     * The context must be an Activity; the cast throws ClassCastException for any other context.
     */
    private CalendarPageDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        mActivity = (Activity) context;
    }

    /**
     * Creates and shows the dialog, then stretches its window to fill the screen. isShow is raised
     * first, so it is already true while onCreate runs inside show().
     */
    public static CalendarPageDialog showDialog(Context context) {
        isShow = true;
        CalendarPageDialog dialog = new CalendarPageDialog(context);
        dialog.show();
        Window window = dialog.getWindow();
        // Window attributes are applied after show(), so the MATCH_PARENT size takes effect on the
        // window that was just created for the content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs once, from the first show(). It builds views and adapters but does not set an
        // adapter on the pager; that happens in the delayed runnables of onPageSelected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_page_layout);

        // Paired with unregister in dismiss; both onEventMainThread handlers only fire between
        // these two calls.
        EventBus.getDefault().register(this);
        // A tap on the root layout closes the dialog, which also posts the reset event in dismiss.
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        calendarViewPager = findViewById(R.id.calendarNotePageView);
        // A negative margin pulls neighbouring pages 68dp closer, so their edges overlap the
        // current page instead of sitting beside it.
        calendarViewPager.setPageMargin(DensityUtil.dp2px(-68));
        // true draws pages in reverse order so overlapping neighbours stack consistently; the last
        // argument 0 is View.LAYER_TYPE_NONE, so pages get no hardware layer while the transformer
        // runs.
        calendarViewPager.setPageTransformer(true, new ZoomOutPageTransformer(),0);

        contentAdapter = new ContentAdapter(mActivity);
        // The wrapper subscribes to contentAdapter's data-set changes, so
        // contentAdapter.notifyDataSetChanged also refreshes whichever pager is bound to the
        // wrapper.
        wrapperAdapter = new PagerAdapterWrapper(calendarViewPager, contentAdapter);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Grows the day list whenever the selected page is within three of either end, so the user can
     * keep swiping. The end check comes first: with 5 or fewer pages, position count-3 is at most
     * 2 and only the append branch runs for it.
     */
    @Override
    public void onPageSelected(final int position) {
        currentPosition = position;
        // Read before any growth, so it indexes the list as it stood when the page was selected.
        currentInfo = contentAdapter.mList.get(position);

        // With 31 pages, selecting position 28 (the third page from the end) appends 15 days,
        // giving 46 pages with the user still on position 28.
        if (position == contentAdapter.getCount() - 3) {
            //变更page
            final List<CalendarInfo> temp = new ArrayList<>();
            // Seeds the chain with the current last day; each next day is derived from whatever
            // was appended just before it.
            temp.add(list.get(list.size() - 1));
            for (int i = 0; i < 15; i++) {
                CalendarInfo next = CalendarUtil.getNextDay(temp.get(temp.size() - 1));
                // If the calendar view already holds an entry for that day, that same object is
                // reused, so schemes it already carries appear at once and stay shared with the
                // calendar view.
                if (calendarView.getCalendarSchemeData().containsKey(next.toString())) {
                    temp.add(calendarView.getCalendarSchemeData().get(next.toString()));
                } else {
                    temp.add(next);
                }
            }

            // Drops the seed, which is already the last element of list, leaving exactly 15 new
            // days in order.
            temp.remove(0);
            list.addAll(temp);
            // Starts the background scheme lookup only for the new days; it may finish before or
            // after the runnable below rebuilds the pages.
            refreshSchemes(temp);

            // The 50ms delay moves the adapter swap out of the selection callback. Re-setting the
            // adapter throws away all current pages, and setCurrentItem restores the index, which
            // still names the same day because days were only added after it.
            calendarViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentAdapter.setList(list);
                    contentAdapter.notifyDataSetChanged();
                    calendarViewPager.setAdapter(wrapperAdapter);
                    calendarViewPager.setCurrentItem(position);

                }
            }, 50);


        } else if (position <= 2) {
            //增加page
            int size = 15;
            // Selecting one of the first three pages prepends 15 earlier days built by
            // buildPreviousPages.
            List<CalendarInfo> temp = buildPreviousPages(size);
            // Inserting at the front shifts every existing day right by 15 in list.
            list.addAll(0, temp);
            refreshSchemes(temp);
            calendarViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentAdapter.setList(list);
                    contentAdapter.notifyDataSetChanged();
                    calendarViewPager.setAdapter(wrapperAdapter);
                    // Compensates for the prepend: if the user was on position 2, the same day is
                    // now at 17, and the new day 15 pages earlier becomes the first page.
                    calendarViewPager.setCurrentItem(position + 15);

                }
            }, 50);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the 15 days that directly precede list's first day, in calendar order, reusing
     * calendar view entries where they exist; the loop count is fixed at 15. list must not be
     * empty.
     */
    private List<CalendarInfo> buildPreviousPages(int size) {
        List<CalendarInfo> temp = new ArrayList<>();
        // The current first day acts as a seed; every inserted day is the one before temp.get(0),
        // so the chain grows backwards one day at a time.
        temp.add(list.get(0));
        for (int i = 0; i < 15; i++) {
            CalendarInfo previous = CalendarUtil.getPreviousDay(temp.get(0));
            if (calendarView.getCalendarSchemeData().containsKey(previous.toString())) {
                temp.add(0, calendarView.getCalendarSchemeData().get(previous.toString()));
            } else {
                temp.add(0, previous);
            }
        }
        // The seed now sits at the end and is already in list, so removing it leaves the 15
        // earlier days ending the day before list.get(0).
        temp.remove(temp.size() - 1);
        return temp;
    }

    /**
     * Attaches to each given day, on or after the calendar view's current day, schemes for the
     * notes whose reminders fall on it, drawing from five lookups in CalendarNoteCache. Each note
     * becomes a Scheme with a display label, background and text colour and creation time; results
     * go into a private map and reach the UI in onResultUI. Days before the current day keep
     * whatever schemes they already had.
     */
    private void refreshSchemes(final List<CalendarInfo> infos) {


        // The background pass fills its own map. onResultUI merges it into the calendar view's
        // map on the UI thread, which draws from that map.
        final Map<String, CalendarInfo> calendarSchemeData = new HashMap<>();

        // runBackground runs off the UI thread yet reads calendarView and getContext() resources;
        // any change here must keep UI-only calls in onResultUI.
        Task.callInBackground(new AsyncResultCallable() {

            @Override
            public Object runBackground(Object data) {

                // Fetched once per call and scanned again for every day in infos.
                List<NoteInfo> notificationInfos = CalendarNoteCache.getInstance().getAllNotes();

                for (CalendarInfo info : infos) {
                    // Both sides are parsed from toString(), so those strings must be numeric or
                    // Integer.valueOf throws; getCurrCalendarInfo() is read again for each day.
                    if (Integer.valueOf(info.toString()) >= Integer.valueOf(calendarView.getCurrCalendarInfo().toString())) {
                        int year = info.year;
                        int month = info.month;
                        int day = info.day;

                        // info.month is 1-based, while getDateKey (the weekly cache key, as
                        // MainCalendarView fills it) is given month - 1 here.
                        int weekOfMonth = CalendarUtil.getDateKey(year, month - 1, day);

                        // noteInfoDbMonth holds the weekly (day-of-week) result and noteInfoDbWeek holds
                        // the day-of-month result.
                        List<NoteInfo> noteInfoDbMonth = CalendarNoteCache.getInstance().getNotesByWeek(weekOfMonth);
                        // noteInfoDbWeek is looked up by day of month alone, while the next two
                        // lookups use the full date with its 1-based month.
                        List<NoteInfo> noteInfoDbWeek = CalendarNoteCache.getInstance().getNotesByDay(day);
                        // remindInfoDbDay comes from the date lookup and noteInfoDbDay from the
                        // custom-repeat lookup, which is handled differently in the last loop.
                        List<NoteInfo> remindInfoDbDay = CalendarNoteCache.getInstance().getNotesByDate(year, month, day);
                        List<NoteInfo> noteInfoDbDay = CalendarNoteCache.getInstance().getNotesByCustom(year, month, day);


                        // Notes from getAllNotes are attached to this day when their reminder date
                        // is on or before it; later reminders are skipped by the if below.
                        if (!ListUtils.isEmpty(notificationInfos)) {
                            for (NoteInfo bean : notificationInfos) {
                                int remindYear = bean.getYearRemind().intValue();
                                // The stored reminder month is 0-based, so 1 is added to compare
                                // with the 1-based info.month.
                                int remindMonth = bean.getMonthRemind().intValue() + 1;
                                int remindDay = bean.getDayRemind().intValue();

                                // Packs each date into one number, year*10000 + month*100 + day;
                                // month 3, day 5 adds 305, and since month*100 + day never exceeds
                                // 1231 the numeric order matches calendar order.
                                if (year * 10000 + month * 100 + day >= remindYear * 10000 + remindMonth * 100 + remindDay) {
                                    String content = "";

                                    // The note's config is parsed first because its title, when
                                    // not empty, is the label for types 1 through 4, and its
                                    // colour position decides which colour pair is used.
                                    NoteConfig noteConfig = GsonUtil.getInstance().fromJson(bean.getConfig(), new TypeToken<NoteConfig>() {
                                    }.getType());
                                    // A secret note is masked only while the note password setting
                                    // is on; otherwise it gets a normal label.
                                    if (bean.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
                                        content = "****";
                                    } else if (bean.getType() == 1 || bean.getType() == 3) {
                                        // Types 1 and 3 share image-text content: config title
                                        // first, then the description, then a generic picture
                                        // label when the description is empty but images exist.
                                        if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                            content = noteConfig.getTitle();
                                        }else {
                                            ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<ImageTextNote>() {
                                            }.getType());
                                            content = imageTextNote.getDescription();
                                            if (TextUtils.isEmpty(content) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                                                content = getContext().getResources().getString(R.string.index_txt_picture);
                                            }
                                        }

                                    } else if (bean.getType() == 4) {
                                        // Type 4 falls back to the first task's text, and stays
                                        // empty when the task list is empty or null.
                                        if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                            content = noteConfig.getTitle();
                                        }else {
                                            List<NTaskInfo> taskInfos = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<NTaskInfo>>() {
                                            }.getType());
                                            if (taskInfos != null && taskInfos.size() > 0) {
                                                content = taskInfos.get(0).getText();
                                            }
                                        }

                                    } else if (bean.getType() == 2) {
                                        // Type 2 falls back to the first voice entry's text, or a
                                        // generic audio label when there are no voice entries. Any
                                        // other type keeps the empty label.
                                        if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                            content = noteConfig.getTitle();
                                        }else {
                                            List<VoicesNote> voiceNotes = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<VoicesNote>>() {
                                            }.getType());
                                            if (voiceNotes != null && voiceNotes.size() > 0) {
                                                content = voiceNotes.get(0).getText();
                                            } else {
                                                content = getContext().getResources().getString(R.string.index_txt_audio);
                                            }
                                        }

                                    }

                                    long seq = bean.getNote_client_id();
                                    int bgColor;
                                    int textColor;
                                    // The note's own letter colours win only when the config is
                                    // absent or its colour position is negative; otherwise the
                                    // background comes from the note's bgColor index and the text
                                    // uses the standard text colour.
                                    if (bean.mNoteLetterInfo != null && (bean.mNoteLetterInfo.mColors != null) &&(noteConfig==null||noteConfig.getColorPos()<0)) {
                                        bgColor = Color.parseColor(bean.mNoteLetterInfo.mColors.c1);
                                        textColor = Color.parseColor(bean.mNoteLetterInfo.mColors.t1);
                                    } else {
                                        bgColor = getContext().getResources().getColor(NoteColorUtil.getBgColorRes(bean.getBgColor()));
                                        textColor = getContext().getResources().getColor(R.color.text_color_t1);
                                    }

                                    long noteTime = bean.getCreateTime();

                                    // Schemes for one day collect under info.toString(), the same
                                    // key the calendar view's map uses.
                                    CalendarInfo calendarInfo = calendarSchemeData.get(info.toString());
                                    if (calendarInfo != null) {

                                        CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(bean.getNote_client_id(), bgColor, textColor, content, bean.getCreateTime());
                                        // A scheme already present (by the list's contains) is not
                                        // added twice, so a note found by several lookups for the
                                        // same day appears once; an entry whose schemes list is
                                        // null gets nothing.
                                        if (calendarInfo.schemes != null && !calendarInfo.schemes.contains(scheme))
                                            calendarInfo.addScheme(scheme);
                                    } else {

                                        // A fresh entry takes its schemeColor from the first note
                                        // attached to that day.
                                        CalendarInfo newInfo = new CalendarInfo();
                                        newInfo.year = year;
                                        newInfo.month = month;
                                        newInfo.day = day;
                                        newInfo.schemeColor = bgColor;
                                        newInfo.addScheme(new CalendarInfo.Scheme(seq, bgColor, textColor, content, noteTime));
                                        calendarSchemeData.put(info.toString(), newInfo);
                                    }
                                }
                            }
                        }

                        // Weekly matches: the same label, colour and merge steps as above, applied
                        // only to notes whose reminder date is not after this day.
                        if (!ListUtils.isEmpty(noteInfoDbMonth)) {
                            for (NoteInfo bean : noteInfoDbMonth) {
                                int remindYear = bean.getYearRemind().intValue();
                                int remindMonth = bean.getMonthRemind().intValue() + 1;
                                int remindDay = bean.getDayRemind().intValue();

                                // A reminder that starts after this day does not show yet.
                                if (year * 10000 + month * 100 + day < remindYear * 10000 + remindMonth * 100 + remindDay) {
                                    continue;
                                }

                                String content = "";

                                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(bean.getConfig(), new TypeToken<NoteConfig>() {
                                }.getType());
                                if (bean.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
                                    content = "****";
                                } else if (bean.getType() == 1 || bean.getType() == 3) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<ImageTextNote>() {
                                        }.getType());
                                        content = imageTextNote.getDescription();
                                        if (TextUtils.isEmpty(content) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                                            content = getContext().getResources().getString(R.string.index_txt_picture);
                                        }
                                    }

                                } else if (bean.getType() == 4) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<NTaskInfo> taskInfos = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<NTaskInfo>>() {
                                        }.getType());
                                        if (taskInfos != null && taskInfos.size() > 0) {
                                            content = taskInfos.get(0).getText();
                                        }
                                    }

                                } else if (bean.getType() == 2) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<VoicesNote> voiceNotes = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<VoicesNote>>() {
                                        }.getType());
                                        if (voiceNotes != null && voiceNotes.size() > 0) {
                                            content = voiceNotes.get(0).getText();
                                        } else {
                                            content = getContext().getResources().getString(R.string.index_txt_audio);
                                        }
                                    }

                                }

                                long seq = bean.getNote_client_id();
                                int bgColor;
                                int textColor;
                                if (bean.mNoteLetterInfo != null && (bean.mNoteLetterInfo.mColors != null)&&(noteConfig==null||noteConfig.getColorPos()<0)) {
                                    bgColor = Color.parseColor(bean.mNoteLetterInfo.mColors.c1);
                                    textColor = Color.parseColor(bean.mNoteLetterInfo.mColors.t1);
                                } else {
                                    bgColor = getContext().getResources().getColor(NoteColorUtil.getBgColorRes(bean.getBgColor()));
                                    textColor = getContext().getResources().getColor(R.color.text_color_t1);
                                }

                                long noteTime = bean.getCreateTime();

                                CalendarInfo calendarInfo = calendarSchemeData.get(info.toString());
                                if (calendarInfo != null) {

                                    CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(bean.getNote_client_id(), bgColor, textColor, content, bean.getCreateTime());
                                    if (calendarInfo.schemes != null && !calendarInfo.schemes.contains(scheme))
                                        calendarInfo.addScheme(scheme);
                                } else {

                                    CalendarInfo newInfo = new CalendarInfo();
                                    newInfo.year = year;
                                    newInfo.month = month;
                                    newInfo.day = day;
                                    newInfo.schemeColor = bgColor;
                                    newInfo.addScheme(new CalendarInfo.Scheme(seq, bgColor, textColor, content, noteTime));
                                    calendarSchemeData.put(info.toString(), newInfo);
                                }

                            }
                        }


                        // Day-of-month matches, with the same start-date check and the same label,
                        // colour and merge steps.
                        if (!ListUtils.isEmpty(noteInfoDbWeek)) {

                            for (NoteInfo bean : noteInfoDbWeek) {
                                int remindYear = bean.getYearRemind().intValue();
                                int remindMonth = bean.getMonthRemind().intValue() + 1;
                                int remindDay = bean.getDayRemind().intValue();

                                if (year * 10000 + month * 100 + day < remindYear * 10000 + remindMonth * 100 + remindDay) {
                                    continue;
                                }

                                String content = "";
                                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(bean.getConfig(), new TypeToken<NoteConfig>() {
                                }.getType());
                                if (bean.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
                                    content = "****";
                                } else if (bean.getType() == 1 || bean.getType() == 3) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<ImageTextNote>() {
                                        }.getType());
                                        content = imageTextNote.getDescription();
                                        if (TextUtils.isEmpty(content) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                                            content = getContext().getResources().getString(R.string.index_txt_picture);
                                        }
                                    }

                                } else if (bean.getType() == 4) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<NTaskInfo> taskInfos = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<NTaskInfo>>() {
                                        }.getType());
                                        if (taskInfos != null && taskInfos.size() > 0) {
                                            content = taskInfos.get(0).getText();
                                        }
                                    }

                                } else if (bean.getType() == 2) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<VoicesNote> voiceNotes = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<VoicesNote>>() {
                                        }.getType());
                                        if (voiceNotes != null && voiceNotes.size() > 0) {
                                            content = voiceNotes.get(0).getText();
                                        } else {
                                            content = getContext().getResources().getString(R.string.index_txt_audio);
                                        }
                                    }

                                }

                                long seq = bean.getNote_client_id();
                                int bgColor;
                                int textColor;
                                if (bean.mNoteLetterInfo != null && (bean.mNoteLetterInfo.mColors != null)&&(noteConfig==null||noteConfig.getColorPos()<0)) {
                                    bgColor = Color.parseColor(bean.mNoteLetterInfo.mColors.c1);
                                    textColor = Color.parseColor(bean.mNoteLetterInfo.mColors.t1);
                                } else {
                                    bgColor = getContext().getResources().getColor(NoteColorUtil.getBgColorRes(bean.getBgColor()));
                                    textColor = getContext().getResources().getColor(R.color.text_color_t1);
                                }

                                long noteTime = bean.getCreateTime();

                                CalendarInfo calendarInfo = calendarSchemeData.get(info.toString());
                                if (calendarInfo != null) {
                                    CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(bean.getNote_client_id(), bgColor, textColor, content, bean.getCreateTime());
                                    if (calendarInfo.schemes != null && !calendarInfo.schemes.contains(scheme))
                                        calendarInfo.addScheme(scheme);
                                } else {
                                    CalendarInfo newInfo = new CalendarInfo();
                                    newInfo.year = year;
                                    newInfo.month = month;
                                    newInfo.day = day;
                                    newInfo.schemeColor = bgColor;
                                    newInfo.addScheme(new CalendarInfo.Scheme(seq, bgColor, textColor, content, noteTime));
                                    calendarSchemeData.put(info.toString(), newInfo);
                                }

                            }
                        }


                        // Full-date matches, with the same start-date check and the same label,
                        // colour and merge steps.
                        if (!ListUtils.isEmpty(remindInfoDbDay)) {
                            for (NoteInfo bean : remindInfoDbDay) {
                                int remindYear = bean.getYearRemind().intValue();
                                int remindMonth = bean.getMonthRemind().intValue() + 1;
                                int remindDay = bean.getDayRemind().intValue();

                                if (year * 10000 + month * 100 + day < remindYear * 10000 + remindMonth * 100 + remindDay) {
                                    continue;
                                }

                                String content = "";
                                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(bean.getConfig(), new TypeToken<NoteConfig>() {
                                }.getType());
                                if (bean.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
                                    content = "****";
                                } else if (bean.getType() == 1 || bean.getType() == 3) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<ImageTextNote>() {
                                        }.getType());
                                        content = imageTextNote.getDescription();
                                        if (TextUtils.isEmpty(content) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                                            content = getContext().getResources().getString(R.string.index_txt_picture);
                                        }
                                    }

                                } else if (bean.getType() == 4) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<NTaskInfo> taskInfos = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<NTaskInfo>>() {
                                        }.getType());
                                        if (taskInfos != null && taskInfos.size() > 0) {
                                            content = taskInfos.get(0).getText();
                                        }
                                    }

                                } else if (bean.getType() == 2) {
                                    if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                        content = noteConfig.getTitle();
                                    }else {
                                        List<VoicesNote> voiceNotes = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<VoicesNote>>() {
                                        }.getType());
                                        if (voiceNotes != null && voiceNotes.size() > 0) {
                                            content = voiceNotes.get(0).getText();
                                        } else {
                                            content = getContext().getResources().getString(R.string.index_txt_audio);
                                        }
                                    }

                                }

                                long seq = bean.getNote_client_id();
                                int bgColor;
                                int textColor;
                                if (bean.mNoteLetterInfo != null && (bean.mNoteLetterInfo.mColors != null)&&(noteConfig==null||noteConfig.getColorPos()<0)) {
                                    bgColor = Color.parseColor(bean.mNoteLetterInfo.mColors.c1);
                                    textColor = Color.parseColor(bean.mNoteLetterInfo.mColors.t1);
                                } else {
                                    bgColor = getContext().getResources().getColor(NoteColorUtil.getBgColorRes(bean.getBgColor()));
                                    textColor = getContext().getResources().getColor(R.color.text_color_t1);
                                }

                                long noteTime = bean.getCreateTime();

                                CalendarInfo calendarInfo = calendarSchemeData.get(info.toString());
                                if (calendarInfo != null) {

                                    CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(bean.getNote_client_id(), bgColor, textColor, content, bean.getCreateTime());
                                    if (calendarInfo.schemes != null && !calendarInfo.schemes.contains(scheme))
                                        calendarInfo.addScheme(scheme);
                                } else {

                                    CalendarInfo newInfo = new CalendarInfo();
                                    newInfo.year = year;
                                    newInfo.month = month;
                                    newInfo.day = day;
                                    newInfo.schemeColor = bgColor;
                                    newInfo.addScheme(new CalendarInfo.Scheme(seq, bgColor, textColor, content, noteTime));
                                    calendarSchemeData.put(info.toString(), newInfo);
                                }

                            }
                        }

                        // Custom-repeat notes carry no start-date check; instead their repeat rule
                        // decides whether a reminder lands on this day.
                        if (!ListUtils.isEmpty(noteInfoDbDay)) {
                            for (NoteInfo bean : noteInfoDbDay) {

                                Calendar scheduleTime = Calendar.getInstance();
                                // scheduleTime starts at the day being filled and is handed to
                                // getNextRemindTime.
                                scheduleTime.setTimeInMillis(info.getTimeInMillis());

                                // A note whose custom remind JSON parses to null is skipped for
                                // this day.
                                CustomRemind customRemind = GsonUtil.getInstance().fromJson(bean.getCustomRemind(), new TypeToken<CustomRemind>() {
                                }.getType());

                                if (customRemind != null) {
                                    long timeInMillis = CalendarUtil.getNextRemindTime(scheduleTime, customRemind);
                                    // A result of 0 means no next reminder; otherwise the note is
                                    // shown only when that time is at or before this day's time.
                                    if (timeInMillis != 0 && timeInMillis <= info.getTimeInMillis()) {

                                        // The parsed remind is written back as JSON, and the note
                                        // is stored under scheduleTime's date; Calendar.MONTH is
                                        // 0-based, so 1 is added to match the 1-based months used
                                        // by the cache.
                                        bean.setCustomRemind(GsonUtil.getInstance().toJson(customRemind));
                                        CalendarNoteCache.getInstance().updateNoteDate(scheduleTime.get(Calendar.YEAR), scheduleTime.get(Calendar.MONTH) + 1, scheduleTime.get(Calendar.DATE), bean);


                                        String content = "";
                                        NoteConfig noteConfig = GsonUtil.getInstance().fromJson(bean.getConfig(), new TypeToken<NoteConfig>() {
                                        }.getType());
                                        if (bean.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
                                            content = "****";
                                        } else if (bean.getType() == 1 || bean.getType() == 3) {
                                            if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                                content = noteConfig.getTitle();
                                            }else {
                                                ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<ImageTextNote>() {
                                                }.getType());
                                                content = imageTextNote.getDescription();
                                                if (TextUtils.isEmpty(content) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                                                    content = getContext().getResources().getString(R.string.index_txt_picture);
                                                }
                                            }

                                        } else if (bean.getType() == 4) {
                                            if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                                content = noteConfig.getTitle();
                                            }else {
                                                List<NTaskInfo> taskInfos = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<NTaskInfo>>() {
                                                }.getType());
                                                if (taskInfos != null && taskInfos.size() > 0) {
                                                    content = taskInfos.get(0).getText();
                                                }
                                            }

                                        } else if (bean.getType() == 2) {
                                            if(noteConfig!=null && !TextUtils.isEmpty(noteConfig.getTitle())){
                                                content = noteConfig.getTitle();
                                            }else {
                                                List<VoicesNote> voiceNotes = GsonUtil.getInstance().fromJson(bean.getContent(), new TypeToken<List<VoicesNote>>() {
                                                }.getType());
                                                if (voiceNotes != null && voiceNotes.size() > 0) {
                                                    content = voiceNotes.get(0).getText();
                                                } else {
                                                    content = getContext().getResources().getString(R.string.index_txt_audio);
                                                }
                                            }

                                        }

                                        long seq = bean.getNote_client_id();
                                        int bgColor;
                                        int textColor;
                                        if (bean.mNoteLetterInfo != null && (bean.mNoteLetterInfo.mColors != null)&&(noteConfig==null||noteConfig.getColorPos()<0)) {
                                            bgColor = Color.parseColor(bean.mNoteLetterInfo.mColors.c1);
                                            textColor = Color.parseColor(bean.mNoteLetterInfo.mColors.t1);
                                        } else {
                                            bgColor = getContext().getResources().getColor(NoteColorUtil.getBgColorRes(bean.getBgColor()));
                                            textColor = getContext().getResources().getColor(R.color.text_color_t1);
                                        }

                                        long noteTime = bean.getCreateTime();

                                        // Same merge as the other lookups: an existing day entry
                                        // gains the scheme unless it already contains it,
                                        // otherwise a new entry is created.
                                        CalendarInfo calendarInfo = calendarSchemeData.get(info.toString());
                                        if (calendarInfo != null) {

                                            CalendarInfo.Scheme scheme = new CalendarInfo.Scheme(bean.getNote_client_id(), bgColor, textColor, content, bean.getCreateTime());
                                            if (calendarInfo.schemes != null && !calendarInfo.schemes.contains(scheme))
                                                calendarInfo.addScheme(scheme);
                                        } else {

                                            CalendarInfo newInfo = new CalendarInfo();
                                            newInfo.year = year;
                                            newInfo.month = month;
                                            newInfo.day = day;
                                            newInfo.schemeColor = bgColor;
                                            newInfo.addScheme(new CalendarInfo.Scheme(seq, bgColor, textColor, content, noteTime));
                                            calendarSchemeData.put(info.toString(), newInfo);
                                        }


                                    }
                                }

                            }
                        }


                    }
                }

                // The result value is not read; onResultUI works from the captured map.
                return true;
            }

            @Override
            public void onResultUI(Object result) {
                // Runs after the background pass and merges its map into the calendar view's live
                // map: unseen days are added whole, and known days gain only the schemes they
                // lack. A known day whose schemes list is null is left as it was.
                Map<String, CalendarInfo> shownSchemeData = calendarView.getCalendarSchemeData();
                for (Map.Entry<String, CalendarInfo> entry : calendarSchemeData.entrySet()) {
                    CalendarInfo shownInfo = shownSchemeData.get(entry.getKey());
                    if (shownInfo == null) {
                        shownSchemeData.put(entry.getKey(), entry.getValue());
                    } else if (shownInfo.schemes != null) {
                        for (CalendarInfo.Scheme scheme : entry.getValue().schemes) {
                            if (!shownInfo.schemes.contains(scheme))
                                shownInfo.addScheme(scheme);
                        }
                    }
                }
                // Hands the merged map to the inner calendar widget so it redraws with the new
                // schemes.
                calendarView.calendarView.setSchemeDate(shownSchemeData);
                // The new days in list get the shown map's scheme lists themselves, not copies, so
                // later changes to those lists appear on the pages too.
                for (CalendarInfo info : infos) {
                    CalendarInfo info1 = calendarView.getCalendarSchemeData().get(info.toString());
                    if (info1 != null) {
                        info.schemes = info1.schemes;
                    }
                }
            }

        });
    }


    /**
     * Rebinds only the page currently shown, using the view the wrapper cached for that index and
     * the matching day from contentAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindUpdateEvent event) {
        CalendarNoteContentView calendarNoteContentView = (CalendarNoteContentView) wrapperAdapter.getViewAt(calendarViewPager.getCurrentItem());
        calendarNoteContentView.bind(calendarViewPager, contentAdapter.mList.get(calendarViewPager.getCurrentItem()), contentListener, accountPresenter);
    }

    /**
     * Type 4 resyncs every day's schemes from the calendar view and rebinds pages that currently
     * exist; type 2 rebuilds all pages; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarNoteInfoCalculateEvent event) {
        switch (event.type) {
            // position follows the loop so each day is matched with the view cached for the same
            // adapter index; getViewAt returns null for pages that are not instantiated, and those
            // are skipped.
            case 4:
                int position = 0;
                for (CalendarInfo info : contentAdapter.mList) {
                    CalendarInfo info1 = calendarView.getCalendarSchemeData().get(info.toString());
                    if (info1 != null &&  info1.schemes != null) {
                        // Shares the calendar view's list, as onResultUI does.
                        info.schemes = info1.schemes;
                        CalendarNoteContentView calendarNoteContentView = (CalendarNoteContentView) wrapperAdapter.getViewAt(position);
                        if (calendarNoteContentView != null) {
                            calendarNoteContentView.bind(calendarViewPager, info, contentListener, accountPresenter);
                        }
                    }else {
                        // A day with no entry, or an entry without schemes, gets a new empty list,
                        // so a day whose notes were removed shows as empty instead of keeping
                        // stale schemes.
                        info.schemes = new ArrayList<>();
                        CalendarNoteContentView calendarNoteContentView = (CalendarNoteContentView) wrapperAdapter.getViewAt(position);
                        if (calendarNoteContentView != null) {
                            calendarNoteContentView.bind(calendarViewPager, info, contentListener, accountPresenter);
                        }
                    }
                    position++;
                }
                break;
            case 2:
                // ContentAdapter answers POSITION_NONE, so this destroys and recreates every page;
                // the wrapper's observer passes the change on to the pager.
                contentAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;
        // Posted while this dialog is still registered, though this class has no handler for that
        // event type.
        EventBus.getDefault().post(
                new ContentViewBottomBarClickEvent(-1, null));
        // Unregistering ends the register from onCreate, so the handlers above no longer fire for
        // this dialog.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Builds a new CalendarNoteContentView for each requested position from its own list of days.
     * Views are returned as the page objects themselves, and every page is treated as changed on
     * each data-set change.
     */
    public class ContentAdapter extends PagerAdapter {
        /**
         * Refilled by setList; onPageSelected and the event handlers index into this list
         * directly.
         */
        List<CalendarInfo> mList = new ArrayList<>();
        private final Context mContext;

        public ContentAdapter(Context context) {
            mContext = context;
        }

        /**
         * Copies the given list into mList, so later changes to list are not seen until the next
         * setList.
         */
        public void setList(List<CalendarInfo> list) {
            if (mList == null) {
                mList = new ArrayList<>();
            }

            // Clearing in place keeps the same list object that onPageSelected and the event
            // handlers read.
            mList.clear();
            mList.addAll(list);
        }

        @Override
        public int getCount() {
            // The pager reads this count each time it lays out pages, so the count changes only
            // through setList followed by a notify.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Identity check, because instantiateItem returns the page view itself as the key
            // object.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new page view is created for every instantiation; views are never reused across
            // positions.
            CalendarNoteContentView calendarNoteContentView = new CalendarNoteContentView(mContext);
            if (container.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) container.getParent();
                viewGroup.removeView(calendarNoteContentView);
            }
            // Binding happens before the view is attached, with the day at this position and the
            // dialog's shared presenters.
            calendarNoteContentView.bind(calendarViewPager, mList.get(position), contentListener, accountPresenter);
            // The tag records the position the view was built for.
            calendarNoteContentView.setTag(position);
            // Clears leftover state on the new page: the top view is reset and any selection mode
            // in the note list is ended, when those parts exist.
            if (calendarNoteContentView.topView != null)
                calendarNoteContentView.topView.reset();
            if (calendarNoteContentView.noteAdapter != null)
                calendarNoteContentView.noteAdapter.exitSelectMode();
            container.addView(calendarNoteContentView);
            return calendarNoteContentView;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE for every object, so any notifyDataSetChanged makes the pager rebuild
            // all pages instead of keeping existing ones.
            return POSITION_NONE;
        }
    }

    /**
     * Wraps a PagerAdapter and caches the view created for each position.
     */
    public final class PagerAdapterWrapper extends PagerAdapter {

        /**
         * The adapter that supplies counts, page views and identity checks.
         */
        private PagerAdapter pagerAdapter;
        /**
         * Maps position to the page view currently attached for it; entries are added in
         * instantiateItem and removed in destroyItem, so a lookup gives null for pages the pager
         * has dropped.
         */
        private SparseArray viewCache;
        private ViewPager viewPager;


        public PagerAdapterWrapper(ViewPager viewPager, PagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;

            // Forwards change notices from the wrapped adapter, so calling notifyDataSetChanged on
            // contentAdapter also refreshes a pager bound to this wrapper.
            final DataSetObserver observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            };
            pagerAdapter.registerDataSetObserver(observer);


            this.viewPager = viewPager;
            viewCache = new SparseArray();

        }

        /**
         * Lets the wrapped adapter create and attach the page, then finds the attached child that
         * matches the returned object and caches it under this position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = pagerAdapter.instantiateItem(container, position);
            // The container is assumed to be the ViewPager itself; the cast fails for any other
            // container.
            ViewPager viewPager = (ViewPager) container;
            int childCount = viewPager.getChildCount();

            // Scans the pager's children, since the object returned by the wrapped adapter may not
            // be the view itself; the first match is cached.
            for (int i = 0; i < childCount; ++i) {
                View child = viewPager.getChildAt(i);
                if (isViewFromObject(child, object)) {
                    viewCache.put(position, child);
                    break;
                }
            }

            return object;
        }

        public final int getItemPosition(Object object) {
            // The wrapped adapter decides (POSITION_NONE, so every page is rebuilt on a change).
            return pagerAdapter.getItemPosition(object);
        }


        /**
         * Returns the cached page view for a position, or null when that page is not currently
         * instantiated; callers cast it to CalendarNoteContentView.
         */
        public final View getViewAt(int position) {
            return (View) this.viewCache.get(position);
        }

        /**
         * Removes the page view from the pager directly instead of calling the wrapped adapter's
         * destroyItem, and drops the cache entry so getViewAt returns null for that position
         * afterwards.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            viewCache.remove(position);
        }

        /**
         * Delegates to the wrapped adapter, so the identity rule there also decides which child
         * instantiateItem caches.
         */
        public final boolean isViewFromObject(View view, Object object) {
            return this.pagerAdapter.isViewFromObject(view, object);
        }

        /**
         * The count comes live from the wrapped adapter, so it changes as soon as setList has run.
         */
        public final int getCount() {
            return this.pagerAdapter.getCount();
        }
    }

}
