package com.syvitia.app.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system settings screens for this app.
 */
public class SystemSettingsUtil {

    /**
     * Opens the phone maker's auto-start screen, or this app's details screen in the system
     * settings where there is none. With newTask the screen starts in a task of its own.
     * Returns false when nothing could be opened.
     */
    public static boolean openAutoStartSettings(Activity activity, boolean newTask) {
        Intent intent = AutoStartUtil.findInstalled(activity, AutoStartUtil.getAutoStartIntents());
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
