/*
 * Tests for NoteForegroundService: the settings switch for the menu notification stops and then
 * starts it, and its foreground notification shows the title and today's count of calendar notes.
 * The second test runs under a UTC+14 default time zone and restores the previous zone in finally,
 * so later tests are unaffected.
 */
package com.syvitia.android.note.service;

import android.app.Notification;
import android.content.Intent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.setting.SettingTest;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NoteForegroundServiceTest {

    @Test
    public void notificationBarSettingRunsTheForegroundService() {
        // Starting from true makes the first click turn the setting off and stop the service, and
        // the second click turn it on and start it.
        ConfigMng.setMenuNotificationStatus(true);
        android.app.Activity edit = SettingTest.openSection(R.string.settings_txt_section_edit);
        SettingTest.click(edit, R.string.settings_txt_menu_notification);
        assertFalse(ConfigMng.getMenuNotificationStatus());
        assertEquals(NoteForegroundService.class.getName(), shadowOf(edit).getNextStoppedService().getComponent().getClassName());
        SettingTest.click(edit, R.string.settings_txt_menu_notification);
        assertTrue(ConfigMng.getMenuNotificationStatus());
        Intent started = shadowOf(edit).getNextStartedService();
        assertNotNull("service started", started);
        assertEquals(NoteForegroundService.class.getName(), started.getComponent().getClassName());

        // The service is built from the very intent the setting started; startCommand passes flags
        // 0 and start id 1.
        ServiceController<NoteForegroundService> service = Robolectric.buildService(NoteForegroundService.class, started).create().startCommand(0, 1);
        // isRunning is a static flag that is true after the start command and false again after
        // destroy.
        assertTrue(NoteForegroundService.isRunning);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(edit.getString(R.string.calrem_notification_service), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        service.destroy();
        assertFalse(NoteForegroundService.isRunning);
    }

    /** In a zone 14 hours ahead of UTC, calendar notes at 00:30 and 23:30 local time both fall today. */
    @Test
    public void calendarNotesAtBothEndsOfTheLocalDayAreCountedToday() {
        TimeZone zone = TimeZone.getDefault();
        // Kiritimati is UTC+14, so 00:30 local is 10:30 UTC of the previous day and 23:30 local is
        // 09:30 UTC of the same day; only a count based on the local day puts both notes on today.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            List<Long> ids = new ArrayList<>();
            for (NoteInfo n : NoteCore.getInstance().getNoteModule().getAllNoteInfo()) {
                ids.add(n.getNote_client_id());
            }
            // Every existing note is deleted so the expected count is exactly the two saved below.
            NoteCore.getInstance().getNoteModule().delNoteInfos(ids);
            for (int hour : new int[]{0, 23}) {
                // Calendar.getInstance reads the new default zone, so the hours set are local
                // Kiritimati hours; seconds and milliseconds stay those of now.
                Calendar at = Calendar.getInstance();
                at.set(Calendar.HOUR_OF_DAY, hour);
                at.set(Calendar.MINUTE, 30);
                NoteInfo note = new NoteInfo();
                note.setType(1);
                note.setNote_client_id(System.nanoTime());
                note.setUserId(AppUtils.getUserId());
                note.setIsDel(0);
                note.setContent("{\"text\":\"at " + hour + "\"}");
                note.setCalendarTime(at.getTimeInMillis());
                NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
            }
            NoteCore.getInstance().getNoteModule().resetTodayNotes();

            ServiceController<NoteForegroundService> service = Robolectric.buildService(NoteForegroundService.class).create().startCommand(0, 1);
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            // The expected text is the today string formatted with the count 2.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.calrem_notification_today, 2),
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            service.destroy();
        } finally {
            // Restored in finally so a failed assertion can't leave later tests in UTC+14.
            TimeZone.setDefault(zone);
        }
    }
}
