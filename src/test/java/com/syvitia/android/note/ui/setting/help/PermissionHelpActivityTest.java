/*
 * Checks the settings' permission help screens. performCount opens the overview from the settings
 * row and returns its granted count: 0/3 when nothing is granted, 1/3 once battery optimizations
 * are ignored. The second test runs the help screen's device-admin row through setting the admin
 * and cancelling it, checking the row's label after each step.
 */
package com.syvitia.android.note.ui.setting.help;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.receiver.AdminReceiver;
import com.syvitia.android.note.ui.setting.SettingActivity;
import com.syvitia.android.note.ui.setting.SettingTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PermissionHelpActivityTest {

    /**
     * Taps the authorization row, catches the PermissionHelpActivity it starts and returns the
     * last space-separated word of the perform row's description. For example, "... 1/3" gives
     * "1/3"; a text with no space comes back whole, since lastIndexOf gives -1 and the substring
     * starts at 0.
     */
    private static String performCount(SettingActivity settings) {
        SettingTest.click(settings, R.string.guide_title_authorization);
        PermissionHelpActivity overview = AppTestSupport.startNext(settings, PermissionHelpActivity.class);
        String text = ((TextView) overview.findViewById(R.id.performLayout).findViewById(R.id.desc)).getText().toString();
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    @Test
    public void overviewCountsWhatIsGranted() {
        SettingActivity settings = SettingTest.openSettings();
        assertEquals("0/3", performCount(settings));
        // Granting one of the three permissions should raise the count by one when the overview is
        // opened again.
        shadowOf((PowerManager) settings.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(settings.getPackageName(), true);
        // The finally block turns the battery flag off again even when the assertion fails.
        try {
            assertEquals("1/3", performCount(settings));
        } finally {
            shadowOf((PowerManager) settings.getSystemService(Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(settings.getPackageName(), false);
        }
    }

    @Test
    public void helpDeviceAdminRowSetsAndCancelsTheAdmin() {
        SettingActivity settings = SettingTest.openSettings();
        SettingTest.click(settings, R.string.help_title_help);
        HelpActivity help = AppTestSupport.startNext(settings, HelpActivity.class);
        TextView row = help.findViewById(R.id.setting3);
        assertEquals(help.getString(R.string.help_btn_setting), row.getText().toString());

        row.performClick();
        // The click is expected to ask the system, for a result, to add a device admin.
        android.content.Intent request = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(help, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) help.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active in the shadow before the result is delivered, so the screen
        // sees an active admin when it handles the result and switches the label to cancel.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(help).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(help.getString(R.string.help_btn_cancelsetting), row.getText().toString());

        // A second tap on the same row drops the admin and puts the label back.
        row.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals(help.getString(R.string.help_btn_setting), row.getText().toString());
    }
}
