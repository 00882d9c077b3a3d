/*
 * Builds, in code, a two-row selection menu. The head row holds a select-all box, a selected-note
 * count and cancel; the action row holds background, share, reminder, date and delete. Every
 * button goes through onClick, which maps the tapped view to one listener callback. The host
 * drives state: setSelectState ticks select-all and refreshes the count from the adapter,
 * setReminderState enables reminder and date by a state code, and setMenuEnabled blocks input
 * while an action runs. The constructor ends in reset, so a new menu starts with every action but
 * cancel disabled.
 */
package com.syvitia.android.note.ui.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;

/**
 * Menu shown over a calendar day page while notes are selected: select all, the selected count,
 * and background, share, reminder, date, delete and cancel actions.
 */
public class CalendarContentTopView extends LinearLayout implements View.OnClickListener {

    public interface CalendarTopViewListener {
        void onSelectAllChanged(boolean all);

        void onBackgroundClick();

        void onShareClick();

        void onReminderClick();

        void onDeleteClick();

        void onCancelClick();

        void onDateClick();
    }

    private final CalendarTopViewListener listener;
    private final MainNoteAdapter adapter;
    private final CheckBox selectAllBox;
    private final TextView countView;
    private final TextView backgroundButton;
    private final TextView reminderButton;
    private final TextView dateButton;
    private final TextView deleteButton;
    private final TextView cancelButton;
    /**
     * The share item and its button.
     */
    public View optionItem;
    public View optionButton;
    /**
     * This is true only while setSelectState ticks the box. The change listener then stays silent,
     * so a programmatic tick is not echoed back as a user choice.
     */
    private boolean settingSelectAll;

    public CalendarContentTopView(Context context, CalendarTopViewListener listener, MainNoteAdapter adapter) {
        super(context);
        this.listener = listener;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        selectAllBox = new CheckBox(context);
        selectAllBox.setText(R.string.calrem_select_all);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingSelectAll) {
                    CalendarContentTopView.this.listener.onSelectAllChanged(isChecked);
                }
            }
        });
        head.addView(selectAllBox);
        countView = new TextView(context);
        countView.setGravity(Gravity.END);
        // Weight 1 with zero width gives the count all spare space, pushing cancel to the row's
        // end.
        head.addView(countView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancelButton = addButton(head, R.string.calrem_cancel);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout actions = new LinearLayout(context);
        backgroundButton = addButton(actions, R.string.calrem_background);
        // The share button sits in its own layout so that optionItem can be dimmed as a whole by
        // setItemEnabled.
        LinearLayout shareItem = new LinearLayout(context);
        shareItem.setGravity(Gravity.CENTER);
        optionButton = addButton(shareItem, R.string.calrem_share);
        optionItem = shareItem;
        actions.addView(shareItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        reminderButton = addButton(actions, R.string.calrem_reminder);
        dateButton = addButton(actions, R.string.calrem_date);
        deleteButton = addButton(actions, R.string.calrem_delete);
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    private TextView addButton(LinearLayout parent, int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        // the action row shares its width out; the head row and the share item wrap their buttons
        if (textRes != R.string.calrem_cancel && textRes != R.string.calrem_share) {
            parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            parent.addView(button);
        }
        return button;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; a click from any other view does nothing.
        if (v == backgroundButton) {
            listener.onBackgroundClick();
        } else if (v == optionButton) {
            listener.onShareClick();
        } else if (v == reminderButton) {
            listener.onReminderClick();
        } else if (v == dateButton) {
            listener.onDateClick();
        } else if (v == deleteButton) {
            listener.onDeleteClick();
        } else if (v == cancelButton) {
            listener.onCancelClick();
        }
    }

    /**
     * Back to no selection: select all off, actions off.
     */
    public void reset() {
        setSelectState(false, false);
        setReminderState(-1);
    }

    /**
     * selectAll ticks "select all"; enabled turns the actions on (something is selected).
     */
    public void setSelectState(boolean selectAll, boolean enabled) {
        settingSelectAll = true;
        selectAllBox.setChecked(selectAll);
        settingSelectAll = false;
        // The count is read fresh from the adapter on each call and is 0 without one. Three
        // selected notes give calrem_selected_count formatted with 3.
        int count = adapter == null ? 0 : adapter.getSelectedNotes().size();
        countView.setText(getResources().getString(R.string.calrem_selected_count, count));
        // Reminder and date are left as they are here; only setReminderState changes them.
        setItemEnabled(backgroundButton, enabled);
        // Disabling the share item does not disable its child button, so the button is enabled
        // separately below.
        setItemEnabled(optionItem, enabled);
        optionButton.setEnabled(enabled);
        setItemEnabled(deleteButton, enabled);
    }

    public void setItemEnabled(View item, boolean enabled) {
        item.setEnabled(enabled);
        // Disabled items are dimmed to 40% opacity.
        item.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * state of the selected notes: -1 none, 0 none has a calendar date, 3 all have one, -2 mixed.
     * The reminder can be set unless none or a mix is selected; the date moves calendar notes only.
     */
    public void setReminderState(int state) {
        // State 0 enables reminder only and 3 enables both. -1, -2 and any other value, such as 1,
        // disable both.
        setItemEnabled(reminderButton, state == 0 || state == 3);
        setItemEnabled(dateButton, state == 3);
    }

    /**
     * Turns the whole menu on or off (off while an action runs).
     */
    public void setMenuEnabled(boolean enabled) {
        // Only clickability changes here, so items keep their own dimming while the whole menu
        // fades to 60%. A disabled item then shows at 0.4 * 0.6 = 0.24. Cancel keeps its click
        // handling.
        selectAllBox.setEnabled(enabled);
        backgroundButton.setClickable(enabled);
        optionButton.setClickable(enabled);
        reminderButton.setClickable(enabled);
        dateButton.setClickable(enabled);
        deleteButton.setClickable(enabled);
        setAlpha(enabled ? 1f : 0.6f);
    }
}
