package com.syvitia.android.note.ui.calendar.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One day of the calendar (month is 1-based). The notes marked on the day are kept as schemes.
 * toString() gives the zero-padded "yyyyMMdd" key used by the scheme map.
 */
public class CalendarInfo implements Serializable {

    public int year;
    public int month;
    public int day;
    public boolean isCurrentDay;
    public boolean isCurrentMonth;
    public int schemeColor;
    public List<Scheme> schemes;

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(scheme);
    }

    public boolean hasScheme() {
        return schemes != null && schemes.size() > 0;
    }

    /**
     * Start of the day in the default time zone, in milliseconds.
     */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarInfo)) {
            return false;
        }
        CalendarInfo other = (CalendarInfo) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return "" + year + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }

    /**
     * One note shown on a day: its id, colours and summary text.
     */
    public static class Scheme implements Serializable {
        public long schemeId;
        public int shcemeColor;
        public int textColor;
        public String scheme;
        public long createTime;

        public Scheme(long schemeId, int color, int textColor, String scheme, long createTime) {
            this.schemeId = schemeId;
            this.shcemeColor = color;
            this.textColor = textColor;
            this.scheme = scheme;
            this.createTime = createTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Scheme)) {
                return false;
            }
            return schemeId == ((Scheme) o).schemeId;
        }

        @Override
        public int hashCode() {
            return (int) (schemeId ^ (schemeId >>> 32));
        }
    }
}
