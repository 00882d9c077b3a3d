/*
 * Tests for the calendar page of the home screen. store() saves notes directly through the note
 * module, each with either a calendar time or a reminder day, and openCalendar() starts the home
 * and moves its pager to page 1. marked() looks up the view's scheme map, keyed by
 * CalendarInfo.toString(), for a scheme whose id equals a note's client id. openDay() taps the
 * day's cell by grid arithmetic and returns the page shown in CalendarPageDialog. setUp resets the
 * week-start setting and the dialog's static flag, and tearDown clears the audio source and saved
 * notes so tests don't see each other's data.
 */
package com.syvitia.android.note.ui.calendar.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.calendar.CalendarProvider;
import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.dialog.CalendarPageDialog;
import com.syvitia.android.note.ui.calendar.page.CalendarNoteContentView;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.ui.setting.SettingMoreActivity;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.ui.voice.VoiceEditActivityTest;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's calendar page: marks, day pages, adding a note to a day, months, week start, repeats. */
@RunWith(AppTestRunner.class)
public class MainCalendarViewTest {
    /**
     * Static counter seeded from the clock; store() pre-increments it, so client ids stay unique
     * across tests in the same JVM.
     */
    private static long nextId = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Reset before each test because one test switches the week start to Monday.
        ConfigMng.setCalendarStartWeek(1);
        // isShow is static and openDay's tap loop stops once it is true, so a value left over from
        // an earlier test would skip the taps.
        CalendarPageDialog.isShow = false;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        VoiceEditActivityTest.clearNotes();
    }

    @Test
    public void monthView_marksDaysWithNotesAndReminders() throws Exception {
        CalendarInfo third = day(0);
        // Same year and month as today with the day set to 3; its millis become the note's
        // calendar time.
        third.day = 3;
        NoteInfo dayNote = store(third.getTimeInMillis(), null, null);
        CalendarInfo later = day(2);
        // A reminder at 10:00 two days ahead, with no calendar time.
        NoteInfo remindNote = store(0, later, null);
        // A note with neither a calendar time nor a reminder; the loop below checks that no day
        // carries a scheme with its id.
        NoteInfo plainNote = store(0, null, null);
        MainCalendarView calendar = openCalendar();
        // Marks are filled in asynchronously, so both are polled for rather than read once.
        AppTestSupport.waitFor(() -> marked(calendar, third, dayNote) && marked(calendar, later, remindNote));
        for (CalendarInfo info : calendar.getCalendarSchemeData().values()) {
            for (CalendarInfo.Scheme scheme : info.schemes) {
                assertFalse(scheme.schemeId == plainNote.getNote_client_id());
            }
        }
    }

    @Test
    public void tapDay_opensTheDayPagesListingItsNotes() throws Exception {
        CalendarInfo today = day(0);
        NoteInfo note = store(today.getTimeInMillis(), null, null);
        MainCalendarView calendar = openCalendar();
        AppTestSupport.waitFor(() -> marked(calendar, today, note));
        CalendarNoteContentView page = openDay(calendar, today);
        // The note is read back from the module and compared with the page adapter's list, which
        // relies on NoteInfo equality.
        assertTrue(page.noteAdapter.notes.contains(NoteCore.getInstance().getNoteModule().getNoteInfo(note.getNote_client_id())));
        assertEquals(String.valueOf(today.year), ((TextView) page.findViewById(R.id.year)).getText().toString());
    }

    @Test
    public void shareOneNoteWithEmptyContentFromTheDayPage_sharesItsTitle() throws Exception {
        CalendarInfo today = day(0);
        NoteInfo note = store(today.getTimeInMillis(), null, null);
        // The content is emptied after the first save and saved again, so the stored note has an
        // empty body and only the title "n<id>" from its config.
        note.setContent("");
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        MainCalendarView calendar = openCalendar();
        AppTestSupport.waitFor(() -> marked(calendar, today, note));
        CalendarNoteContentView page = openDay(calendar, today);
        RecyclerView list = page.findViewById(R.id.noteList);
        ((BaseHomeViewHolder) list.findViewHolderForAdapterPosition(0)).contentView.performLongClick();
        page.topView.optionButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf((MainHomeActivity) calendar.getContext()).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With empty content the shared text is the title followed by a newline.
        assertEquals("n" + note.getNote_client_id() + "\n", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addVoiceNoteToADay_carriesThatDate() throws Exception {
        VoiceEditActivityTest.prepareMicrophone();
        ConfigMng.setIsFirstRecordGuide(false);
        ConfigMng.setRecordType(1);
        CalendarInfo today = day(0);
        MainCalendarView calendar = openCalendar();
        CalendarNoteContentView page = openDay(calendar, today);
        page.findViewById(R.id.noteCreateVoice).performClick();
        MainHomeActivity home = (MainHomeActivity) calendar.getContext();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        VoiceEditActivityTest.stopRecording(voice);
        RecyclerView voices = voice.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> voices.getAdapter().getItemCount() == 2);
        voice.findViewById(TitleBarView.ID_BACK).performClick();
        NoteInfo saved = null;
        // Among calendar notes, the type-2 note with the largest client id is taken as the one the
        // voice editor just saved.
        for (NoteInfo n : NoteCore.getInstance().getNoteModule().getNoteInfoCalendar()) {
            if (n.getType() == 2 && (saved == null || n.getNote_client_id() > saved.getNote_client_id())) {
                saved = n;
            }
        }
        // Its calendar time must equal the tapped day's getTimeInMillis.
        assertEquals(today.getTimeInMillis(), (long) saved.getCalendarTime());
        NoteInfo added = saved;
        AppTestSupport.waitFor(() -> marked(calendar, today, added));
    }

    @Test
    public void addTextNoteToADay_marksThatDay() throws Exception {
        CalendarInfo today = day(0);
        MainCalendarView calendar = openCalendar();
        openDay(calendar, today).findViewById(R.id.noteCreate).performClick();
        ImageTextNoteActivity editor = AppTestSupport.startNext((MainHomeActivity) calendar.getContext(), ImageTextNoteActivity.class);
        editor.findViewById(TitleBarView.ID_BACK).performClick();
        editor.findViewById(TitleBarView.ID_BACK).performClick();
        // tearDown clears notes, so this note added through the day page is expected to be the
        // first calendar note.
        NoteInfo added = NoteCore.getInstance().getNoteModule().getNoteInfoCalendar().get(0);
        AppTestSupport.waitFor(() -> marked(calendar, today, added));
    }

    @Test
    public void monthsMoveAndTheWeekStartsOnTheDaySetInSettings() throws Exception {
        MainCalendarView calendar = openCalendar();
        ViewPager months = calendar.calendarView.monthPager;
        int current = months.getCurrentItem();
        // Moving the month pager one page forward selects the 1st of the next month, and moving it
        // back selects today.
        months.setCurrentItem(current + 1, false);
        AppTestSupport.idle();
        CalendarInfo next = calendar.calendarView.getSelectedCalendar();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, 1);
        // CalendarInfo months are 1-based while Calendar.MONTH is 0-based, hence the +1; for
        // example in January Calendar.MONTH of next month is 1 and the expected month is 2.
        assertEquals(expected.get(Calendar.MONTH) + 1, next.month);
        assertEquals(1, next.day);
        months.setCurrentItem(current, false);
        AppTestSupport.idle();
        assertEquals(day(0), calendar.calendarView.getSelectedCalendar());

        // Goes from the calendar's settings text to SettingMoreActivity, opens the start-of-week
        // row and picks Monday in its dialog.
        clickText(calendar, calendar.getContext().getString(R.string.calrem_settings));
        SettingMoreActivity settings = AppTestSupport.startNext((MainHomeActivity) calendar.getContext(), SettingMoreActivity.class);
        clickText(settings.getWindow().getDecorView(), settings.getString(R.string.settings_txt_start_week));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.settings_txt_week_monday));
        AppTestSupport.idle();
        List<CalendarInfo> shown = calendar.calendarView.getCurrentMonthCalendars();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(shown.get(0).getTimeInMillis());
        // After the change, the first cell shown for the month must fall on a Monday.
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void weeklyReminder_showsOnItsWeekdaysFromItsStartOn() throws Exception {
        CustomRemind weekly = new CustomRemind();
        // Type 2 is the weekly repeat here, starting eight days ahead.
        weekly.type = 2;
        CalendarInfo start = day(8);
        NoteInfo note = store(0, start, weekly);
        MainCalendarView calendar = openCalendar();
        // Offset 1 has the same weekday as the start but lies a week before it, so it must stay
        // unmarked; 8 is the start and 15 is one week later.
        for (int offset : new int[]{1, 8, 15}) {
            CalendarInfo target = day(offset);
            calendar.calendarView.scrollToDate(target.year, target.month, target.day, false);
            AppTestSupport.idle();
            if (offset == 1) {
                // An absence can't be polled for, so the test waits 300 ms and idles to let any
                // pending marking land before asserting no mark.
                Thread.sleep(300);
                AppTestSupport.idle();
                assertFalse(marked(calendar, target, note));
            } else {
                AppTestSupport.waitFor(() -> marked(calendar, target, note));
            }
        }
    }

    @Test
    public void dailyAndMonthlyRemindersRepeatFromTheirStart_aPastReminderIsNotMarked() throws Exception {
        CustomRemind daily = new CustomRemind();
        daily.type = 1;
        // Daily from three days ahead, monthly from tomorrow, and a one-off reminder yesterday.
        NoteInfo dailyNote = store(0, day(3), daily);
        CustomRemind monthly = new CustomRemind();
        monthly.type = 3;
        NoteInfo monthlyNote = store(0, day(1), monthly);
        NoteInfo pastNote = store(0, day(-1), null);
        MainCalendarView calendar = openCalendar();
        // One day plus one month from today is the monthly note's first repeat; for example with
        // today June 10 the start is June 11 and the target July 11.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        CalendarInfo monthLater = day(0);
        monthLater.year = nextMonth.get(Calendar.YEAR);
        monthLater.month = nextMonth.get(Calendar.MONTH) + 1;
        monthLater.day = nextMonth.get(Calendar.DAY_OF_MONTH);
        // Day 4 checks the daily repeat, monthLater the monthly one; for day 2 the wait ends at
        // once through the equals clause, so that pass only scrolls there.
        for (CalendarInfo target : new CalendarInfo[]{day(4), monthLater, day(2)}) {
            calendar.calendarView.scrollToDate(target.year, target.month, target.day, false);
            AppTestSupport.waitFor(() -> marked(calendar, target, target == monthLater ? monthlyNote : dailyNote)
                    || target.equals(day(2)));
        }
        Thread.sleep(300);
        AppTestSupport.idle();
        // Day 2 is before the daily note's start, so after the pause it must carry no mark, and
        // yesterday's one-off reminder must carry none either.
        assertFalse(marked(calendar, day(2), dailyNote));
        assertFalse(marked(calendar, day(-1), pastNote));
    }

    @Test
    public void titleMenuOpensTheHomeSideMenu() throws Exception {
        MainCalendarView calendar = openCalendar();
        clickText(calendar, calendar.getContext().getString(R.string.calrem_menu));
        DrawerLayout menu = ((MainHomeActivity) calendar.getContext()).findViewById(R.id.drawerLayout);
        // A second on, the frame drawn then moves the menu to where its slide ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.computeScroll();
        AppTestSupport.idle();
        assertTrue(menu.isDrawerOpen(Gravity.START));
    }

    @Test
    public void titleImport_aPickedDeviceEventBecomesANoteOnItsDay() throws Exception {
        // Registers the calendar provider under the CalendarContract authority so the inserts
        // below and the app's import read real rows.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        CalendarInfo later = day(3);
        for (String title : new String[]{"Dentist", "Gym"}) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            // Each event runs 09:00 to 10:00 after the day's base millis.
            event.put(CalendarContract.Events.DTSTART, later.getTimeInMillis() + 9 * 3600000L);
            event.put(CalendarContract.Events.DTEND, later.getTimeInMillis() + 10 * 3600000L);
            event.put(CalendarContract.Events.DESCRIPTION, "at nine");
            RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        }
        // READ_CALENDAR is granted so the import can query the events.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        MainCalendarView calendar = openCalendar();
        clickText(calendar, calendar.getContext().getString(R.string.calrem_import));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first list item is checked before confirming, so one note is expected, carrying
        // the Dentist title and its description.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        List<NoteInfo> notes = NoteCore.getInstance().getNoteModule().getNoteInfoCalendar();
        assertEquals(1, notes.size());
        // The note gets the day's base millis as its calendar time, not the event's 09:00 start.
        assertEquals(later.getTimeInMillis(), (long) notes.get(0).getCalendarTime());
        assertTrue(notes.get(0).getContent().contains("Dentist") && notes.get(0).getContent().contains("at nine"));
        AppTestSupport.waitFor(() -> marked(calendar, later, notes.get(0)));
    }

    // ===== helpers =====

    /** Today plus the given days, as a calendar day. */
    private static CalendarInfo day(int plusDays) {
        // Adding days through Calendar carries across month and year ends; for example Dec 30 plus
        // 3 gives Jan 2 of the next year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        CalendarInfo info = new CalendarInfo();
        info.year = c.get(Calendar.YEAR);
        // Stored 1-based, matching CalendarInfo.month.
        info.month = c.get(Calendar.MONTH) + 1;
        info.day = c.get(Calendar.DAY_OF_MONTH);
        return info;
    }

    /** Stores a text note: on a calendar day (calendarTime > 0), or with a reminder at 10:00 of remindDay. */
    private static NoteInfo store(long calendarTime, CalendarInfo remindDay, CustomRemind remind) {
        // Pre-increment, so the first id is one above the seed.
        long id = ++nextId;
        NoteInfo note = new NoteInfo();
        note.setType(1);
        note.setNote_client_id(id);
        note.setUserId(AppUtils.getUserId());
        // The seed is wall-clock milliseconds, so dividing by 1000 gives a creation time in
        // seconds.
        note.setCreateTime(id / 1000);
        note.setIsDel(0);
        note.setIsUpload(0);
        note.setBgColor(0);
        // Text, description and config title all read "n<id>", which the share test matches
        // against.
        note.setContent("{\"text\":\"n" + id + "\",\"description\":\"n" + id + "\"}");
        NoteConfig config = new NoteConfig();
        config.setTitle("n" + id);
        note.setConfig(GsonUtil.getInstance().toJson(config));
        note.setCalendarTime(calendarTime);
        // A reminder is set only when a reminder day is given; a CustomRemind passed without a day
        // is ignored.
        if (remindDay != null) {
            note.setIsRemind(1);
            note.setYearRemind(remindDay.year);
            // The remind month is stored 0-based, so March (3 in CalendarInfo) is saved as 2.
            note.setMonthRemind(remindDay.month - 1);
            note.setDayRemind(remindDay.day);
            note.setHourRemind(10);
            note.setMinuteRemind(0);
            if (remind != null) {
                note.setCustomRemind(GsonUtil.getInstance().toJson(remind));
            }
        } else {
            note.setIsRemind(0);
        }
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        return note;
    }

    /** Starts the home and swipes to its calendar page. */
    private static MainCalendarView openCalendar() {
        MainHomeActivity home = AppTestSupport.startHome();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        AppTestSupport.idle();
        return find(home.getWindow().getDecorView(), MainCalendarView.class);
    }

    private static boolean marked(MainCalendarView calendar, CalendarInfo day, NoteInfo note) {
        // The scheme map is keyed by the day's toString.
        CalendarInfo info = calendar.getCalendarSchemeData().get(day.toString());
        if (info == null || info.schemes == null) {
            return false;
        }
        for (CalendarInfo.Scheme scheme : info.schemes) {
            if (scheme.schemeId == note.getNote_client_id()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the day on the month page until its day pages open; returns the shown page. */
    private static CalendarNoteContentView openDay(MainCalendarView calendar, CalendarInfo day) throws Exception {
        ViewPager months = calendar.calendarView.monthPager;
        // The current month page is found by a view tag equal to its pager position.
        View month = months.findViewWithTag(months.getCurrentItem());
        List<CalendarInfo> items = calendar.calendarView.getCurrentMonthCalendars();
        int index = items.indexOf(day);
        // The tap lands in the centre of the day's cell: column index%7, row index/7, with rows =
        // items/7; for example with 42 cells index 10 gives column 3 and row 1, so x = 3.5·w/7 and
        // y = 1.5·h/6.
        float x = (index % 7 + 0.5f) * month.getWidth() / 7f;
        float y = (index / 7 + 0.5f) * month.getHeight() / (items.size() / 7f);
        // At most two taps, stopping as soon as CalendarPageDialog.isShow turns true.
        for (int i = 0; i < 2 && !CalendarPageDialog.isShow; i++) {
            long now = SystemClock.uptimeMillis();
            month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            AppTestSupport.idle();
        }
        CalendarPageDialog dialog = (CalendarPageDialog) ShadowDialog.getLatestDialog();
        // The dialog's page view appears after the dialog itself, so it is polled for before use.
        AppTestSupport.waitFor(() -> dialog.wrapperAdapter.getViewAt(dialog.currentPosition) != null);
        assertEquals(day, dialog.currentInfo);
        return (CalendarNoteContentView) dialog.wrapperAdapter.getViewAt(dialog.currentPosition);
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    private static void clickText(View root, String text) {
        View found = findText(root, text);
        assertNotNull(text, found);
        // Climbs parents until a clickable view is found, so a label inside a clickable row clicks
        // the row.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        AppTestSupport.idle();
    }

    private static View findText(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text with the same characters
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = findText(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
