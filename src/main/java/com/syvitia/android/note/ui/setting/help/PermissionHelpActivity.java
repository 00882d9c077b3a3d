/*
 * Shows the permission management page. Three rows show how many permissions in their group are
 * granted, a fourth opens the background protection guide, and a small ad fills slot 7. Tapping a
 * group row opens PermissionRequestDialogActivity for type 1, 2 or 3 and reloads the ad. onResume
 * rebuilds the permission lists and the granted/total counts every time, so changes made in other
 * screens show up when the user comes back. An ad that finishes loading while the page is paused
 * is held back through adLoadDeferred and shown on the next onResume.
 */
package com.syvitia.android.note.ui.setting.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.ui.setting.help.model.PermissionLocalInfo;
import com.syvitia.android.note.ui.subscribe.RemoveAdActivity;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.android.note.utils.SpanUtils;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.permission.rom.miui.MiuiPermissionUtil;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;

import java.util.List;

public class PermissionHelpActivity extends BaseActivity implements HelpContract.View2, View.OnClickListener {

    private TextView contentTitle;

    private View sidebarPhoneLayout;
    private View lockScreenLayout;
    private View performLayout;

    private View protectLayout;
    RelativeLayout adContainer;
    View closeAdLayout;

    private TextView sidebarDesc;
    private TextView lockScreenDesc;
    private TextView performDesc;

    private ImageView sidebarIcon;
    private ImageView lockScreenIcon;
    private ImageView performIcon;
    private ImageView protectIcon;

    /**
     * These lists are rebuilt in every onResume. countChecked also changes their entries by
     * storing each one's current checked state.
     */
    private List<PermissionLocalInfo> sidebarPermissions;
    private List<PermissionLocalInfo> lockScreenPermissions;
    private List<PermissionLocalInfo> performPermissions;

    // set when an ad finished loading while the page was paused; shown again in onResume
    boolean adLoadDeferred;

