/*
 * Passes each row click to DelaySelectActivity.onSelectItem, with the activity it was built with
 * and the view and position unchanged.
 */
package com.syvitia.android.note.notification;

import android.view.View;

import com.syvitia.android.note.ui.setting.adapter.SettingSelectAdapter;

/**
 * Row click of the delay choices: applies the chosen delay.
 */
final class DelayItemListener implements SettingSelectAdapter.OnItemClickListener {
    /**
     * The screen the static handler acts on.
     */
    private final DelaySelectActivity activity;

    DelayItemListener(DelaySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        DelaySelectActivity.onSelectItem(activity, view, position);
    }
}
