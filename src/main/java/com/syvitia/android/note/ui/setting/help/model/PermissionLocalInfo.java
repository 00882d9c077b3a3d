/*
 * Describes one permission entry on the help screens: a code that PermissionChecker maps to a live
 * check, plus an icon, title, description and checked flag. Each factory builds a new entry for
 * one code and reads its localized texts from the NoteCore application context. NoteCore must
 * therefore be initialized before any factory runs. Identity rests on the code alone, because
 * equals and hashCode ignore every other field.
 */
package com.syvitia.android.note.ui.setting.help.model;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.NoteCore;

import java.io.Serializable;

public class PermissionLocalInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Key into PermissionChecker.checkPermissionByCode; the factories below use the values 0 to 8.
     */
    public int permissionCode;  //权限号码(前台服务表示service_running)
    /**
     * Every factory sets it to false, and PermissionChecker never reads it.
     */
    public boolean checked;  //选中
    public int icon;   //图标
    public String title;
    public String desc;

    /**
     * Code 1 passes on MIUI auto start status 1, or on the stored auto-start flag.
     */
    public static PermissionLocalInfo createAutoStartInfo() {
        PermissionLocalInfo item = new PermissionLocalInfo();
        item.permissionCode = 1;    // AutoStart
        item.checked = false;
        item.icon = R.drawable.ic_note_notice_automatic;
        item.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_back_start);
        item.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_automatically);
        return item;
    }

    /**
     * Code 5 is checked through FloatPermissionUtil.hasFloatPermission.
     */
    public static PermissionLocalInfo createFloatInfo() {
        PermissionLocalInfo item = new PermissionLocalInfo();
        item.permissionCode = 5;    // REQUEST_OVERLAY
        item.checked = false;
        item.icon = R.drawable.ic_note_notice_top; //悬浮窗
        item.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_application);
        item.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_window_functions);
        return item;
    }

    /**
     * Code 7, which PermissionChecker checks as whether NoteAccessibilityService is enabled.
     */
    public static PermissionLocalInfo createSaveModeInfo() {
        PermissionLocalInfo item = new PermissionLocalInfo();
        item.permissionCode = 7;
        item.checked = false;
        item.icon = R.drawable.ic_note_notice_power;
        item.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_power_saving);
        item.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_consumption);
        return item;
    }

    /**
     * Code 2; PermissionChecker adds this item only from API 23.
     */
    public static PermissionLocalInfo createBatteryIgnoreInfo() {
        PermissionLocalInfo info = new PermissionLocalInfo();
        info.permissionCode = 2;
        info.checked = false;
        info.icon = R.drawable.ic_note_notice_battery; //省电优化
        info.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_battery_optimization);
        info.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_lock_screen);
        return info;
    }

    /**
     * Code 6, checked by reading NoteForegroundService.isRunning.
     */
    public static PermissionLocalInfo createForeServiceInfo() {
        PermissionLocalInfo info = new PermissionLocalInfo();
        info.permissionCode = 6;
        info.checked = false;
        info.icon = R.drawable.ic_note_notice_look; //看
        info.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_front_service);
        info.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_foreground);
        return info;
    }

    /**
     * Code 3, checked as listener access before KitKat and as app notifications being enabled
     * after that.
     */
    public static PermissionLocalInfo createNotificationInfo() {
        PermissionLocalInfo info = new PermissionLocalInfo();
        info.permissionCode = 3;
        info.checked = false;
        info.icon = R.drawable.ic_note_notice_notice; //铃铛
        info.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_open_right);
        info.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_quick_entry);
        return info;
    }

    /**
     * Code 4; getServicePermissionList adds this item only while admin is already active.
     */
    public static PermissionLocalInfo createDeviceAdminInfo() {
        PermissionLocalInfo info = new PermissionLocalInfo();
        info.permissionCode = 4;
        info.checked = false;
        info.icon = R.drawable.ic_note_notice_management; //后台管理
        info.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_device);
        info.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_avoid_cancel);
        return info;
    }

    /**
     * Code 0 passes only when the MIUI background pop-up status equals 1.
     */
    public static PermissionLocalInfo createBgPopUp() {
        PermissionLocalInfo info = new PermissionLocalInfo();
        info.permissionCode = 0;    // BG POP UP
        info.checked = false;
        info.icon = R.drawable.ic_note_notice_pop_ups;
        info.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_background_window);
        info.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_show_normal_display);
        return info;
    }

    /***
     * 息屏显示
     */
    public static PermissionLocalInfo createMiuiLockScreenInfo() {
        // Code 8 passes only when the MIUI lock screen display status equals 1.
        PermissionLocalInfo item = new PermissionLocalInfo();
        item.permissionCode = 8;
        item.checked = false;
        item.icon = R.drawable.ic_note_notice_lock;
        item.title = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_lock_right);
        item.desc = NoteCore.getInstance().getAppContext().getString(R.string.guide_txt_normal_use);
        return item;
    }


    /**
     * Two entries with the same code are equal even when their texts or checked flag differ, so
     * List.contains, indexOf and remove match entries by code alone.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof PermissionLocalInfo) {
            PermissionLocalInfo p = (PermissionLocalInfo) obj;
            return p.permissionCode == permissionCode;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returns the code itself, which is consistent with equals. In a HashSet, entries with the
        // same code collapse into one.
        return permissionCode;
    }
}
