package com.syvitia.app.framework.util.permission.rom.miui;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * MIUI's own app permissions (start in the background, show on the lock screen, autostart). MIUI
 * keeps them as extra app-op codes, read here through AppOpsManager. Status 1 means granted, 0
 * refused, -1 unknown (not MIUI, or the op could not be read).
 */
public class MiuiPermissionUtil {
    private static final int OP_AUTO_START = 10008;
    private static final int OP_SHOW_WHEN_LOCKED = 10020;
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    /** MIUI sets the system property ro.miui.ui.version.name. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** "Open new windows while running in the background". */
    public static int getBgPopUpStatus(Context context) {
        return checkOp(context, OP_BACKGROUND_START_ACTIVITY);
    }

    public static int getAutoStartStatus(Context context) {
        return checkOp(context, OP_AUTO_START);
    }

    /** "Show on lock screen". */
    public static int getLockScreenShowStatus(Context context) {
        return checkOp(context, OP_SHOW_WHEN_LOCKED);
    }

    /** Opens MIUI's permission editor for this app, or the app's details page elsewhere. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    private static int checkOp(Context context, int op) {
        if (!isMiui()) {
            return -1;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
