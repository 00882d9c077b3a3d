package com.syvitia.app.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Knows the auto-start settings screens that some phone makers add to their systems.
 */
public class AutoStartUtil {

    /** Maker (lower case), package and activity of the known auto-start screens. */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"redmi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"oppo", "com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.security.SHOW_APPSEC"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"oneplus", "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"},
    };

    /**
     * True when this phone's maker has an auto-start screen. With checkInstalled, that screen must
     * also be present on this phone.
     */
    public static boolean isAutoStartSupported(Context context, boolean checkInstalled) {
        List<Intent> intents = getAutoStartIntents();
        if (intents.isEmpty()) {
            return false;
        }
        if (!checkInstalled) {
            return true;
        }
        return findInstalled(context, intents) != null;
    }

    /** The intents of this maker's auto-start screens, most likely first. */
    static List<Intent> getAutoStartIntents() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        List<Intent> list = new ArrayList<>();
        for (String[] screen : SCREENS) {
            if (maker.contains(screen[0])) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(screen[1], screen[2]));
                list.add(intent);
            }
        }
        return list;
    }

    /** The first intent an installed activity answers, or null. */
    static Intent findInstalled(Context context, List<Intent> intents) {
        PackageManager pm = context.getPackageManager();
        for (Intent intent : intents) {
            if (!pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                return intent;
            }
        }
        return null;
    }
}
