/*
 * A horizontal bar of six clickable TextViews, all routed through one onClick that maps the tapped
 * view to one TitleActionListener callback. The constructor adds the items in display order, with
 * the date label stretched over the spare width. It then fills the month label and the today label
 * from the current date. The host calls setDate and updateToday as the selection changes, and taps
 * do nothing until listener is set.
 */
package com.syvitia.android.note.ui.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Title bar of the calendar: menu, the shown month (tap to pick a date), a "today" button with
 * today's day number (hidden while today is selected), search, import and settings.
 */
public class MainCalendarTitleView extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for the six items; onClick calls at most one of them per tap.
     */
    public interface TitleActionListener {
        void onOpenMenuClick();

        void onSearchClick();

        void onDateClick();

        void onTodayClick();

        void onImportClick();

        void onSettingClick();
    }

    /**
     * Set by the host, usually to MainCalendarView.titleListener.
     */
    public TitleActionListener listener;

    private final TextView menuView;
    private final TextView dateView;
    private final TextView todayView;
    private final TextView searchView;
    private final TextView importView;
    private final TextView settingView;

    public MainCalendarTitleView(Context context) {
        this(context, null);
    }

    public MainCalendarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        menuView = addItem(R.string.calrem_menu, false);
        // Resource 0 means no text yet: the date and today labels get their text from setDate and
        // updateToday. The true flag gives this item the leftover width.
        dateView = addItem(0, true);
        dateView.setTextSize(18);
        todayView = addItem(0, false);
        searchView = addItem(R.string.calrem_search, false);
        importView = addItem(R.string.calrem_import, false);
        settingView = addItem(R.string.calrem_settings, false);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // true is passed because the bar starts on today, so the today button starts hidden.
        updateToday(today.get(Calendar.DAY_OF_MONTH), true);
    }

    /**
     * Creates one TextView with 10dp padding on every side, makes this bar its click listener and
     * appends it. With fill the width is 0 and the weight 1, so the item takes the remaining
     * horizontal space.
     */
    private TextView addItem(int textRes, boolean fill) {
        TextView item = new TextView(getContext());
        if (textRes != 0) {
            item.setText(textRes);
        }
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(this);
        if (fill) {
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return item;
    }

    /**
     * Shows today's day number on the today button, which hides while today is the selected day.
     */
    public void updateToday(int curDay, boolean isCurrentDay) {
        // The day number fills the string resource's format placeholder; the visibility rule below
        // is the only thing tied to isCurrentDay.
        todayView.setText(getResources().getString(R.string.calrem_today, curDay));
        todayView.setVisibility(isCurrentDay ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the selected date's month and year (month 1-based).
     */
    public void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields of the fresh instance so only the given date counts.
        // Calendar months are 0-based, so a 1-based month of 3 becomes index 2.
        calendar.clear();
        calendar.set(year, month - 1, day);
        // Only month and year are shown, in the device's default locale; the day matters only for
        // building a valid date.
        dateView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored.
        if (listener == null) {
            return;
        }
        if (v == menuView) {
            listener.onOpenMenuClick();
        } else if (v == dateView) {
            listener.onDateClick();
        } else if (v == todayView) {
            listener.onTodayClick();
        } else if (v == searchView) {
            listener.onSearchClick();
        } else if (v == importView) {
            listener.onImportClick();
        } else if (v == settingView) {
            listener.onSettingClick();
        }
    }
}
