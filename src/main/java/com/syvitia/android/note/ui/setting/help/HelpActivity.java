/*
 * Shows the help screen with four rows that open settings screens: the battery optimization
 * whitelist, this app's notification settings, device admin activation for AdminReceiver, and the
 * app's own settings through SettingJumper. onCreate records baseline states for the whitelist and
 * for device admin. Later checks compare against these baselines, so a FunctionEvent is reported
 * only when a state actually changes: 7 for the whitelist and 8 for device admin, with 1 for
 * granted and -1 for revoked. The whitelist is checked again in onResume after row 1 opened its
 * settings screen, and device admin is checked again in onActivityResult for request code 1001.
 */
package com.syvitia.android.note.ui.setting.help;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.receiver.AdminReceiver;
import com.syvitia.android.note.ui.setting.util.SettingJumper;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.util.Logger;

import java.util.List;

public class HelpActivity extends BaseActivity implements HelpContract.View2, View.OnClickListener {

    /**
     * Shows the device admin state. It is the same view as the setting3 row, so its text is also
     * the button label: help_btn_cancelsetting while the admin is active, help_btn_setting
     * otherwise.
     */
    private TextView statusText;
    private PowerManager mPowerManager;

    /**
     * Set only after the battery optimization screen was started from row 1, and cleared on the
     * next onResume. This way the whitelist is compared only on the return from that screen, not
     * on every resume.
     */
    private boolean pendingBatteryCheck = false;
    /**
     * Baseline read in onCreate and updated in onResume when a change is reported; onResume
     * compares the current whitelist state against it.
     */
    private boolean wasIgnoringBatteryOptimization = false;
    /**
     * Last known device admin state. refreshStatus and the setting3 click keep it current, so each
     * grant or revoke is reported only once.
     */
    private boolean wasAdminActive = false;

    private boolean fromHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_doc);
        if (getIntent() != null) {
            fromHome = getIntent().getBooleanExtra("extra_from_home", false);
        }
        setTitle(getString(R.string.help_title_help));
        titleBar.setBackClickFinish(this);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23, so on older devices the baseline
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wasIgnoringBatteryOptimization = mPowerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        ComponentName deviceAdminReceiver = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        wasAdminActive = dpm.isAdminActive(deviceAdminReceiver);
        statusText = findViewById(R.id.setting3);
        findViewById(R.id.setting1).setOnClickListener(this);
        findViewById(R.id.setting2).setOnClickListener(this);
        findViewById(R.id.setting3).setOnClickListener(this);
        findViewById(R.id.setting4).setOnClickListener(this);
        // Passing false only sets the label, so no event is reported for the state found at
        // startup.
        refreshStatus(false);
    }

    /**
     * Reads whether AdminReceiver is an active admin and sets the label to match. When fromResult
     * is true, it reports event 8 only if the state differs from wasAdminActive. Example: the
     * baseline is false and the user activates admin and returns; admin is true while
     * wasAdminActive is false, so wasAdminActive becomes true and (8, 1) is sent. A second return
     * with no change sends nothing.
     */
    private void refreshStatus(boolean fromResult) {
        ComponentName deviceAdminReceiver = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean admin = dpm.isAdminActive(deviceAdminReceiver);
        if (admin) {
            statusText.setText(getString(R.string.help_btn_cancelsetting));
            if (fromResult && !wasAdminActive) {
                wasAdminActive = true;
                //function_event 08 授予帮助和反馈的设备管理器权限成功
                FunctionEvent event = new FunctionEvent(8, 1);
                EventManager.getInstance().onEvent(event);
            }
        } else {
            statusText.setText(getString(R.string.help_btn_setting));
            if (fromResult && wasAdminActive) {
                wasAdminActive = false;
                //function_event 08 帮助和反馈的设备管理器权限取消
                FunctionEvent event = new FunctionEvent(8, -1);
                EventManager.getInstance().onEvent(event);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingBatteryCheck) {
            pendingBatteryCheck = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Compared with the baseline, so returning without changing anything reports
                // nothing. Turning the whitelist on reports (7, 1), and turning it off reports (7,
                // -1).
                if (mPowerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    if (!wasIgnoringBatteryOptimization) {
                        wasIgnoringBatteryOptimization = true;
                        //function_event 07 后台耗电说明页引导白名单设置成功
                        FunctionEvent event = new FunctionEvent(7, 1);
                        EventManager.getInstance().onEvent(event);
                    }
                } else {
                    if (wasIgnoringBatteryOptimization) {
                        wasIgnoringBatteryOptimization = false;
                        //function_event 07 后台耗电说明页引导白名单设置取消
                        FunctionEvent event = new FunctionEvent(7, -1);
                        EventManager.getInstance().onEvent(event);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The notification settings row and the device admin request both use 1001, so a return
        // from either one re-reads the admin state. After notification settings this normally
        // finds no change and reports nothing.
        if (requestCode == 1001) {
            refreshStatus(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting1: {
                //自定义事件 A00000008<后台耗电> 说明页引导白名单设置点击
                reportEvent("A00000008");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    PackageManager pm = getPackageManager();
                    // The screen is started only if some activity resolves the intent. If none
                    // does, nothing happens and no whitelist check is scheduled.
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        startActivity(intent);
                        pendingBatteryCheck = true;
                    }
                } else {
                    // Below API 23 there is no battery optimization whitelist, so only a tip is
                    // shown.
                    ToastUtil.show(getString(R.string.index_txt_tips7));
                }
                break;
            }
            case R.id.setting2: {
                //自定义事件 A00000009<笔记推送> 说明页引导笔记推送权限设置点击
                reportEvent("A00000009");
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 26 and later take the package in Settings.EXTRA_APP_PACKAGE. From
                    // Lollipop up to API 25 the same action gets the app_package and app_uid
                    // extras instead. Older versions fall back to the app details screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        startActivityForResult(intent, 1001);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivityForResult(intent, 1001);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1001);
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 1001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(" pushPermission 有问题");
                }
                break;
            }
            case R.id.setting3: {
                //自定义事件 A00000010<帮助和反馈> 说明页引导设备管理器设置点击
                reportEvent("A00000010");
                ComponentName deviceAdminReceiver = new ComponentName(HelpActivity.this, AdminReceiver.class);
                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                boolean admin = dpm.isAdminActive(deviceAdminReceiver);
                // When the admin is already active it is removed directly and the revoke is
                // reported here, because this path returns no activity result.
                if (admin) {
                    dpm.removeActiveAdmin(deviceAdminReceiver);
                    ToastUtil.show(getString(R.string.index_txt_operate));
                    statusText.setText(getString(R.string.help_btn_setting));
                    wasAdminActive = false;
                    //function_event 08 帮助和反馈的设备管理器权限取消
                    FunctionEvent event = new FunctionEvent(8, -1);
                    EventManager.getInstance().onEvent(event);
                } else {
                    // Asks the system to activate AdminReceiver. The outcome arrives in
                    // onActivityResult with 1001, where refreshStatus(true) reports a grant.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiver);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "");
                    startActivityForResult(intent, 1001);
                }
                break;
            }
            case R.id.setting4: {
                //自定义事件 A00000011<帮助和反馈> 说明页设置点击
                reportEvent("A00000011");
                SettingJumper.openSettings(this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final IPresenter createPresenter() {
        return new HelpPresenter(this);
    }
}
