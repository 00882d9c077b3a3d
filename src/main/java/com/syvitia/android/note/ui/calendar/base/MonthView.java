/*
 * Builds one month page's day list from the delegate's week start and, on a tap, moves the shared
 * selection to that day. It ignores taps on days outside the delegate's range. Otherwise it sets
 * the selected and index day, the merged scheme and the selected week row, then tells the inner
 * listener, then the select listener, and redraws.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;

/**
 * One month page: six weeks of days starting on the configured week day.
 */
final class MonthView extends BaseView {

    final int year;
    final int month;

    MonthView(Context context, CalendarViewDelegate delegate, int year, int month) {
        super(context, delegate);
        this.year = year;
        this.month = month;
        items = CalendarUtil.initMonthItems(year, month, delegate.weekStart);
    }

    @Override
    boolean drawsWeekBand() {
        return true;
    }

    @Override
    void onClickItem(CalendarInfo item) {
        if (!delegate.isInRange(item)) {
            return;
        }
        // A true result from the intercept listener vetoes the tap and leaves the delegate
        // untouched.
        if (delegate.interceptListener != null && delegate.interceptListener.onCalendarIntercept(item)) {
            return;
        }
        delegate.selectedCalendar = item;
        delegate.indexCalendar = item;
        delegate.updateSelectedScheme();
        delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(item, delegate.weekStart);
        if (delegate.innerListener != null) {
            delegate.innerListener.onMonthDateSelected(item, true);
        }
        if (delegate.calendarSelectListener != null) {
            delegate.calendarSelectListener.onCalendarSelect(item, true);
        }
        invalidate();
    }
}
