/*
 * Shows a list over a dimmed background with three choices for the daily reminder: done for today,
 * close it, or leave it. start() launches the screen from any context; onCreate builds the option
 * list whose ids drive onSelectItem. Choosing an option updates ConfigMng, saves synchronously,
 * refreshes the daily notification, and finishes. Tapping the background finishes without changes.
 */
package com.syvitia.android.note.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.adapter.SettingSelectAdapter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.ArrayList;
import java.util.List;

public class CloseRemindSelectActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SettingSelectAdapter selectAdapter;
    /**
     * Holds the options in display order, so a clicked position indexes straight into the entry
     * whose id onSelectItem checks.
     */
    List<SettingChooseInfo> mList;

    public static void start(Context context) {
        Intent intent = new Intent(context, CloseRemindSelectActivity.class);
        // NEW_TASK is added so start() also works from a non-Activity context such as a receiver
        // or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the window show over a non-secure lock screen so the choice can be made directly
        // from the notification.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.transparent_50);
        setContentView(R.layout.activity_guide_delay);

        mRecyclerView = findViewById(R.id.rv_select);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        selectAdapter = new SettingSelectAdapter(this);
        selectAdapter.gravity = Gravity.START;
        mRecyclerView.setAdapter(selectAdapter);
        selectAdapter.onItemClickListener = new CloseRemindItemListener(CloseRemindSelectActivity.this);
        findViewById(R.id.rl_bg).setOnClickListener(v -> finish());

        // Ids 0, 1 and 2 are what onSelectItem branches on; the display text does not matter to
        // the logic.
        SettingChooseInfo doned = new SettingChooseInfo(0, getString(R.string.remind_txt_doned), null);
        SettingChooseInfo closed = new SettingChooseInfo(1, getString(R.string.remind_txt_closed), null);
        SettingChooseInfo cancel = new SettingChooseInfo(2, getString(R.string.remind_txt_not_deal), null);
        mList = new ArrayList<>();
        mList.add(doned);
        mList.add(closed);
        mList.add(cancel);
        selectAdapter.setData(mList);
    }

    // Applies the chosen option to the daily reminder and closes the dialog
    static void onSelectItem(CloseRemindSelectActivity activity, View view, int position) {
        int id = activity.mList.get(position).id;
        // Id 2 (not dealt with) matches no branch, so it only closes the screen.
        if (id == 0) {
            ConfigMng.setDailyNotificationTodayDisableTime();
            // commitSync runs before refreshing so the notification refresh reads the saved
            // setting.
            ConfigMng.getInstance().commitSync();
            NotificationHelper.refreshDailyNotification(activity);
        } else if (id == 1) {
            ConfigMng.setDailyNotiClosed(true);
            ConfigMng.getInstance().commitSync();
            NotificationHelper.refreshDailyNotification(activity);
        }
        activity.finish();
    }
}
