package com.syvitia.android.note.ui.calendar.base;

import com.syvitia.android.note.ui.notecontent.model.CustomRemind;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date helpers of the calendar views. Months of CalendarInfo are 1-based; weekStart is 1 Sunday,
 * 2 Monday or 7 Saturday (the java.util.Calendar day constants).
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * The first day of the week of the device locale, mapped to 1, 2 or 7.
     */
    public static int getDefaultWeekStart() {
        int first = Calendar.getInstance().getFirstDayOfWeek();
        if (first == Calendar.MONDAY) {
            return 2;
        } else if (first == Calendar.SATURDAY) {
            return 7;
        }
        return 1;
    }

    /**
     * Splits a ms time into {year, month (1-based), day}.
     */
    public static int[] splitDate(long calendarTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarTime);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Key of the weekly cache: the day of week (1 Sunday .. 7 Saturday) of the date; month is 0-based.
     */
    public static int getDateKey(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Moves calendar to the first day, on or after its own day, on which the custom rule fires,
     * and returns that time; 0 when the rule has finished by then.
     */
    public static long getNextRemindTime(Calendar calendar, CustomRemind remind) {
        if (remind.repeatType == 1) {
            // the next day whose weekday bit is set (bit 0 = Sunday)
            for (int i = 0; i < 7; i++) {
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if ((remind.weekDayFlag & (1 << weekDay)) != 0) {
                    break;
                }
                calendar.add(Calendar.DATE, 1);
            }
        } else if (remind.repeatType == 2 && (remind.monthDayFlag & 2) != 0) {
            // the monthWeek-th week's day of this month (as RemindUtils steps it), else next month's
            Calendar target = (Calendar) calendar.clone();
            for (int i = 0; i < 2; i++) {
                target.set(Calendar.DAY_OF_MONTH, 1);
                int today = target.get(Calendar.DAY_OF_WEEK) - 1;
                target.add(Calendar.DAY_OF_MONTH, today > 0 ? 8 - today : 1);
                for (int w = 1; w < remind.monthWeek; w++) {
                    target.add(Calendar.DAY_OF_MONTH, 7);
                }
                if (!target.before(calendar)) {
                    break;
                }
                target = (Calendar) calendar.clone();
                target.add(Calendar.MONTH, 1);
            }
            calendar.setTimeInMillis(target.getTimeInMillis());
        }
        if (remind.finishType == 1 && remind.finishTime > 0 && calendar.getTimeInMillis() > remind.finishTime) {
            return 0;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 1-based index of the week holding the day, counted from the week holding the minimum date.
     */
    public static int getWeekIndex(CalendarInfo calendar, int minYear, int minYearMonth, int minYearDay, int weekStart) {
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(minYear, minYearMonth - 1, minYearDay);
        int offset = getWeekViewStartDiff(min.get(Calendar.DAY_OF_WEEK), weekStart);
        long minStart = min.getTimeInMillis();
        long days = Math.round((calendar.getTimeInMillis() - minStart) / 86400000.0);
        return (int) ((days + offset) / 7) + 1;
    }

    /**
     * 1-based row of the day in its month grid.
     */
    public static int getWeekOfMonth(CalendarInfo calendar, int weekStart) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(calendar.year, calendar.month - 1, 1);
        int offset = getWeekViewStartDiff(first.get(Calendar.DAY_OF_WEEK), weekStart);
        return (calendar.day - 1 + offset) / 7 + 1;
    }

    public static CalendarInfo getNextDay(CalendarInfo calendar) {
        return addDays(calendar, 1);
    }

    public static CalendarInfo getPreviousDay(CalendarInfo calendar) {
        return addDays(calendar, -1);
    }

    // ---- helpers of the month / week / year views ----

    /**
     * How many days lie between the week's first day and the given day of week.
     */
    static int getWeekViewStartDiff(int dayOfWeek, int weekStart) {
        return (dayOfWeek - weekStart + 7) % 7;
    }

    static CalendarInfo addDays(CalendarInfo calendar, int days) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.year, calendar.month - 1, calendar.day);
        c.add(Calendar.DATE, days);
        return fromCalendar(c);
    }

    static CalendarInfo fromCalendar(Calendar c) {
        CalendarInfo info = new CalendarInfo();
        info.year = c.get(Calendar.YEAR);
        info.month = c.get(Calendar.MONTH) + 1;
        info.day = c.get(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        info.isCurrentDay = info.year == now.get(Calendar.YEAR) && info.month == now.get(Calendar.MONTH) + 1
                && info.day == now.get(Calendar.DAY_OF_MONTH);
        return info;
    }

    static CalendarInfo create(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return fromCalendar(c);
    }

    static int compare(CalendarInfo a, CalendarInfo b) {
        return Integer.compare(a.year * 10000 + a.month * 100 + a.day, b.year * 10000 + b.month * 100 + b.day);
    }

    /**
     * The 42 days (six rows) of the month grid that shows the month; days of the month are marked
     * isCurrentMonth.
     */
    static List<CalendarInfo> initMonthItems(int year, int month, int weekStart) {
        CalendarInfo first = create(year, month, 1);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int diff = getWeekViewStartDiff(c.get(Calendar.DAY_OF_WEEK), weekStart);
        CalendarInfo start = addDays(first, -diff);
        List<CalendarInfo> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            CalendarInfo item = addDays(start, i);
            item.isCurrentMonth = item.year == year && item.month == month;
            items.add(item);
        }
        return items;
    }

    /**
     * The 7 days of the week-th week (1-based) counted from the minimum date.
     */
    static List<CalendarInfo> initWeekItems(int week, int minYear, int minYearMonth, int minYearDay, int weekStart) {
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(minYear, minYearMonth - 1, minYearDay);
        int diff = getWeekViewStartDiff(min.get(Calendar.DAY_OF_WEEK), weekStart);
        min.add(Calendar.DATE, (week - 1) * 7 - diff);
        CalendarInfo start = fromCalendar(min);
        List<CalendarInfo> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            CalendarInfo item = addDays(start, i);
            item.isCurrentMonth = true;
            items.add(item);
        }
        return items;
    }
}
