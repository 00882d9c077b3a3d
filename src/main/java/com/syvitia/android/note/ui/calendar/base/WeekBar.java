package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The row of week day names above the days, starting on the configured week day.
 */
public class WeekBar extends LinearLayout {

    private final CalendarViewDelegate delegate;

    WeekBar(Context context, CalendarViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        setOrientation(HORIZONTAL);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(12);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setup();
    }

    /**
     * Labels the seven columns from the week start day and applies the colours.
     */
    void setup() {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (delegate.weekStart - 1 + i) % 7 + Calendar.SUNDAY;
            TextView label = (TextView) getChildAt(i);
            label.setText(names[dayOfWeek]);
            label.setTextColor(delegate.weekBarTextColor);
        }
        setBackgroundColor(delegate.weekBarBackground);
    }

    /**
     * Records the selected week (1-based row of the month) and redraws the month page that marks it.
     */
    public void onWeekSelected(int weekOfMonth) {
        delegate.selectedWeekOfMonth = weekOfMonth;
        if (getParent() instanceof android.view.View) {
            ((android.view.View) getParent()).invalidate();
        }
    }
}
