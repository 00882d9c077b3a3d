/*
 * Walks the user through granting a list of special permissions: background pop-up, auto-start,
 * battery-optimization exemption, notification access, device admin, floating window, a running
 * foreground service, accessibility and lock-screen display. The list is chosen from the "type"
 * extra and from whether MiuiPermissionUtil.isMiui() holds, and it is shown as a full-screen
 * dialog. A row tap or the continue button calls requestPermission, which opens the matching
 * system screen and records the code in currentPermissionCode. permissionCheckTask then polls that
 * one code every second on the main looper; on a grant it marks the entry, moves to the next
 * unchecked entry, and relaunches the activity so the rows are rebuilt. onResume reconciles state
 * after the user returns from settings: in the all-at-once modes it finishes once every entry is
 * checked, otherwise it reports device-admin and battery-optimization changes as FunctionEvent
 * objects.
 */
package com.syvitia.android.note.ui.setting.help;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.receiver.AdminReceiver;
import com.syvitia.android.note.service.NoteAccessibilityService;
import com.syvitia.android.note.service.NoteForegroundService;
import com.syvitia.android.note.ui.guide.GuideUsageActivity;
import com.syvitia.android.note.ui.main.model.LockNoteHintSettingShowEvent;
import com.syvitia.android.note.ui.main.model.LockNoteHintShowEvent;
import com.syvitia.android.note.ui.setting.dialog.ConfirmDialog;
import com.syvitia.android.note.ui.setting.help.model.PermissionLocalInfo;
import com.syvitia.android.note.ui.subscribe.RemoveAdActivity;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.SystemSettingsUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.permission.rom.FloatPermissionUtil;
import com.syvitia.app.framework.util.permission.rom.miui.MiuiPermissionUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.util.Logger;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import bolts.Task;

