/*
 * Robolectric tests of note reminders. Each test saves a note through NoteCore, drives the home
 * screen's long-press menu and the date, time and repeat dialogs, then checks the alarm in the
 * shadow AlarmManager, the stored NoteInfo fields, and the notification shown when the alarm's
 * PendingIntent is sent. An alarm is tied to its note by the "NoteInfoStr" long extra equal to
 * note_client_id, and a notification by EXTRA_TEXT equal to the note's description. Every saved
 * note is tracked and marked deleted after each test. Alarm times are compared to the minute
 * because seconds and milliseconds differ between the picked time and the scheduled one.
 */
package com.syvitia.android.note.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.notification.CloseRemindSelectActivity;
import com.syvitia.android.note.notification.DelaySelectActivity;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Note reminders from the home: set, fire, notify, delay, close, cancel. */
@RunWith(AppTestRunner.class)
public class RemindTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The application context, shared by the alarm and notification shadows and string lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private MainHomeActivity home;
    /**
     * Set by remind from the date picker before a date is chosen; only pastDaysCannotBePicked
     * reads it.
     */
    private long minDate;

    /**
     * Each note saveNote created in this test, for dropNotes to mark deleted afterwards.
     */
    private final java.util.List<NoteInfo> notes = new java.util.ArrayList<>();

    @After
    public void dropNotes() {
        // Each note is re-read from storage because the app may have changed it since it was
        // saved. A note no longer found is skipped, and the others are flagged deleted instead of
        // removed.
        for (NoteInfo note : notes) {
            NoteInfo stored = stored(note);
            if (stored != null) {
                stored.setIsDel(1);
                NoteCore.getInstance().getNoteModule().saveNoteInfo(stored);
            }
        }
    }

    /**
     * Builds a type-1 note whose content is an ImageTextNote JSON holding the given text, which
     * textOf reads back and the home row shows. System.nanoTime gives a client id distinct from
     * earlier notes, and that id links the note to its alarm. The create and update times are in
     * seconds.
     */
    private NoteInfo saveNote(String text) {
        NoteInfo note = new NoteInfo();
        note.setType(1);
        note.setNote_client_id(System.nanoTime());
        note.setCreateTime(System.currentTimeMillis() / 1000);
        note.setUpdateTime(System.currentTimeMillis() / 1000);
        note.setIsDel(0);
        note.setIsUpload(0);
        ImageTextNote content = new ImageTextNote();
        content.setDescription(text);
        note.setContent(GsonUtil.getInstance().toJson(content));
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        notes.add(note);
        return note;
    }

    /** Clicks the clickable view around the given text. */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clickIn(Dialog dialog, String text) {
        assertTrue(text, click(dialog.getWindow().getDecorView(), text));
        // Idling runs the work the click posted, such as the next dialog opening.
        AppTestSupport.idle();
    }

    /** Home: long-press the note's row, then the given entry of the "more" menu. */
    private void homeMenu(String text, int item) throws Exception {
        home = AppTestSupport.startHome();
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        // A one-element array lets the polling lambda store the row. Each adapter position is
        // scrolled to because RecyclerView only has child views for rows on screen.
        View[] found = new View[1];
        AppTestSupport.waitFor(() -> {
            for (int p = 0; p < rows.getAdapter().getItemCount() && found[0] == null; p++) {
                rows.scrollToPosition(p);
                AppTestSupport.idle();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if (hasText(rows.getChildAt(i), text)) {
                        found[0] = rows.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        View row = found[0];
        ((BaseHomeViewHolder) rows.getChildViewHolder(row)).contentView.performLongClick();
        home.findViewById(R.id.fl_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(click(menu.getContentView(), home.getString(item)));
        AppTestSupport.idle();
    }

    /**
     * Matches on contains rather than equals, so a row whose text holds more than the note's
     * unique description is still found.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets a reminder on the note from the home at the given time and picks the repeat choice. */
    private void remind(String text, Calendar at, String choice) throws Exception {
        homeMenu(text, R.string.index_btn_remind);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        minDate = date.getDatePicker().getMinDate();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        clickIn(ShadowDialog.getLatestDialog(), choice);
    }

    /**
     * Seconds are zeroed but milliseconds are not. For example, a call at 10:15:42.300 with 2
     * gives 12:15:00.300, which is why checks compare minutes.
     */
    private static Calendar inHours(int hours) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, hours);
        at.set(Calendar.SECOND, 0);
        return at;
    }

    /**
     * Integer division truncates, so 125000 ms gives minute 2, the same as 179999 ms.
     */
    private static long minute(long millis) {
        return millis / 60000;
    }

    /**
     * A missing extra reads as 0. This returns the first alarm whose saved intent carries the
     * note's client id, or null when none does.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(NoteInfo note) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getLongExtra("NoteInfoStr", 0) == note.getNote_client_id()) {
                return alarm;
            }
        }
        return null;
    }

    private NoteInfo stored(NoteInfo note) {
        return NoteCore.getInstance().getNoteModule().getNoteInfo(note.getNote_client_id());
    }

    /** Fires the note's alarm as AlarmManager would and returns the notification it shows. */
    private Notification fire(NoteInfo note) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(note);
        assertNotNull("alarm of the note", alarm);
        // Sending the PendingIntent stands in for AlarmManager firing, and idling lets the
        // receiver post its notification.
        alarm.operation.send();
        AppTestSupport.idle();
        return shown(note);
    }

    private Notification shown(NoteInfo note) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // never matches.
            if (textOf(note).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    private <T extends Activity> T open(Notification notification, int action, Class<T> type) throws Exception {
        // The action index picks a notification button; its saved intent must target the expected
        // activity, which is then built and set up with that intent.
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    @Test
    public void onceReminderIsScheduledFiresWithTheNoteAndEnds() throws Exception {
        NoteInfo note = saveNote("once " + System.nanoTime());
        Calendar at = inHours(2);
        remind(textOf(note), at, app.getString(R.string.remind_txt_once));

        // The alarm lands on the picked minute, and the note stores the reminder as on at the
        // picked hour.
        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
        assertEquals(1, (int) stored(note).getIsRemind());
        assertEquals(at.get(Calendar.HOUR_OF_DAY), (int) stored(note).getHourRemind());

        assertNotNull("notification with the note", fire(note));
        // After a once reminder fires, the note's isRemind goes back to 0.
        assertEquals(0, (int) stored(note).getIsRemind());
    }

    @Test
    public void pastDaysCannotBePicked() throws Exception {
        NoteInfo note = saveNote("past " + System.nanoTime());
        remind(textOf(note), inHours(1), app.getString(R.string.remind_txt_once));
        long now = System.currentTimeMillis();
        // The date picker's minimum must fall within the last minute up to now, so earlier days
        // are out of reach.
        assertTrue(minDate > now - 60000 && minDate <= now);
    }

    @Test
    public void weeklyReminderFiresAndArmsNextWeek() throws Exception {
        NoteInfo note = saveNote("weekly " + System.nanoTime());
        Calendar at = inHours(2);
        // The weekly choice's label is the "every" string followed by the "week" string.
        remind(textOf(note), at, app.getString(R.string.remind_txt_every) + app.getString(R.string.remind_txt_week));

        assertNotNull(fire(note));
        // After firing, the next alarm is exactly seven days later at the same minute, and the
        // reminder stays on.
        at.add(Calendar.DATE, 7);
        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
        assertEquals(1, (int) stored(note).getIsRemind());
    }

    @Test
    public void customRepeatEveryThreeDays() throws Exception {
        NoteInfo note = saveNote("custom " + System.nanoTime());
        Calendar at = inHours(2);
        remind(textOf(note), at, app.getString(R.string.remind_txt_custom));
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText every = findEdit(custom.getWindow().getDecorView());
        // The interval is typed into the first EditText of the custom dialog before it is
        // confirmed.
        every.setText("3");
        clickIn(custom, app.getString(R.string.calrem_confirm));

        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
        assertNotNull(fire(note));
        at.add(Calendar.DATE, 3);
        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
    }

    @Test
    public void customRepeatWithANumberTooLargeRepeatsEveryDay() throws Exception {
        NoteInfo note = saveNote("huge " + System.nanoTime());
        Calendar at = inHours(2);
        remind(textOf(note), at, app.getString(R.string.remind_txt_custom));
        Dialog custom = ShadowDialog.getLatestDialog();
        // 99999999999 is above Integer.MAX_VALUE (2147483647), and the next alarm is expected one
        // day after the first.
        findEdit(custom.getWindow().getDecorView()).setText("99999999999");
        clickIn(custom, app.getString(R.string.calrem_confirm));

        assertNotNull(fire(note));
        at.add(Calendar.DATE, 1);
        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
    }

    @Test
    public void overdueDailyReminderSkipsMissedDays() throws Exception {
        NoteInfo note = saveNote("overdue " + System.nanoTime());
        // The reminder is stored directly, without the dialogs, at an hour ago three days back.
        Calendar at = inHours(-1);
        at.add(Calendar.DATE, -3);
        note.setYearRemind(at.get(Calendar.YEAR));
        note.setMonthRemind(at.get(Calendar.MONTH));
        note.setDayRemind(at.get(Calendar.DAY_OF_MONTH));
        note.setHourRemind(at.get(Calendar.HOUR_OF_DAY));
        note.setMinuteRemind(at.get(Calendar.MINUTE));
        note.setIsRemind(1);
        note.setRemindId(4242);
        note.setCustomRemind("{\"type\":1}");
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);

        // The broadcast carries the same extra the scheduled alarm would, so RemindReceiver
        // handles it as a fired alarm.
        app.sendBroadcast(new Intent(app, com.syvitia.android.note.receiver.RemindReceiver.class).putExtra("NoteInfoStr", note.getNote_client_id()));
        AppTestSupport.idle();

        assertNotNull(shown(note));
        // now - 1h - 3 days + 4 days is now + 23h, the first same-clock time still ahead, so
        // missed days are not replayed.
        at.add(Calendar.DATE, 4);
        assertEquals(minute(at.getTimeInMillis()), minute(alarmOf(note).triggerAtTime));
    }

    @Test
    public void laterFromTheNotificationReschedulesIt() throws Exception {
        NoteInfo note = saveNote("later " + System.nanoTime());
        remind(textOf(note), inHours(1), app.getString(R.string.remind_txt_once));
        // Action 0 opens the delay screen, and opening it must clear the note's notification.
        DelaySelectActivity later = open(fire(note), 0, DelaySelectActivity.class);
        assertNull("notification cleared", shown(note));

        // The expected trigger time is bounded by now + 15 minutes taken before and after the
        // click.
        long before = System.currentTimeMillis() + 15 * 60000;
        assertTrue(click(later.getWindow().getDecorView(), later.getString(R.string.remind_txt_mins, "15")));
        assertTrue(later.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(note);
        assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis() + 15 * 60000);
        // The rescheduled alarm's intent carries NoteInfoDelay as true, and sending it shows the
        // note again.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("NoteInfoDelay", false));
        assertNotNull("shown again", fire(note));
    }

    @Test
    public void closeFromTheNotificationClosesDailyReminders() throws Exception {
        NoteInfo note = saveNote("close " + System.nanoTime());
        remind(textOf(note), inHours(1), app.getString(R.string.remind_txt_once));
        // Action 1 opens the close screen. The finally block restores the global flag with a
        // synchronous commit so later tests start with daily reminders on.
        CloseRemindSelectActivity close = open(fire(note), 1, CloseRemindSelectActivity.class);
        try {
            assertTrue(click(close.getWindow().getDecorView(), close.getString(R.string.remind_txt_closed)));
            assertTrue(ConfigMng.isDailyNotiClosed());
            assertNull(shown(note));
            assertTrue(close.isFinishing());
        } finally {
            ConfigMng.setDailyNotiClosed(false);
            ConfigMng.getInstance().commitSync();
        }
    }

    @Test
    public void movingTheNoteToTrashCancelsItsReminder() throws Exception {
        NoteInfo note = saveNote("trash " + System.nanoTime());
        remind(textOf(note), inHours(1), app.getString(R.string.remind_txt_once));
        assertNotNull(alarmOf(note));
        // Deleting runs through the same long-press menu and its confirm dialog. Cancelling the
        // alarm is asynchronous, hence the polling.
        homeMenu(textOf(note), R.string.index_btn_delete);
        clickIn(ShadowDialog.getLatestDialog(), app.getString(R.string.index_txt_ok));
        AppTestSupport.waitFor(() -> alarmOf(note) == null);
    }

    @Test
    public void firstReminderAsksTheModeAndForcedOnesStayOngoing() throws Exception {
        // With first-set on, a mode dialog follows the repeat choice. The finally block resets
        // only the remind type, since the test expects first-set to be cleared by the app.
        ConfigMng.setFirstSetRemind(true);
        NoteInfo note = saveNote("forced " + System.nanoTime());
        remind(textOf(note), inHours(1), app.getString(R.string.remind_txt_once));
        Dialog mode = ShadowDialog.getLatestDialog();
        try {
            mode.findViewById(R.id.ll_force).performClick();
            mode.findViewById(R.id.btnConfirm).performClick();
            AppTestSupport.idle();
            assertEquals(1, ConfigMng.getRemindType());
            assertFalse(ConfigMng.isFirstSetRemind());
            Notification shown = fire(note);
            // The forced mode the user picked must make the fired notification ongoing.
            assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        } finally {
            ConfigMng.setRemindType(0);
            ConfigMng.getInstance().commitSync();
        }
    }

    /**
     * Returns the first EditText in a depth-first walk of the tree, or null if there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    private static String textOf(NoteInfo note) {
        // Reads the description back from the note's JSON content; rows, alarms' notifications and
        // lookups all key on this text.
        return GsonUtil.getInstance().fromJson(note.getContent(), ImageTextNote.class).getDescription();
    }
}
