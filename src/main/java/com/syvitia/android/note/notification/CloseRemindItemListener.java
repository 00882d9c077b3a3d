/*
 * Passes each row click to CloseRemindSelectActivity.onSelectItem, with the activity it was built
 * with and the view and position unchanged.
 */
package com.syvitia.android.note.notification;

import android.view.View;

import com.syvitia.android.note.ui.setting.adapter.SettingSelectAdapter;

/**
 * Row click of the close-reminder choices: applies the chosen option.
 */
final class CloseRemindItemListener implements SettingSelectAdapter.OnItemClickListener {
    /**
     * The screen the static handler acts on.
     */
    private final CloseRemindSelectActivity activity;

    CloseRemindItemListener(CloseRemindSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        CloseRemindSelectActivity.onSelectItem(activity, view, position);
    }
}
