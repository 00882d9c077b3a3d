package com.syvitia.android.note.ui.calendar.base;

import android.graphics.Color;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the calendar view and its month, week and year pagers: range, week start,
 * today, the selected day and the map of marked days.
 */
public final class CalendarViewDelegate {

    /**
     * Called by the pagers when a day is selected, so the other pager follows.
     */
    public interface OnInnerDateSelectedListener {
        void onMonthDateSelected(CalendarInfo calendar, boolean isClick);

        void onDateSelected(CalendarInfo calendar, boolean isClick);
    }

    public int minYear = 1971;
    public int minYearMonth = 1;
    public int minYearDay = 1;
    public int maxYear = 2099;
    public int maxYearMonth = 12;
    public int maxYearDay = 31;
    public int weekStart = 1;

    public CalendarInfo currentDay;
    public CalendarInfo selectedCalendar;
    public CalendarInfo indexCalendar;
    public Map<String, CalendarInfo> schemeDatesMap = new HashMap<>();

    public CalendarView.OnCalendarInterceptListener interceptListener;
    public CalendarView.OnCalendarSelectListener calendarSelectListener;
    public CalendarView.OnMonthChangeListener monthChangeListener;
    public OnInnerDateSelectedListener innerListener;

    int weekBarTextColor = Color.GRAY;
    int weekBarBackground = Color.TRANSPARENT;
    int selectedWeekOfMonth = 1;

    CalendarViewDelegate() {
        currentDay = createCurrentDate();
        selectedCalendar = createCurrentDate();
        indexCalendar = selectedCalendar;
    }

    public CalendarInfo createCurrentDate() {
        return CalendarUtil.fromCalendar(Calendar.getInstance());
    }

    /**
     * Copies the schemes of the selected day from the scheme map onto the selected day.
     */
    public void updateSelectedScheme() {
        if (selectedCalendar == null) {
            return;
        }
        mergeScheme(selectedCalendar);
    }

    void mergeScheme(CalendarInfo info) {
        CalendarInfo marked = schemeDatesMap == null ? null : schemeDatesMap.get(info.toString());
        if (marked != null) {
            info.schemes = marked.schemes;
            info.schemeColor = marked.schemeColor;
        } else {
            info.schemes = null;
            info.schemeColor = 0;
        }
    }

    int getMonthCount() {
        return (maxYear - minYear) * 12 + maxYearMonth - minYearMonth + 1;
    }

    int getMonthPosition(int year, int month) {
        return (year - minYear) * 12 + month - minYearMonth;
    }

    int getWeekCount() {
        return CalendarUtil.getWeekIndex(CalendarUtil.create(maxYear, maxYearMonth, maxYearDay), minYear, minYearMonth, minYearDay, weekStart);
    }

    boolean isInRange(CalendarInfo info) {
        return CalendarUtil.compare(info, CalendarUtil.create(minYear, minYearMonth, minYearDay)) >= 0
                && CalendarUtil.compare(info, CalendarUtil.create(maxYear, maxYearMonth, maxYearDay)) <= 0;
    }
}
