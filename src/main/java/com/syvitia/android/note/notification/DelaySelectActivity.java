/*
 * Offers snooze choices for a note's reminder and reschedules it through RemindUtils. onCreate
 * clears the shown notification, reads the note and reminder ids from the launching intent, and
 * fills the list with five delay options. It also fires launch and retention analytics events.
 * onSelectItem turns the chosen option's id into a Calendar offset from now, sets the alarm for
 * that note and reminder, and finishes; tapping the background finishes without rescheduling.
 */
package com.syvitia.android.note.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.analytics.AppsFlyerTracker;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.adapter.SettingSelectAdapter;
import com.syvitia.android.note.utils.RemindUtils;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.LaunchEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DelaySelectActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private SettingSelectAdapter selectAdapter;
    /**
     * Both ids come from the intent extras and default to 0 when missing; they are passed
     * unchanged to setAlarm.
     */
    int remindId;
    long noteClientId;
    RemindUtils remindScheduler;
    List<SettingChooseInfo> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notification is cleared before the window is built, so it is dismissed even if the
        // user then leaves without choosing.
        NotificationHelper.clearNotification(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.transparent_50);
        setContentView(R.layout.activity_guide_delay);

        Intent intent = getIntent();
        noteClientId = intent.getLongExtra("note_client_id", 0);
        remindId = intent.getIntExtra("remind_id", 0);

        mRecyclerView = findViewById(R.id.rv_select);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        selectAdapter = new SettingSelectAdapter(this);
        selectAdapter.gravity = Gravity.START;
        mRecyclerView.setAdapter(selectAdapter);
        selectAdapter.onItemClickListener = new DelayItemListener(DelaySelectActivity.this);
        findViewById(R.id.rl_bg).setOnClickListener(v -> finish());

        remindScheduler = new RemindUtils();
        // Used only to build the label for the tomorrow option; onSelectItem takes a fresh
        // Calendar at selection time.
        Calendar calendar = Calendar.getInstance();
        SettingChooseInfo after5 = new SettingChooseInfo(0, getString(R.string.remind_txt_mins, "5"), null);
        SettingChooseInfo after15 = new SettingChooseInfo(1, getString(R.string.remind_txt_mins, "15"), null);
        SettingChooseInfo after30 = new SettingChooseInfo(2, getString(R.string.remind_txt_mins, "30"), null);
        SettingChooseInfo afterHour = new SettingChooseInfo(3, getString(R.string.remind_txt_hours, "1"), null);
        // Dividing milliseconds by 3600000 and multiplying by 3600 gives seconds at the start of
        // the current hour, e.g. 7,205,000 ms becomes 2 hours and then 7200 seconds.
        SettingChooseInfo tomorrow = new SettingChooseInfo(4,
                getString(R.string.remind_txt_tomorrow, TimeUtil.formatTime(calendar.getTimeInMillis() / 3600000 * 3600)), null);
        mList = new ArrayList<>();
        mList.add(after5);
        mList.add(after15);
        mList.add(after30);
        mList.add(afterHour);
        mList.add(tomorrow);
        selectAdapter.setData(mList);

        // Opening this screen is counted as an app launch for event listeners and the AppsFlyer
        // tracking calls below.
        EventManager.getInstance().onEvent(new LaunchEvent());
        AppsFlyerTracker.trackDay2Retention();
        AppsFlyerTracker.trackIggLaunch();
    }

    // Reschedules the reminder by the chosen delay and closes the dialog
    static void onSelectItem(DelaySelectActivity activity, View view, int position) {
        // The delay is worked out from the option's id, not its position, so reordering mList
        // keeps each label tied to its own offset.
        SettingChooseInfo info = activity.mList.get(position);
        Calendar calendar = Calendar.getInstance();
        int id = info.id;
        // Offsets are added to the current time when the item is tapped, e.g. id 2 tapped at 10:00
        // schedules 10:30; an unknown id leaves the time unchanged.
        if (id == 0) {
            calendar.add(Calendar.MINUTE, 5);
        } else if (id == 1) {
            calendar.add(Calendar.MINUTE, 15);
        } else if (id == 2) {
            calendar.add(Calendar.MINUTE, 30);
        } else if (id == 3) {
            calendar.add(Calendar.MINUTE, 60);
        } else if (id == 4) {
            // Adding a day keeps the current time of day, so the reminder fires 24 hours from the
            // tap.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        activity.remindScheduler.setAlarm(activity, activity.noteClientId, activity.remindId, calendar);
        activity.finish();
    }
}
