package com.syvitia.android.note.service;

import android.app.Notification;
import android.content.Intent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.setting.SettingTest;
import com.syvitia.note.core.module.system.ConfigMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NoteForegroundServiceTest {

    @Test
    public void notificationBarSettingRunsTheForegroundService() {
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

        ServiceController<NoteForegroundService> service = Robolectric.buildService(NoteForegroundService.class, started).create().startCommand(0, 1);
        assertTrue(NoteForegroundService.isRunning);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(edit.getString(R.string.calrem_notification_service), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        service.destroy();
        assertFalse(NoteForegroundService.isRunning);
    }
}
