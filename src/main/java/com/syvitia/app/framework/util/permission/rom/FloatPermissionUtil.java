package com.syvitia.app.framework.util.permission.rom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;

/**
 * The "display over other apps" (overlay window) permission: check it and open its settings page.
 */
public class FloatPermissionUtil {
    public static final int REQUEST_CODE_OVERLAY = 0x7200;

    /** Below Android 6.0 the permission is granted at install. */
    public static boolean hasFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** Asks for the permission: opens this app's overlay settings page, expecting a result. */
    public static void request(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                activity.startActivityForResult(overlaySettingsIntent(activity), REQUEST_CODE_OVERLAY);
            } catch (ActivityNotFoundException e) {
                openSettings(activity);
            }
        }
    }

    /** Opens the overlay settings page, or the app's details page where it doesn't exist. */
    public static void openSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                activity.startActivity(overlaySettingsIntent(activity));
                return;
            } catch (ActivityNotFoundException e) {
                // falls through to the app details page
            }
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(R.string.uifw_overlay_settings_missing);
        }
    }

    private static Intent overlaySettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
}