    /**
     * Handles a relaunch of the page that is already running. A type extra other than -1 opens the
     * request dialog for that group directly. start() passes -1, so a plain launch opens no
     * dialog.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getIntExtra("type", -1) != -1) {
            PermissionRequestDialogActivity.startForType(this, intent.getIntExtra("type", -1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_help_guide);

        //A00000101 权限管理页面曝光
        reportEvent("A00000101");

        getIntent();
        setTitle(getString(R.string.guide_title_authorization));
        titleBar.setBackClickFinish(this);
        contentTitle = findViewById(R.id.contentTitle);
        sidebarPhoneLayout = findViewById(R.id.sidebarPhoneLayout);
        lockScreenLayout = findViewById(R.id.lockScreenLayout);
        performLayout = findViewById(R.id.performLayout);
        protectLayout = findViewById(R.id.protectLayout);
        adContainer = findViewById(R.id.rl_ad);
        closeAdLayout = findViewById(R.id.ll_closead);
        // The close-ad control stays hidden until a load callback actually shows an ad.
        closeAdLayout.setVisibility(View.GONE);

        ((TextView) sidebarPhoneLayout.findViewById(R.id.title)).setText(getString(R.string.guide_txt_sidebar_notes));
        ((TextView) lockScreenLayout.findViewById(R.id.title)).setText(getString(R.string.lockscreen_title_lockscreennotes));
        ((TextView) performLayout.findViewById(R.id.title)).setText(getString(R.string.guide_txt_upgrade));
        ((TextView) protectLayout.findViewById(R.id.title)).setText(getString(R.string.guide_txt_closed));
        ((TextView) protectLayout.findViewById(R.id.desc)).setText(getString(R.string.guide_txt_avoid_process));

        sidebarDesc = sidebarPhoneLayout.findViewById(R.id.desc);
        lockScreenDesc = lockScreenLayout.findViewById(R.id.desc);
        performDesc = performLayout.findViewById(R.id.desc);

        sidebarIcon = sidebarPhoneLayout.findViewById(R.id.icon);
        sidebarIcon.setImageResource(R.drawable.note_notice_icon_1);
        lockScreenIcon = lockScreenLayout.findViewById(R.id.icon);
        lockScreenIcon.setImageResource(R.drawable.note_notice_icon_2);
        performIcon = performLayout.findViewById(R.id.icon);
        performIcon.setImageResource(R.drawable.ic_note_notice_optimization);
        performIcon.setBackgroundResource(R.drawable.bg_oval_c4);
        protectIcon = protectLayout.findViewById(R.id.icon);
        protectIcon.setImageResource(R.drawable.ic_note_notice_protection);
        protectIcon.setBackgroundResource(R.drawable.bg_oval_c4);

        findViewById(R.id.titleContactUs).setOnClickListener(this);

        sidebarPhoneLayout.setOnClickListener(this);
        lockScreenLayout.setOnClickListener(this);
        performLayout.setOnClickListener(this);
        protectLayout.setOnClickListener(this);
        closeAdLayout.setOnClickListener(this);

        // Uses an ad already loaded for slot 7 if there is one; otherwise it loads one and shows
        // it from the callback. The close control is made visible only in the callback path.
        if (AdManager.getInstance().isLoadedAd(7)) {
            AdManager.getInstance().showAd(adContainer, 7, ShowAdViewNative.TYPE_SMALL);
        } else {
            AdManager.getInstance().loadAd(this, 7, ShowAdViewNative.TYPE_SMALL
                    , new AdManager.AdListener() {
                        @Override
                        public void loadAdSuccess(int viewType, int index) {
                            // If the page is paused when the load finishes, the ad is not shown
                            // yet; onResume shows it and clears the flag.
                            if (isPaused) {
                                adLoadDeferred = true;
                                return;
                            }
                            AdManager.getInstance().showAd(adContainer, 7, ShowAdViewNative.TYPE_SMALL);
                            closeAdLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On MIUI the sidebar and lock screen rows count the background pop-up and MIUI lists. On
        // other ROMs they count the floating window and basic lists. The service list is used on
        // every ROM.
        boolean gotoSet = MiuiPermissionUtil.isMiui();
        sidebarPermissions = gotoSet ? PermissionChecker.getBgPopUpPermissionList() : PermissionChecker.getFloatPermissionList();
        lockScreenPermissions = gotoSet ? PermissionChecker.getMiuiPermissionList() : PermissionChecker.getBasicPermissionList();
        performPermissions = PermissionChecker.getServicePermissionList();

        SpanUtils contentSpanUtils = new SpanUtils()
                .append(getString(R.string.guide_txt_open_rights));
        contentSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t1);
        contentSpanUtils = contentSpanUtils.append(getString(R.string.guide_txt_open_rights1));
        contentSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t4);
        contentSpanUtils = contentSpanUtils.append(getString(R.string.guide_txt_open_rights2));
        contentSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t1);
        contentTitle.setText(contentSpanUtils.create());

        // Each description is the situation text followed by the granted count, a slash and the
        // list size. For a list of 3 with 2 granted it ends in " 2/3", and an empty list gives "
        // 0/0".
        SpanUtils sidebarDescSpanUtils = new SpanUtils()
                .append(getString(R.string.guide_txt_situation));
        sidebarDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t1);
        sidebarDescSpanUtils = sidebarDescSpanUtils.append(" " + countChecked(sidebarPermissions));
        sidebarDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t4);
        sidebarDescSpanUtils = sidebarDescSpanUtils.append("/");
        sidebarDescSpanUtils = sidebarDescSpanUtils.append(sidebarPermissions.size() + "");
        sidebarDesc.setText(sidebarDescSpanUtils.create());

        SpanUtils lockScreenDescSpanUtils = new SpanUtils()
                .append(getString(R.string.guide_txt_situation));
        lockScreenDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t1);
        lockScreenDescSpanUtils = lockScreenDescSpanUtils.append(" " + countChecked(lockScreenPermissions));
        lockScreenDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t4);
        lockScreenDescSpanUtils = lockScreenDescSpanUtils.append("/");
        lockScreenDescSpanUtils = lockScreenDescSpanUtils.append(lockScreenPermissions.size() + "");
        lockScreenDesc.setText(lockScreenDescSpanUtils.create());

        SpanUtils performDescSpanUtils = new SpanUtils()
                .append(getString(R.string.guide_txt_situation));
        performDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t1);
        performDescSpanUtils = performDescSpanUtils.append(" " + countChecked(performPermissions));
        performDescSpanUtils.foregroundColor = getResources().getColor(R.color.text_color_t4);
        performDescSpanUtils = performDescSpanUtils.append("/");
        performDescSpanUtils = performDescSpanUtils.append(performPermissions.size() + "");
        performDesc.setText(performDescSpanUtils.create());

        // Shows an ad whose load finished while the page was paused, for example while the request
        // dialog opened by a row click was on top.
        if (adLoadDeferred) {
            adLoadDeferred = false;
            AdManager.getInstance().showAd(adContainer, 7, ShowAdViewNative.TYPE_SMALL);
            closeAdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts granted entries by asking PermissionChecker about each one. It also writes each
     * answer into info.checked, so afterwards the list holds the latest states.
     */
    private int countChecked(List<PermissionLocalInfo> list) {
        int count = 0;
        for (PermissionLocalInfo info : list) {
            info.checked = PermissionChecker.checkPermission(this, info);
            if (info.checked) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sidebarPhoneLayout:
                PermissionRequestDialogActivity.startForType(this, 1);
                // refreshAd destroys the current slot 7 ad and loads a new one while the dialog is
                // open.
                refreshAd();
                break;
            case R.id.lockScreenLayout:
                PermissionRequestDialogActivity.startForType(this, 2);
                refreshAd();
                break;
            case R.id.performLayout:
                PermissionRequestDialogActivity.startForType(this, 3);
                refreshAd();
                break;
            case R.id.protectLayout:
                //自定义事件 A00000078<权限管理页> 后台保活指导
                reportEvent("A00000078");
                PermissionProtectGuideActivity.start(this);
                break;
            case R.id.titleContactUs:
                //自定义事件 A00000079 <权限管理页> 联系我们
                reportEvent("A00000079");
                ShareUtil.contactUs(this);
                break;
            case R.id.ll_closead:
                //自定义事件 A00000200 点击广告x权限页
                reportEvent("A00000200");
                RemoveAdActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the slot 7 ad when the page is destroyed.
        AdManager.getInstance().destroyAd(7);
    }

    /**
     * Replaces the slot 7 ad by destroying the old one first and then loading a new one. The new
     * load follows the same paused rule as onCreate, so if the dialog keeps this page paused, the
     * new ad waits for onResume.
     */
    private void refreshAd() {
        AdManager.getInstance().destroyAd(7);
        AdManager.getInstance().loadAd(this, 7, ShowAdViewNative.TYPE_SMALL
                , new AdManager.AdListener() {
                    @Override
                    public void loadAdSuccess(int viewType, int index) {
                        if (isPaused) {
                            adLoadDeferred = true;
                            return;
                        }
                        AdManager.getInstance().showAd(adContainer, 7, ShowAdViewNative.TYPE_SMALL);
                        closeAdLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Opens the page with type -1, which onNewIntent treats as no dialog request.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionHelpActivity.class);
        intent.putExtra("type", -1);
        context.startActivity(intent);
    }

    @Override
    public final IPresenter createPresenter() {
        return new HelpPresenter(this);
    }
}