public class PermissionRequestDialogActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra key for the display mode, one of the ACTIVITY_TYPE_* values; onCreate falls
     * back to ACTIVITY_TYPE_REQUEST_ONE when it is absent.
     */
    private static final String ARG_ACTIVITY_TYPE = "activityType";
    /**
     * Intent extra key for requestType; when it is absent onCreate reads -1, which matches no
     * list, so the activity finishes at once.
     */
    private static final String ARG_TYPE = "type";

    // activity type
    private static final int ACTIVITY_TYPE_REQUEST_ONE = 0;
    /**
     * REQUEST_ALL shows granted rows with a tick and makes openPermissionSettings a no-op. When
     * its list has a single entry, no rows are built at all. TRANSIT_SETTINGS shares REQUEST_ALL's
     * finish-when-all-granted check in onResume, but granted rows show a button that reopens their
     * settings.
     */
    private static final int ACTIVITY_TYPE_REQUEST_ALL = 1;
    private static final int ACTIVITY_TYPE_TRANSIT_SETTINGS = 2;

    /**
     * Request code passed with every notification-settings launch in openNotificationSettings.
     */
    private static final int REQ_CODE_NOTIFICATION = 1001;
    private int activityType;

    /**
     * request permission type
     */
    private int requestType;
    private View[] guideViews;
    private RelativeLayout adLayout;
    private View closeAdView;
    private List<PermissionLocalInfo> permissionList;
    /**
     * Code of the permission that permissionCheckTask polls. It is overwritten by each
     * requestPermission call, including the recursive calls that skip entries already granted, so
     * it ends up on the first entry that really needs the user.
     */
    private int currentPermissionCode;

    private TextView getButton;
    /**
     * Time of the last grant seen by the poll; onBackPressed ignores back presses for three
     * seconds after it.
     */
    long lastActionTime;
    private PowerManager mPowerManager;
    /**
     * Set only when the battery-optimization screen was actually started, so
     * onBatteryOptimizationChanged compares states once per visit.
     */
    private boolean batteryOptRequested;
    /**
     * Last known exemption state, first read in onCreate on API 23 and above; it stays false below
     * that level.
     */
    private boolean batteryOptWasIgnored;
    /**
     * Device-admin state as last reported, used with adminRequested so that onResume sends a
     * FunctionEvent only on a change this screen asked for.
     */
    private boolean adminActive;
    private boolean adminRequested;
    /**
     * True while the auto-start settings screen may be open. Outside the all-at-once modes,
     * onResume then shows a confirmation dialog instead of checking admin and battery state,
     * because the code reads auto-start status only through MiuiPermissionUtil.
     */
    boolean waitingAutoStart;
    /**
     * true when the continue button requests the permissions one after another
     */
    boolean autoRequest;

    /**
     * Launches a fresh instance with both extras. restartActivity also uses it to rebuild the
     * screen after a grant.
     */
    public static void start(Context context, int type, int activityType) {
        Intent i = new Intent(context, PermissionRequestDialogActivity.class);
        i.putExtra(ARG_TYPE, type);
        i.putExtra(ARG_ACTIVITY_TYPE, activityType);
        context.startActivity(i);
    }

    /**
     * Same as start with the activity type fixed to 0, which is ACTIVITY_TYPE_REQUEST_ONE.
     */
    public static void startForType(Context context, int type) {
        Intent i = new Intent(context, PermissionRequestDialogActivity.class);
        i.putExtra(ARG_TYPE, type);
        i.putExtra(ARG_ACTIVITY_TYPE, 0);
        context.startActivity(i);
    }

    /**
     * Sizes the window to match_parent in both directions (-1) with no decor padding so the dialog
     * layout fills the screen. It then picks the permission list and tracks an entry event. If
     * every entry already holds, it reports the checked events. A single-entry REQUEST_ALL list is
     * requested immediately with polling started and no row views. Every other case wires up the
     * four guide rows, records the baseline battery and admin states, and shows or loads the ad in
     * slot 8.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        View mDecorView = window.getDecorView();
        mDecorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams mLayoutParams = window.getAttributes();
        mLayoutParams.width = -1;
        mLayoutParams.height = -1;
        window.setAttributes(mLayoutParams);

        setContentView(R.layout.dialog_permission_request);
        View parent = findViewById(R.id.parent);
        parent.setOnClickListener(this);

        activityType = getIntent().getIntExtra(ARG_ACTIVITY_TYPE, ACTIVITY_TYPE_REQUEST_ONE);
        requestType = getIntent().getIntExtra(ARG_TYPE, -1);

        boolean isSupportedRom = MiuiPermissionUtil.isMiui();

        // For types 1, 2, 4, 5 and 6 the list depends on the ROM check; types 4 and 5 share a
        // list. Any other type leaves the list null, and the activity finishes below.
        switch (requestType) {
            case 1:
                permissionList = isSupportedRom ? PermissionChecker.getBgPopUpPermissionList() : PermissionChecker.getFloatPermissionList();
                break;
            case 2:
                permissionList = isSupportedRom ? PermissionChecker.getMiuiPermissionList() : PermissionChecker.getBasicPermissionList();
                break;
            case 3:
                permissionList = PermissionChecker.getServicePermissionList();
                break;
            case 4:
            case 5:
                permissionList = isSupportedRom ? PermissionChecker.getBgPopUpAndFloatPermissionList() : PermissionChecker.getFloatOnlyPermissionList();
                break;
            case 6:
                permissionList = isSupportedRom ? PermissionChecker.getBgPopUpAndLockScreenPermissionList() : PermissionChecker.getFallbackFloatPermissionList();
                break;
            default:
                permissionList = null;
                break;
        }

        if (activityType == ACTIVITY_TYPE_REQUEST_ALL || activityType == ACTIVITY_TYPE_TRANSIT_SETTINGS) {
            if (MiuiPermissionUtil.isMiui()) {
                switch (requestType) {
                    case 5:
                    case 4:
                        trackEvent("A00000098");
                        break;
                    case 6:
                        trackEvent("A00000108");
                        break;
                }
            }
        } else if (activityType == ACTIVITY_TYPE_REQUEST_ONE) {
            switch (requestType) {
                case 1:
                    trackEvent("A00000102");
                    break;
                case 2:
                    trackEvent("A00000104");
                    break;
                case 3:
                    trackEvent("A00000106");
                    break;
            }
        }

        if (permissionList == null) {
            finish();
            return;
        }
        // Starts as true because the list is non-null here; any entry that fails its check clears
        // it.
        boolean hasAllAccess = permissionList == null ? false : true;

        if (permissionList != null) {
            for (int i = 0; i < permissionList.size(); i++) {
                PermissionLocalInfo p = permissionList.get(i);
                p.checked = PermissionChecker.checkPermission(this, p);
                if (!p.checked)
                    hasAllAccess = false;
            }
        }

        if (hasAllAccess) {
            reportCheckedEvents();
        }
        // In this branch guideViews and getButton are never assigned. onResume and
        // refreshGuideViews must therefore be guarded by the inverse condition, as onResume does.
        if (permissionList.size() <= 1 && activityType == ACTIVITY_TYPE_REQUEST_ALL) {
            requestFirstUnchecked();
            scheduleCheck();
        } else {
            guideViews = new View[]{
                    findViewById(R.id.guide1),
                    findViewById(R.id.guide2),
                    findViewById(R.id.guide3),
                    findViewById(R.id.guide4)
            };
            adLayout = findViewById(R.id.rl_ad);
            closeAdView = findViewById(R.id.ll_closead);
            closeAdView.setVisibility(View.GONE);
            findViewById(R.id.guide1).setOnClickListener(this);
            findViewById(R.id.guide2).setOnClickListener(this);
            findViewById(R.id.guide3).setOnClickListener(this);
            findViewById(R.id.guide4).setOnClickListener(this);
            findViewById(R.id.btnClose).setOnClickListener(this);
            closeAdView.setOnClickListener(this);
            getButton = findViewById(R.id.btnGet);
            getButton.setOnClickListener(this);

            // Baseline taken before any settings visit, so later changes can be reported as +1 or
            // -1 FunctionEvents instead of absolute states.
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                batteryOptWasIgnored = mPowerManager.isIgnoringBatteryOptimizations(getPackageName());
            }
            ComponentName adminReceiver = new ComponentName(PermissionRequestDialogActivity.this, AdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminActive = dpm.isAdminActive(adminReceiver);

            // Shows the ad at once if slot 8 is already loaded. Otherwise AdCallBack shows it
            // after loading and reveals the close-ad entry, which stays hidden until an ad is on
            // screen.
            if (AdManager.getInstance().isLoadedAd(8)) {
                AdManager.getInstance().showAd(adLayout, 8, ShowAdViewNative.TYPE_SMALL);
            } else {
                AdManager.getInstance().loadAd(this, 8, ShowAdViewNative.TYPE_SMALL, new AdCallBack());
            }
        }
    }

    /**
     * Loads fill the same adLayout and slot 8 as the immediate path in onCreate, and also make
     * closeAdView visible.
     */
    private class AdCallBack extends AdManager.AdListener {
        @Override
        public final void loadAdSuccess(int appID, int adStyle) {
            AdManager.getInstance().showAd(adLayout, 8, ShowAdViewNative.TYPE_SMALL);
            closeAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after each return from a system settings screen. It stops polling except in the
     * single-entry REQUEST_ALL flow, where the poll must survive the trip to settings. It then
     * applies mode-specific outcomes and redraws the rows where they exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (permissionList.size() > 1 || activityType != ACTIVITY_TYPE_REQUEST_ALL) {
            cancelCheck();
        }

        // Here the cached checked flags are used rather than fresh queries; the flags are set by
        // onCreate, the poll or requestPermission.
        if (activityType == ACTIVITY_TYPE_REQUEST_ALL || activityType == ACTIVITY_TYPE_TRANSIT_SETTINGS) {
            boolean hasAllAccess = true;
            for (PermissionLocalInfo info : permissionList) {
                if (!info.checked) {
                    hasAllAccess = false;
                    break;
                }
            }
            // Types 4 and 5 store their enabled settings only when every entry is granted. The
            // commit below runs in either case.
            if (requestType == 4 && hasAllAccess) {// 启动悬浮球
                ConfigMng.setMenuSidebarFloatStatus(true);
                ConfigMng.setFloatShowHint(true);
                trackEvent("A00000143");
            } else if (requestType == 5 && hasAllAccess) {
                ConfigMng.setSidebarPhoneRecordStatus(true);
                trackEvent("A00000091");
                trackEvent("A00000145");
            }
            ConfigMng.getInstance().commitSync();
            // Finishes before posting the lock-screen event for type 6; the event and config
            // writes still run because finish only schedules destruction.
            if (hasAllAccess) {
                finish();
                if (requestType == 6) {
                    EventBus.getDefault().post(new LockNoteHintShowEvent());
                    ConfigMng.setEnableLockScreen(true);
                    trackEvent("A00000026");
                    AppController.logEvent("Lockscreen_success");
                    trackEvent("A00000147");
                    AppController.logEvent("Lockscreen_Launchsuccess");
                    ConfigMng.getInstance().commitSync();
                }
                return;
            }

            // The first resume happens right after onCreate, so it only sets resumedOnce. A later
            // resume in a single-entry REQUEST_ALL flow with the permission still missing means
            // the user came back without granting it, and the activity closes.
            if (activityType == ACTIVITY_TYPE_REQUEST_ALL) {
                if (resumedOnce) {
                    if (permissionList.size() <= 1) {
                        finish();
                    }
                } else {
                    resumedOnce = true;
                }
            }

        } else if (waitingAutoStart) {
            // Off that ROM the code cannot read auto-start status, so the user is asked to confirm
            // that it was enabled. On confirm, the answer is stored and, in a continue-button
            // chain, the chain moves on to the next entry.
            if (!MiuiPermissionUtil.isMiui()) {
                ConfirmDialog dlg = ConfirmDialog.show(this);
                String s = String.format(getString(R.string.guide_txt_permission_on), getString(R.string.guide_txt_automatic_start));
                dlg.setContent(s);
                dlg.listener = new ConfirmDialog.Listener() {
                    @Override
                    public void confirm() {
                        waitingAutoStart = false;
                        ConfigMng.setAutoStartPermissionStatus(true);
                        ConfigMng.getInstance().commitSync();
                        // requestFirstUnchecked now treats auto-start as granted because of the
                        // stored status, so the chain proceeds past it. The poll is restarted for
                        // whichever code that call selects.
                        if (autoRequest) {
                            requestFirstUnchecked();
                            cancelCheck();
                            scheduleCheck();
                        }
                    }

                    @Override
                    public void cancel() {
                        waitingAutoStart = false;
                    }
                };
            }

        } else {
            // Sends +1 only if this screen requested activation and admin was inactive, and -1
            // only if it was active and a request was pending. adminRequested is cleared on both
            // branches so a later resume does not report again.
            ComponentName adminReceiver = new ComponentName(PermissionRequestDialogActivity.this, AdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm.isAdminActive(adminReceiver)) {
                if (adminRequested && !adminActive) {
                    adminActive = true;
                    FunctionEvent event = new FunctionEvent(8, 1);
                    EventManager.getInstance().onEvent(event);
                }
                adminRequested = false;
            } else {
                if (adminActive && adminRequested) {
                    adminActive = false;
                    FunctionEvent event = new FunctionEvent(8, -1);
                    EventManager.getInstance().onEvent(event);
                }
                adminRequested = false;
            }
            onBatteryOptimizationChanged();
        }

        // Same guard as the top of onResume: the single-entry REQUEST_ALL flow has no row views to
        // refresh.
        if (permissionList.size() > 1 || activityType != ACTIVITY_TYPE_REQUEST_ALL) {
            refreshGuideViews(false);
        }
    }

    /**
     * Re-queries each entry and redraws the row at the same index, so the list must not have more
     * than the four guideViews entries. Rows past the list size keep their layout visibility. Each
     * row and its button are tagged with the permission code. With resetAdmin true, the admin
     * entry (code 4) is forced to unchecked instead of re-queried; toggleDeviceAdmin uses this
     * right after removing the admin. The continue button hides only when every entry holds.
     */
    void refreshGuideViews(boolean resetAdmin) {
        boolean hasAllAccess = true;
        for (int i = 0; i < permissionList.size(); i++) {
            PermissionLocalInfo info = permissionList.get(i);
            if (resetAdmin && info.permissionCode == 4) {
                info.checked = false;
            } else {
                info.checked = PermissionChecker.checkPermission(this, info);
            }

            if (!info.checked) {
                hasAllAccess = false;
            }
            View v = guideViews[i];
            v.setVisibility(View.VISIBLE);
            TextView title = v.findViewById(R.id.title);
            TextView desc = v.findViewById(R.id.desc);
            TextView btn = v.findViewById(R.id.btn);
            ImageView icon = v.findViewById(R.id.icon);
            ImageView btnAccess = v.findViewById(R.id.ivAccess);

            v.setTag(info.permissionCode);
            btn.setTag(info.permissionCode);
            title.setText(info.title);
            desc.setText(info.desc);
            icon.setImageResource(info.icon);

            // A granted row shows a tick in REQUEST_ALL. In the other modes it shows a close-text
            // button instead, whose tap goes through onClick to openPermissionSettings so the user
            // can turn the permission off.
            if (info.checked) {
                if (activityType == ACTIVITY_TYPE_REQUEST_ALL) {
                    btn.setVisibility(View.GONE);
                    btnAccess.setVisibility(View.VISIBLE);
                    icon.setBackgroundResource(R.drawable.bg_oval_c4);
                } else {
                    btnAccess.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                    btn.setTextColor(getResources().getColor(R.color.text_color_t2));
                    btn.setText(getResources().getString(R.string.userguide_btn_close));
                    btn.setBackgroundResource(0);
                    icon.setBackgroundResource(R.drawable.bg_oval_c4);
                }
            } else {
                btn.setTextColor(getResources().getColor(R.color.text_color_t5));
                btn.setText(getResources().getString(R.string.guide_txt_open));
                btn.setBackgroundResource(R.drawable.bg_permission_open_stroke_c8);
                icon.setBackgroundResource(R.drawable.bg_oval_c8);
            }
        }
        if (hasAllAccess) {
            getButton.setVisibility(View.GONE);
        } else {
            getButton.setVisibility(View.VISIBLE);
            getButton.setBackgroundResource(R.drawable.btn_common_b5);
            getButton.setTextColor(getResources().getColor(R.color.text_color_t6));
            getButton.setText(getString(R.string.guide_btn_continue));
            getButton.setEnabled(true);
        }
    }

    /**
     * Set just before a relaunch so onDestroy keeps ad slot 8 for the new instance.
     */
    private boolean restarting;

    /**
     * Starts a copy with the same extras and finishes this one, so the new instance's onCreate
     * redraws every row from fresh checks.
     */
    private void restartActivity() {
        restarting = true;
        start(this, requestType, activityType);
        finish();
    }

    /**
     * Requests only the first unchecked entry. requestPermission marks already-granted entries and
     * calls back here, so the walk continues until one entry truly needs the user or all are
     * checked. Each step checks one more entry, so the recursion ends; with everything checked,
     * nothing happens.
     */
    void requestFirstUnchecked() {
        for (PermissionLocalInfo info : permissionList) {
            if (!info.checked) {
                requestPermission(info);
                break;
            }
        }
    }

    /**
     * Each case has the same pattern. If the permission already holds, it marks the entry and
     * recurses to the next one. Otherwise it opens the matching system screen and, for most codes,
     * one second later shows GuideUsageActivity with a per-permission guide number unless guides
     * are disabled. currentPermissionCode is set first so the poll watches this entry.
     */
    private void requestPermission(PermissionLocalInfo info) {
        currentPermissionCode = info.permissionCode;
        switch (info.permissionCode) {
            case 0: {
                if (MiuiPermissionUtil.getBgPopUpStatus(this) == 1) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                MiuiPermissionUtil.openPermissionSettings(this);
                ToastUtil.showResource(R.string.setting_txt_popup);
            }
            break;
            case 1: {
                // Auto-start counts as granted when MiuiPermissionUtil reports status 1 on that
                // ROM, or when the user earlier confirmed it and the status was stored in
                // ConfigMng. Otherwise waitingAutoStart is set so onResume asks for confirmation.
                if (!(MiuiPermissionUtil.isMiui() && MiuiPermissionUtil.getAutoStartStatus(this) == 1)
                        && !ConfigMng.getAutoStartPermissionStatus()) {
                    waitingAutoStart = true;
                    SystemSettingsUtil.openAutoStartSettings(this, false);
                    Task.delay(1000L).continueWith(task -> {
                        if (!AppController.isGuideDisabled()) {
                            GuideUsageActivity.start(this, 3, 0, 0);
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR, null);
                } else {
                    info.checked = true;
                    requestFirstUnchecked();
                }
            }
            break;
            case 2: {
                if (PermissionChecker.isIgnoringBatteryOptimizations(this)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                openBatterySettings();

                Task.delay(1000L).continueWith(task -> {
                    if (!AppController.isGuideDisabled()) {
                        GuideUsageActivity.start(this, 6, 0, 0);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            case 3: {
                if (PermissionChecker.isNotificationListenerEnabled(this)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                openNotificationSettings();

                Task.delay(1000L).continueWith(task -> {
                    if (!AppController.isGuideDisabled()) {
                        GuideUsageActivity.start(this, 5, 0, 0);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            // Reached only when admin is inactive, so toggleDeviceAdmin takes its add branch and
            // sets adminRequested.
            case 4: {
                if (PermissionChecker.isDeviceAdminActive(this)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                toggleDeviceAdmin();
            }
            break;
            case 5: {
                if (FloatPermissionUtil.hasFloatPermission(this)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                FloatPermissionUtil.request(this);

                Task.delay(1000L).continueWith(task -> {
                    if (!AppController.isGuideDisabled()) {
                        GuideUsageActivity.start(this, 1, 0, 0);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            // This entry is satisfied by starting NoteForegroundService rather than by a settings
            // screen. The rows are redrawn after one second so the new state shows, and the poll
            // watches NoteForegroundService.isRunning.
            case 6: {
                if (PermissionChecker.checkPermission(this, info)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                Intent recordUntilCallRingingIntent = new Intent(this,
                        NoteForegroundService.class);
                NoteCore.getInstance().getAppContext().startService(recordUntilCallRingingIntent);

                Task.delay(1000L).continueWith(task -> {
                    refreshGuideViews(false);
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            case 7: {
                if (PermissionChecker.checkPermission(this, info)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }

                openAccessibilitySettings();

                Task.delay(1000L).continueWith(task -> {
                    if (!AppController.isGuideDisabled()) {
                        GuideUsageActivity.start(this, 4, 0, 0);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            case 8:
                if (PermissionChecker.checkPermission(this, info)) {
                    info.checked = true;
                    requestFirstUnchecked();
                    return;
                }
                MiuiPermissionUtil.openPermissionSettings(this);
                Task.delay(1000L).continueWith(task -> {
                    if (!AppController.isGuideDisabled()) {
                        GuideUsageActivity.start(this, 2, 0, 0);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
                break;
        }
    }

    /**
     * Handles taps on rows that are already granted, letting the user revisit or switch off the
     * permission. It does nothing in REQUEST_ALL, where granted rows show a tick. Unlike
     * requestPermission, it shows no guide overlay.
     */
    private void openPermissionSettings(PermissionLocalInfo info) {
        if (activityType == ACTIVITY_TYPE_REQUEST_ALL) {
            return;
        }

        switch (info.permissionCode) {
            case 0:
                MiuiPermissionUtil.openPermissionSettings(this);
                break;
            case 1: {
                // Stores the auto-start status as true before opening its settings, the same
                // stored value requestPermission accepts as a grant.
                ConfigMng.setAutoStartPermissionStatus(true);
                ConfigMng.getInstance().commitSync();
                SystemSettingsUtil.openAutoStartSettings(this, false);
            }
            break;
            case 2: {
                openBatterySettings();
            }
            break;
            case 3: {
                openNotificationSettings();
            }
            break;
            case 4: {
                toggleDeviceAdmin();
            }
            break;
            case 5: {
                FloatPermissionUtil.openSettings(this);
            }
            break;
            // Turning this entry off means stopping NoteForegroundService; the rows are redrawn a
            // second later to reflect it.
            case 6: {
                stopService(new Intent(this,
                        NoteForegroundService.class));
                Task.delay(1000L).continueWith(task -> {
                    refreshGuideViews(false);
                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
            break;
            case 7: {
                openAccessibilitySettings();
            }
            break;
            case 8:
                MiuiPermissionUtil.openPermissionSettings(this);
                break;
        }
    }

    /**
     * Starts the screen only if some activity resolves the action, and batteryOptRequested is set
     * only in that case. If nothing resolves, nothing opens and onBatteryOptimizationChanged
     * reports nothing.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private void openBatterySettings() {
        Intent intent;

        intent = new Intent();
        intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");

        if (getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivity(intent);
            batteryOptRequested = true;
        }
    }

    private void openAccessibilitySettings() {
        Intent recordUntilCallRingingIntent = new Intent(
                "android.settings.ACCESSIBILITY_SETTINGS");
        startActivity(recordUntilCallRingingIntent);
    }

    /**
     * Picks the launch by API level. On 26 and above, APP_NOTIFICATION_SETTINGS takes
     * Settings.EXTRA_APP_PACKAGE. From 21 to 25, it takes the "app_package" and "app_uid" extras
     * instead. Level 19 and anything lower open the app details page. A failure to launch is
     * logged and swallowed.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(intent, REQ_CODE_NOTIFICATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivityForResult(intent, REQ_CODE_NOTIFICATION);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQ_CODE_NOTIFICATION);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, REQ_CODE_NOTIFICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(" pushPermission 有问题");

        }
    }

    /**
     * Does both directions. If admin is active, it removes it, reports -1 at once and redraws with
     * resetAdmin so the row shows unchecked. Otherwise it starts the system add-admin screen and
     * sets adminRequested, and onResume reports the result when the user returns.
     */
    private void toggleDeviceAdmin() {
        ComponentName adminReceiver = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(adminReceiver)) {
            dpm.removeActiveAdmin(adminReceiver);
            ToastUtil.showText(getString(R.string.index_txt_operate));
            adminActive = false;
            FunctionEvent event = new FunctionEvent(8, -1);
            EventManager.getInstance().onEvent(event);
            refreshGuideViews(true);
        } else {
            adminRequested = true;
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "");
            startActivity(intent);
        }
    }

    /**
     * Compares against the state last reported, at first the one seen when the screen opened. The
     * flag is cleared first so each settings visit reports at most once.
     */
    private void onBatteryOptimizationChanged() {
        if (batteryOptRequested) {
            batteryOptRequested = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mPowerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    if (!batteryOptWasIgnored) {
                        batteryOptWasIgnored = true;
                        FunctionEvent event = new FunctionEvent(7, 1);
                        EventManager.getInstance().onEvent(event);
                    }
                } else {
                    if (batteryOptWasIgnored) {
                        batteryOptWasIgnored = false;
                        FunctionEvent event = new FunctionEvent(7, -1);
                        EventManager.getInstance().onEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Back is ignored for three seconds after the poll last saw a grant. lastActionTime starts at
     * 0, so before any grant the difference is far above 3000 and back closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastActionTime > 3000L) {
            finish();
        }
    }

    /**
     * The four guide rows map to list indexes 0 to 3. An unchecked row starts a single request
     * with autoRequest false, so the poll relaunches after that one grant. A checked row goes to
     * openPermissionSettings. The continue button instead starts the chain with autoRequest true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent: {
                finish();
            }
            break;
            case R.id.btnClose: {
                finish();
            }
            break;
            case R.id.btnGet: {
                requestFirstUnchecked();
                autoRequest = true;
                scheduleCheck();
            }
            break;
            case R.id.guide1: {
                PermissionLocalInfo info = permissionList.get(0);
                if (!info.checked) {
                    requestPermission(info);
                    autoRequest = false;
                    scheduleCheck();
                } else {
                    openPermissionSettings(info);
                }
            }
            break;
            case R.id.guide2: {
                PermissionLocalInfo info = permissionList.get(1);
                if (!info.checked) {
                    requestPermission(info);
                    autoRequest = false;
                    scheduleCheck();
                } else {
                    openPermissionSettings(info);
                }
            }
            break;
            case R.id.guide3: {
                PermissionLocalInfo info = permissionList.get(2);
                if (!info.checked) {
                    requestPermission(info);
                    autoRequest = false;
                    // Only the third row delays the start of polling, by 500 ms, on the UI thread.
                    Task.delay(500L).continueWith(task -> {
                        scheduleCheck();
                        return null;
                    }, Task.UI_THREAD_EXECUTOR, null);
                } else {
                    openPermissionSettings(info);
                }
            }
            break;
            case R.id.guide4: {
                PermissionLocalInfo info = permissionList.get(3);
                if (!info.checked) {
                    requestPermission(info);
                    autoRequest = false;
                    scheduleCheck();
                } else {
                    openPermissionSettings(info);
                }
            }
            break;
            case R.id.ll_closead:
                trackEvent("A00000201");
                RemoveAdActivity.start(this);
                break;
        }
    }

    /**
     * Removes any pending copy before posting, so at most one check is queued however often this
     * is called.
     */
    void scheduleCheck() {
        mHandler.removeCallbacks(permissionCheckTask);
        mHandler.postDelayed(permissionCheckTask, checkDelayMs);
    }

    /**
     * Cleared in onResume and onDestroy; run also removes itself before deciding whether to
     * repost.
     */
    private void cancelCheck() {
        mHandler.removeCallbacks(permissionCheckTask);
    }

    /**
     * how long between permission check
     */
    private final int checkDelayMs = 1000;
    /**
     * check current permission, if not allowed, start a delayed task to check
     */
    Runnable permissionCheckTask = new Runnable() {
        // Checks only currentPermissionCode. While it is missing, the task reposts itself every
        // checkDelayMs. A code outside 0 to 8 leaves isAccess false with no repost, so polling
        // stops. On a grant, every entry with that code is marked, the next unchecked entry is
        // requested (which moves currentPermissionCode), and the checked events are reported if
        // all are done.
        @Override
        public void run() {
            Logger.log("permission run");
            mHandler.removeCallbacks(permissionCheckTask);
            boolean isAccess = false;
            if (currentPermissionCode == 0) {
                isAccess = MiuiPermissionUtil.getBgPopUpStatus(PermissionRequestDialogActivity.this) == 1;
                if (isAccess) {
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask, checkDelayMs);
                }
            } else if (currentPermissionCode == 1) {
                if (MiuiPermissionUtil.isMiui()
                        && MiuiPermissionUtil.getAutoStartStatus(PermissionRequestDialogActivity.this) == 1) {
                    trackEvent("A00000083");
                    lastActionTime = System.currentTimeMillis();
                    isAccess = true;
                } else if (waitingAutoStart && ConfigMng.getAutoStartPermissionStatus()) {
                    trackEvent("A00000083");
                    isAccess = true;
                } else {
                    mHandler.postDelayed(permissionCheckTask, checkDelayMs);
                }
            } else if (currentPermissionCode == 2) {
                if (PermissionChecker.isIgnoringBatteryOptimizations(PermissionRequestDialogActivity.this)) {
                    trackEvent("A00000081");
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                    onBatteryOptimizationChanged();
                } else {
                    mHandler.postDelayed(permissionCheckTask, checkDelayMs);
                }
            } else if (currentPermissionCode == 3) {
                if (PermissionChecker.isNotificationListenerEnabled(PermissionRequestDialogActivity.this)) {
                    trackEvent("A00000082");
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask,
                            checkDelayMs);
                }
            } else if (currentPermissionCode == 4) {
                if (PermissionChecker.isDeviceAdminActive(PermissionRequestDialogActivity.this)) {
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask, checkDelayMs);
                }
            } else if (currentPermissionCode == 5) {
                if (FloatPermissionUtil.hasFloatPermission(PermissionRequestDialogActivity.this)) {
                    trackEvent("A00000084");
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask,
                            checkDelayMs);
                }
            } else if (currentPermissionCode == 6) {
                if (NoteForegroundService.isRunning) {
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask,
                            checkDelayMs);
                }
            } else if (currentPermissionCode == 7) {
                String serviceName = NoteAccessibilityService.class.getName();
                if (ShareUtil.isAccessibilityServiceEnabled(serviceName, PermissionRequestDialogActivity.this)) {
                    isAccess = true;
                    trackEvent("A00000085");
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask,
                            checkDelayMs);
                }
            } else if (currentPermissionCode == 8) {

                if (MiuiPermissionUtil.getLockScreenShowStatus(PermissionRequestDialogActivity.this) == 1) {
                    EventBus.getDefault().post(new LockNoteHintSettingShowEvent());
                    isAccess = true;
                    lastActionTime = System.currentTimeMillis();
                } else {
                    mHandler.postDelayed(permissionCheckTask,
                            checkDelayMs);
                }
            }

            if (isAccess) {
                for (PermissionLocalInfo info : permissionList) {
                    if (info.permissionCode == currentPermissionCode) {
                        info.checked = true;
                    }
                }
                Logger.log("permission isAccess");
                boolean isAllAccess = true;
                for (PermissionLocalInfo info : permissionList) {
                    if (!info.checked) {
                        requestFirstUnchecked();
                        isAllAccess = false;
                        break;
                    }
                }

                if (isAllAccess) {
                    reportCheckedEvents();
                }

                // With a single row tapped, a grant relaunches this activity with the same extras
                // and stops polling, since nothing is reposted. This instance is finished by the
                // relaunch helper.
                if (!autoRequest) {
                    Logger.log("permission !isAutoRequest");
                    restartActivity();
                    return;
                }

                // In a continue-button chain with entries still missing, polling continues for the
                // code that requestFirstUnchecked just selected. The relaunch happens only once
                // every entry is checked.
                Logger.log("permission isAutoRequest");
                if (isAllAccess) {
                    Logger.log("permission isAllAccess");
                    restartActivity();
                    return;
                }
                Logger.log("permission !isAllAccess");
                mHandler.postDelayed(permissionCheckTask, checkDelayMs);
            }
        }
    };
    /**
     * Bound to the main looper, so permissionCheckTask and every row update it triggers run on the
     * UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * False until the first onResume after creation; onResume uses it to tell the initial resume
     * from a return from settings.
     */
    private boolean resumedOnce = false;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll so no check or relaunch happens after destruction. Ad slot 8 is released
        // for every type except 3, and kept for the copy that a relaunch opened.
        cancelCheck();
        if (requestType != 3 && !restarting) {
            AdManager.getInstance().destroyAd(8);
        }
    }

    /**
     * Tracks the success counterpart of the entry event that onCreate tracked for the same mode
     * and type. In the all-at-once modes, types 4 and 5 share one event, and type 6 reports only
     * on the ROM that MiuiPermissionUtil.isMiui() detects.
     */
    private void reportCheckedEvents() {
        if (activityType == ACTIVITY_TYPE_REQUEST_ALL || activityType == ACTIVITY_TYPE_TRANSIT_SETTINGS) {
            if ((requestType == 4) || (requestType == 5)) {
                trackEvent("A00000099");
            } else if (requestType == 6 && MiuiPermissionUtil.isMiui()) {
                trackEvent("A00000109");
            }
        } else if (activityType == ACTIVITY_TYPE_REQUEST_ONE) {
            switch (requestType) {
                case 1:
                    trackEvent("A00000103");
                    break;
                case 2:
                    trackEvent("A00000105");
                    break;
                case 3:
                    trackEvent("A00000107");
                    break;
            }
        }
    }
}
