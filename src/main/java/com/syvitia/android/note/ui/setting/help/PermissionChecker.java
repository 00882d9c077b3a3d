/*
 * Decides whether the app holds each special permission the help screens ask for, and builds the
 * permission item lists those screens show. Callers check a single PermissionLocalInfo through
 * checkPermission, or a whole screen through checkPermissionGroup. The group check picks a list
 * with getPermissionListByType and requires every item's code to pass checkPermissionByCode. The
 * chosen list depends on MiuiPermissionUtil.isMiui() and on the API level, and the codes come from
 * the PermissionLocalInfo factories. No state is kept here; the static
 * NoteForegroundService.isRunning flag is read directly.
 */
package com.syvitia.android.note.ui.setting.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syvitia.util.Logger;
import com.syvitia.android.note.receiver.AdminReceiver;
import com.syvitia.android.note.service.NoteAccessibilityService;
import com.syvitia.android.note.service.NoteForegroundService;
import com.syvitia.android.note.ui.setting.help.model.PermissionLocalInfo;
import com.syvitia.app.framework.util.AutoStartUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.permission.rom.FloatPermissionUtil;
import com.syvitia.app.framework.util.permission.rom.miui.MiuiPermissionUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {

    /**
     * Only permissionCode is used, so the item's title, icon and checked flag have no effect on
     * the answer.
     */
    public static boolean checkPermission(Context context, PermissionLocalInfo info) {
        return checkPermissionByCode(context, info.permissionCode);
    }

    /**
     * Returns true only if every item in the list for key passes, so an empty list would also give
     * true. Key 6 returns true right away off MIUI, so its fallback list is never checked there.
     * An unknown key gives a null list and therefore false. Example: key 2 off MIUI checks auto
     * start (code 1, only when supported) and then code 7.
     */
    public static boolean checkPermissionGroup(Context context, int key) {
        if (key == 6) {
            if (!MiuiPermissionUtil.isMiui())
                return true;
        }
        List<PermissionLocalInfo> list = getPermissionListByType(key);
        if (list == null) {
            return false;
        }
        for (PermissionLocalInfo info : list) {
            if (!PermissionChecker.checkPermissionByCode(context, info.permissionCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a permission code to its live check, and any unknown code gives false. Codes 0 and 8
     * pass only when their MIUI status equals 1. Code 6 reads the foreground service flag, and
     * code 7 asks whether NoteAccessibilityService is enabled as an accessibility service.
     */
    private static boolean checkPermissionByCode(Context context, int permissionCode) {
        switch (permissionCode) {
            case 0:
                return MiuiPermissionUtil.getBgPopUpStatus(context) == 1;
            case 1:
                // By Java precedence this is (isMiui and MIUI auto start status is 1) or the
                // stored ConfigMng auto-start flag, so off MIUI only the stored flag counts.
                return MiuiPermissionUtil.isMiui() && MiuiPermissionUtil.getAutoStartStatus(context) == 1 || ConfigMng.getAutoStartPermissionStatus();
            case 2:
                return isIgnoringBatteryOptimizations(context);
            case 3:
                return isNotificationListenerEnabled(context);
            case 4:
                return isDeviceAdminActive(context);
            case 5:
                return FloatPermissionUtil.hasFloatPermission(context);
            case 6:
                return NoteForegroundService.isRunning;
            case 7:
                return ShareUtil.isAccessibilityServiceEnabled(NoteAccessibilityService.class.getName(), context);
            case 8:
                return MiuiPermissionUtil.getLockScreenShowStatus(context) == 1;
            default:
                return false;
        }
    }

    /**
     * Chooses the item list for a help screen key, and keys 4 and 5 share one list. Anything
     * outside 1 to 6 returns null, which checkPermissionGroup treats as not granted. Every branch
     * builds new ArrayLists, so callers may modify the result.
     */
    private static List<PermissionLocalInfo> getPermissionListByType(int key) {
        // Read once so every branch below works from the same MIUI result.
        boolean emuiOS = MiuiPermissionUtil.isMiui();
        switch (key) {
            case 1:
                // 管家后台弹窗
                if (emuiOS) {
                    return getBgPopUpPermissionList();
                }
                // 浮窗显示
                return getFloatPermissionList();
            case 2:
                // 省电和自启动
                if (emuiOS) {
                    return getMiuiPermissionList();
                }
                return getBasicPermissionList();
            case 3:
                // 电池优化（6.0及以上）-->前台服务-->通知使用权-->设备管理器
                return getServicePermissionList();
            case 4:
            case 5:
                // 管家后台弹窗+显示悬浮窗
                if (emuiOS) {
                    return getBgPopUpAndFloatPermissionList();
                }
                return getFloatOnlyPermissionList();
            case 6:
                // 后台弹窗+息屏显示
                if (emuiOS) {
                    return getBgPopUpAndLockScreenPermissionList();
                }
                return getFallbackFloatPermissionList();
            default:
                break;
        }
        return null;
    }

    /**
     * On MIUI both the overlay permission and background pop-up (code 0) are required; elsewhere
     * only the overlay permission counts.
     */
    public static boolean hasFloatAndBgPermission(Context context) {
        if (MiuiPermissionUtil.isMiui()) {
            return FloatPermissionUtil.hasFloatPermission(context) && checkPermissionByCode(context, 0);
        }
        return FloatPermissionUtil.hasFloatPermission(context);
    }

    /**
     * Off MIUI there is nothing to check and it returns true. On MIUI both background pop-up (0)
     * and lock screen display (8) must report status 1.
     */
    public static boolean hasBgPopUpAndLockScreenPermission(Context context) {
        if (MiuiPermissionUtil.isMiui()) {
            return checkPermissionByCode(context, 0) && checkPermissionByCode(context, 8);
        }
        return true;
    }

    /**
     * 电池优化白名单
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Before API 23 there is no battery optimization whitelist, so the app is treated as
        // exempt.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // Before KitKat the secure setting string is searched for the package name. A missing
        // setting counts as disabled.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            boolean enable = false;
            if (flat != null) {
                enable = flat.contains(pkgName);
                Logger.debug("检测通知使用权限==" + enable);
            } else {
                Logger.debug("检测通知使用权限==flat null");
            }
            return enable;
        } else {
            // From KitKat on, this reports whether the app's own notifications are enabled, not
            // whether listener access is granted.
            return areNotificationsEnabled2(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean areNotificationsEnabled2(final Context context) {
        // On O and later, importance NONE means notifications are blocked; earlier versions ask
        // areNotificationsEnabled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return NotificationManagerCompat.from(context).getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * 设备管理器
     */
    public static boolean isDeviceAdminActive(Context context) {
        boolean result = false;
        // 得到Device Policy的句柄
        ComponentName comp = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager devicePolicyMgr = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // 判断是否激活了
        if (devicePolicyMgr.isAdminActive(comp)) {
            result = true;
        }
        return result;
    }

    /**
     * 前台服务
     */
    public static boolean isServiceRunning(Context context) {
        // Counts as running if either the foreground service flag is set or the accessibility
        // service is enabled, whereas code 6 reads only the flag.
        return NoteForegroundService.isRunning || ShareUtil.isAccessibilityServiceEnabled(NoteAccessibilityService.class.getName(), context);
    }


    /**
     * 普通：
     * 省电优化
     * 自启动
     */
    public static List<PermissionLocalInfo> getBasicPermissionList() {
        // Auto start comes first, and only when AutoStartUtil reports it is supported. The power
        // saving item (code 7) is always added, so the list is never empty.
        List<PermissionLocalInfo> list = new ArrayList<>();
        if (AutoStartUtil.isAutoStartSupported(NoteCore.getInstance().getAppContext(), true)) {
            list.add(PermissionLocalInfo.createAutoStartInfo());
        }
        list.add(PermissionLocalInfo.createSaveModeInfo());
        return list;
    }

    /**
     * miui：
     * 省电优化
     * 自启动
     * 后台弹窗
     * 息屏显示
     */
    public static List<PermissionLocalInfo> getMiuiPermissionList() {
        // Both inserts go to index 0, so the later insert ends up first. The result is [bgPopUp 0,
        // lockScreen 8, autoStart 1 if supported, saveMode 7].
        List<PermissionLocalInfo> permissionList = getBasicPermissionList();
        permissionList.add(0, PermissionLocalInfo.createMiuiLockScreenInfo());
        permissionList.add(0, PermissionLocalInfo.createBgPopUp());
        return permissionList;
    }

    // 浮窗显示
    public static List<PermissionLocalInfo> getFloatPermissionList() {
        // Order is auto start (if supported), then overlay (5), then power saving (7).
        List<PermissionLocalInfo> list = new ArrayList<>();
        if (AutoStartUtil.isAutoStartSupported(NoteCore.getInstance().getAppContext(), true)) {
            list.add(PermissionLocalInfo.createAutoStartInfo());
        }
        list.add(PermissionLocalInfo.createFloatInfo());
        list.add(PermissionLocalInfo.createSaveModeInfo());
        return list;
    }

    public static List<PermissionLocalInfo> getBgPopUpPermissionList() {
        // Prepends background pop-up to the overlay list, giving [0, 1 if supported, 5, 7].
        List<PermissionLocalInfo> list = getFloatPermissionList();
        list.add(0, PermissionLocalInfo.createBgPopUp());
        return list;
    }

    /**
     * 前台服务所需权限
     */
    public static List<PermissionLocalInfo> getServicePermissionList() {
        List<PermissionLocalInfo> list = new ArrayList<>();
        // The battery item is added only from API 23, matching isIgnoringBatteryOptimizations,
        // which returns true below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            list.add(PermissionLocalInfo.createBatteryIgnoreInfo());
        }
        list.add(PermissionLocalInfo.createForeServiceInfo());
        list.add(PermissionLocalInfo.createNotificationInfo());
        // 设备管理器
        if (checkPermissionByCode(NoteCore.getInstance().getAppContext(), 4)) {
            list.add(PermissionLocalInfo.createDeviceAdminInfo());
        }
        return list;
    }

    // 浮窗权限
    public static List<PermissionLocalInfo> getFloatOnlyPermissionList() {
        List<PermissionLocalInfo> list = new ArrayList<>();
        list.add(PermissionLocalInfo.createFloatInfo());
        return list;
    }

    /**
     * Holds the same single overlay item as getFloatOnlyPermissionList. It is the key 6 list off
     * MIUI, but checkPermissionGroup returns before reaching it for that key.
     */
    public static List<PermissionLocalInfo> getFallbackFloatPermissionList() {
        List<PermissionLocalInfo> list = new ArrayList<>();
        list.add(PermissionLocalInfo.createFloatInfo());
        return list;
    }

    /**
     * Order is background pop-up (0), then overlay (5).
     */
    public static List<PermissionLocalInfo> getBgPopUpAndFloatPermissionList() {
        List<PermissionLocalInfo> list = new ArrayList<>();
        list.add(PermissionLocalInfo.createBgPopUp());
        list.add(PermissionLocalInfo.createFloatInfo());
        return list;
    }

    /**
     * Order is background pop-up (0), then lock screen display (8).
     */
    public static List<PermissionLocalInfo> getBgPopUpAndLockScreenPermissionList() {
        List<PermissionLocalInfo> list = new ArrayList<>();
        list.add(PermissionLocalInfo.createBgPopUp());
        list.add(PermissionLocalInfo.createMiuiLockScreenInfo());
        return list;
    }

    public static boolean hasCalendarPermission(Activity context) {
        // Checks the runtime grant of READ_CALENDAR; the Activity is used only as a Context.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCalendarPermission(Activity context) {
        // 0x312 is the request code the Activity receives back in onRequestPermissionsResult; the
        // result is not handled here.
        ActivityCompat.requestPermissions(context, new String[]{android.Manifest.permission.READ_CALENDAR}, 0x312);
    }


}
