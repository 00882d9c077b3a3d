/*
 * Lays out a week bar over three stacked pagers: the month pager is visible, the week and year
 * pagers start hidden. All of them share one CalendarViewDelegate holding the selection, week
 * start, colours, scheme map and listeners. The inner listener set on the delegate keeps the month
 * and week pagers on the same day when either selects one, and a month picked in the year pager
 * switches back to the month pager. Public setters write into the delegate and then redraw through
 * update(). scrollToDate selects a day from code after checking the range and the intercept
 * listener.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

/**
 * Month calendar of notes: a week day bar above a month pager (a week pager and a year pager sit
 * in the same place, hidden). Days found in the scheme map show their notes.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarSelect(CalendarInfo calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(CalendarInfo calendar);
    }

    public CalendarViewDelegate delegate;
    public MonthViewPager monthPager;
    public WeekViewPager weekPager;
    public YearViewPager yearPager;
    private WeekBar weekBar;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new CalendarViewDelegate();
        // The week start is set before the week bar and pagers below are created, because they are
        // built with this delegate.
        delegate.weekStart = CalendarUtil.getDefaultWeekStart();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        weekBar = new WeekBar(context, delegate);
        content.addView(weekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout pagers = new FrameLayout(context);
        monthPager = new MonthViewPager(context, delegate);
        weekPager = new WeekViewPager(context, delegate, weekBar);
        weekPager.setVisibility(View.GONE);
        yearPager = new YearViewPager(context, delegate);
        yearPager.setVisibility(View.GONE);
        pagers.addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pagers.addView(weekPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pagers.addView(yearPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(pagers, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        delegate.innerListener = new CalendarViewDelegate.OnInnerDateSelectedListener() {
            @Override
            public void onMonthDateSelected(CalendarInfo calendar, boolean isClick) {
                // a tapped day of a neighbouring month brings that month in
                monthPager.scrollToPosition(delegate.getMonthPosition(calendar.year, calendar.month), true);
                // The week pager follows a day picked in the month grid, without animation.
                weekPager.updateSelected(calendar, false);
                update();
            }

            @Override
            public void onDateSelected(CalendarInfo calendar, boolean isClick) {
                // A day chosen in the week pager moves the month pager to that day's month without
                // animation.
                monthPager.scrollToPosition(delegate.getMonthPosition(calendar.year, calendar.month), false);
                update();
            }
        };
        yearPager.monthClickListener = new YearViewPager.OnMonthClickListener() {
            @Override
            public void onMonthClick(int year, int month) {
                yearPager.setVisibility(View.GONE);
                monthPager.setVisibility(View.VISIBLE);
                // The year pager hides and the month pager shows at the picked month, with no
                // smooth scroll.
                monthPager.setCurrentItem(delegate.getMonthPosition(year, month), false);
            }
        };
        // Initial state: the month pager shows today's month, the week pager shows the selected
        // day, and the year pager shows today's year. Both delegate.currentDay and
        // delegate.selectedCalendar are dereferenced here and below, so the delegate must have set
        // them before this point.
        monthPager.setCurrentItem(delegate.getMonthPosition(delegate.currentDay.year, delegate.currentDay.month), false);
        weekPager.updateSelected(delegate.selectedCalendar, false);
        // Year pages are indexed by years since minYear. For example, with minYear 2000 the year
        // 2025 is page 25.
        yearPager.setCurrentItem(delegate.currentDay.year - delegate.minYear, false);
        delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(delegate.selectedCalendar, delegate.weekStart);
    }

    public List<CalendarInfo> getCurrentMonthCalendars() {
        return monthPager.getItems(monthPager.getCurrentItem());
    }

    public List<CalendarInfo> getNextMonthCalendars() {
        return monthPager.getItems(monthPager.getCurrentItem() + 1);
    }

    public List<CalendarInfo> getPreMonthCalendars() {
        return monthPager.getItems(monthPager.getCurrentItem() - 1);
    }

    public Map<String, CalendarInfo> getSchemeDate() {
        return delegate.schemeDatesMap;
    }

    public void setSchemeDate(Map<String, CalendarInfo> schemeDate) {
        // The map is stored by reference. The delegate's updateSelectedScheme runs before update()
        // redraws both pagers.
        delegate.schemeDatesMap = schemeDate;
        delegate.updateSelectedScheme();
        update();
    }

    /**
     * weekStart: 1 Sunday, 2 Monday, 7 Saturday.
     */
    public void setWeekStart(int weekStart) {
        // Any other value is ignored, which keeps weekStart to the 1, 2 or 7 that
        // getWeekViewStartDiff works with.
        if (weekStart != 1 && weekStart != 2 && weekStart != 7) {
            return;
        }
        // An unchanged value skips rebuilding the bar and the pagers.
        if (delegate.weekStart == weekStart) {
            return;
        }
        delegate.weekStart = weekStart;
        if (delegate.selectedCalendar != null) {
            // A new week start can move a day to another row. If the 1st of a month is a Sunday,
            // the 2nd is in row 1 with weekStart 1. With weekStart 2 the offset is 6, so (1 + 6) /
            // 7 + 1 puts it in row 2.
            delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(delegate.selectedCalendar, weekStart);
        }
        weekBar.setup();
        monthPager.updateWeekStart();
        weekPager.updateWeekStart();
    }

    /**
     * Colours of the week day bar: its text (also used for today and the selection) and background.
     */
    public void setTopTextColor(int textColor, int backgroundColor) {
        // The text colour is also the colour BaseView uses for today's number and the selection
        // outline.
        delegate.weekBarTextColor = textColor;
        delegate.weekBarBackground = backgroundColor;
        weekBar.setup();
        update();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        delegate.calendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        delegate.monthChangeListener = listener;
    }

    public CalendarInfo getSelectedCalendar() {
        return delegate.selectedCalendar;
    }

    /**
     * Redraws the pages, e.g. after the schemes changed.
     */
    public void update() {
        monthPager.updateScheme();
        weekPager.updateScheme();
    }

    public int getCurDay() {
        // Day of month of the delegate's current day.
        return delegate.currentDay.day;
    }

    /**
     * Selects the day (month 1-based) and shows it; the select listener is told (not as a click).
     */
    public void scrollToDate(int year, int month, int day, boolean smoothScroll) {
        // month is 1-based here; create turns the values into a CalendarInfo through
        // java.util.Calendar.
        CalendarInfo calendar = CalendarUtil.create(year, month, day);
        if (!delegate.isInRange(calendar)) {
            return;
        }
        // A listener that returns true vetoes the change, and the selection stays as it was.
        if (delegate.interceptListener != null && delegate.interceptListener.onCalendarIntercept(calendar)) {
            return;
        }
        delegate.selectedCalendar = calendar;
        delegate.indexCalendar = calendar;
        delegate.updateSelectedScheme();
        delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(calendar, delegate.weekStart);
        // The month, week and year pagers all move, so whichever one is showing lands on the new
        // day.
        monthPager.scrollToPosition(delegate.getMonthPosition(year, month), smoothScroll);
        weekPager.updateSelected(calendar, smoothScroll);
        yearPager.setCurrentItem(year - delegate.minYear, false);
        if (delegate.calendarSelectListener != null) {
            // isClick is false here, which lets the listener tell a selection made from code apart
            // from a tap.
            delegate.calendarSelectListener.onCalendarSelect(calendar, false);
        }
        update();
    }

    public boolean isInRange(CalendarInfo calendar) {
        // Null is answered here as out of range; only a non-null day reaches delegate.isInRange.
        return calendar != null && delegate.isInRange(calendar);
    }

    /**
     * Today.
     */
    public CalendarInfo getCurrCalendarInfo() {
        return delegate.currentDay;
    }
}
