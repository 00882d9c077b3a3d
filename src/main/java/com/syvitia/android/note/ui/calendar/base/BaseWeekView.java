/*
 * One row of seven days in the week pager, built from the week number counted from the delegate's
 * minimum date. Every selection is written into the shared delegate. selectCalendar and
 * setSelectedCalendar serve programmatic changes. onClickItem serves taps: it first checks the
 * range and the intercept listener, then tells the listeners with isClick true.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;

/**
 * One week page of the week pager.
 */
public class BaseWeekView extends BaseView {

    BaseWeekView(Context context, CalendarViewDelegate delegate, int week) {
        super(context, delegate);
        items = CalendarUtil.initWeekItems(week, delegate.minYear, delegate.minYearMonth, delegate.minYearDay, delegate.weekStart);
    }

    /**
     * Makes the day of this week the selected day; with isNotice the listeners are told too.
     */
    public void selectCalendar(CalendarInfo calendar, boolean isNotice) {
        // indexOf matches by date, so a day outside this week is ignored. The delegate stores this
        // list's own item, not the caller's object.
        int index = items.indexOf(calendar);
        if (index < 0) {
            return;
        }
        CalendarInfo item = items.get(index);
        delegate.selectedCalendar = item;
        delegate.indexCalendar = item;
        delegate.updateSelectedScheme();
        if (isNotice) {
            if (delegate.innerListener != null) {
                delegate.innerListener.onDateSelected(item, false);
            }
            if (delegate.calendarSelectListener != null) {
                delegate.calendarSelectListener.onCalendarSelect(item, false);
            }
        }
    }

    /**
     * Marks the day as the selected one of this week (no listener is called).
     */
    public void setSelectedCalendar(CalendarInfo calendar) {
        int index = items.indexOf(calendar);
        if (index >= 0) {
            delegate.selectedCalendar = items.get(index);
        }
    }

    @Override
    void onClickItem(CalendarInfo item) {
        if (!delegate.isInRange(item)) {
            return;
        }
        if (delegate.interceptListener != null && delegate.interceptListener.onCalendarIntercept(item)) {
            return;
        }
        delegate.selectedCalendar = item;
        delegate.indexCalendar = item;
        delegate.updateSelectedScheme();
        // Only the tap path recomputes selectedWeekOfMonth; selectCalendar leaves it as it was.
        delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(item, delegate.weekStart);
        if (delegate.innerListener != null) {
            delegate.innerListener.onDateSelected(item, true);
        }
        if (delegate.calendarSelectListener != null) {
            delegate.calendarSelectListener.onCalendarSelect(item, true);
        }
        // Redraws so that the outline moves to the tapped day.
        invalidate();
    }
}
