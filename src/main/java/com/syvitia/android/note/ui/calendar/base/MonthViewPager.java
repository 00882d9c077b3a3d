/*
 * Pages through every month of the delegate's range and keeps the delegate's selected day in step
 * with the shown month. A position counts months from minYear/minYearMonth; getYear and getMonth
 * invert getMonthPosition. A page change runs onMonthSelected, which moves the selection into the
 * new month. It skips that move when scrollToPosition has set scrollingToCalendar for a
 * programmatic jump. Each page is tagged with its position so getItems can reach the live page's
 * own day objects.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the months of the range, one MonthView a page (tagged with its position).
 */
public class MonthViewPager extends ViewPager {

    final CalendarViewDelegate delegate;
    boolean scrollingToCalendar;

    MonthViewPager(Context context, final CalendarViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        setAdapter(new MonthAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMonthSelected(position);
            }
        });
    }

    int getItemHeight() {
        // A week row is 64 density-independent pixels, truncated to int. At density 2.625 that is
        // 168 px, so onMeasure fixes the pager at 1008 px for six rows.
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getItemHeight() * 6, MeasureSpec.EXACTLY));
    }

    int getYear(int position) {
        // With minYear 1971 and minYearMonth 3, position 10 gives 1971 + 12/12 = 1972 and month 12
        // % 12 + 1 = 1, January 1972. getMonthPosition(1972, 1) = 12 + 1 - 3 = 10 maps it back.
        return delegate.minYear + (position + delegate.minYearMonth - 1) / 12;
    }

    int getMonth(int position) {
        return (position + delegate.minYearMonth - 1) % 12 + 1;
    }

    /**
     * After a swipe the selection moves into the new month (today in today's month, else the 1st);
     * the listeners then hear of the day and of the month change.
     */
    private void onMonthSelected(int position) {
        int year = getYear(position);
        int month = getMonth(position);
        CalendarInfo selected = delegate.selectedCalendar;
        // The selection moves only on a non-programmatic page change, and only when the selected
        // day is not already in the new month.
        if (!scrollingToCalendar && (selected == null || selected.year != year || selected.month != month)) {
            CalendarInfo day = (delegate.currentDay.year == year && delegate.currentDay.month == month)
                    ? delegate.createCurrentDate() : CalendarUtil.create(year, month, 1);
            // When the page's list holds a day equal to the new one, that instance is taken
            // instead. The selection is then the object the page itself draws.
            List<CalendarInfo> items = getItems(position);
            int index = items.indexOf(day);
            if (index >= 0) {
                day = items.get(index);
            }
            delegate.selectedCalendar = day;
            delegate.indexCalendar = day;
            delegate.updateSelectedScheme();
            delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(day, delegate.weekStart);
            if (delegate.innerListener != null) {
                delegate.innerListener.onMonthDateSelected(day, false);
            }
            if (delegate.calendarSelectListener != null) {
                delegate.calendarSelectListener.onCalendarSelect(day, false);
            }
        }
        // The flag is cleared on every page change, so a programmatic jump suppresses exactly one
        // selection move.
        scrollingToCalendar = false;
        // Attached pages are redrawn and the month is reported even when the selection stayed put.
        updateScheme();
        if (delegate.monthChangeListener != null) {
            delegate.monthChangeListener.onMonthChange(year, month);
        }
    }

    /**
     * Shows today's month and tells the select listener about the selected day.
     */
    public void scrollToCurrent(boolean smoothScroll) {
        int position = delegate.getMonthPosition(delegate.currentDay.year, delegate.currentDay.month);
        // If today's month is already shown, no page change happens and onMonthSelected does not
        // run.
        scrollToPosition(position, smoothScroll);
        delegate.selectedWeekOfMonth = CalendarUtil.getWeekOfMonth(delegate.currentDay, delegate.weekStart);
        if (delegate.calendarSelectListener != null && delegate.selectedCalendar != null) {
            delegate.calendarSelectListener.onCalendarSelect(delegate.selectedCalendar, false);
        }
        updateScheme();
    }

    void scrollToPosition(int position, boolean smoothScroll) {
        // The flag is set only when the item really changes. Otherwise it would stay true and make
        // the next user swipe skip moving the selection.
        if (getCurrentItem() != position) {
            scrollingToCalendar = true;
            setCurrentItem(position, smoothScroll);
        }
    }

    /**
     * The days shown on the page at position (the live page's own objects when it exists).
     */
    List<CalendarInfo> getItems(int position) {
        // The page's list is copied, so changes to the returned list do not reach the page. Its
        // entries are still the page's own objects, so the scheme merge below updates their marks
        // in place.
        View view = findViewWithTag(position);
        List<CalendarInfo> items;
        if (view instanceof MonthView) {
            items = new ArrayList<>(((MonthView) view).items);
        } else {
            // Pages that are not attached are rebuilt from year, month and the current week start.
            items = CalendarUtil.initMonthItems(getYear(position), getMonth(position), delegate.weekStart);
        }
        for (CalendarInfo item : items) {
            delegate.mergeScheme(item);
        }
        return items;
    }

    void updateScheme() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    void updateWeekStart() {
        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page with
        // the new week start. The same item is then set again without animation to keep the month.
        int position = getCurrentItem();
        getAdapter().notifyDataSetChanged();
        setCurrentItem(position, false);
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The default range 1971-01 to 2099-12 gives 128 * 12 + 12 - 1 + 1 = 1548 pages.
            return delegate.getMonthCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = new MonthView(getContext(), delegate, getYear(position), getMonth(position));
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // week start changes rebuild every page
            return POSITION_NONE;
        }
    }
}
