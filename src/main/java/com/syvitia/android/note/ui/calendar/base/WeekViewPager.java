/*
 * Pages through every week of the delegate's range, building each page as a BaseWeekView with a
 * 1-based week index. updateSelected turns a day into a 0-based position, scrolls there and sets
 * scrollingToCalendar, so the resulting onPageSelected is skipped. A user swipe instead selects
 * the new page's first item. Both measure to a single 64dp row.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages through the weeks of the range, one BaseWeekView a page (tagged with its position).
 */
public class WeekViewPager extends ViewPager {

    public CalendarViewDelegate delegate;
    public WeekBar weekBar;
    public boolean scrollingToCalendar;

    WeekViewPager(Context context, CalendarViewDelegate delegate, WeekBar weekBar) {
        super(context);
        this.delegate = delegate;
        this.weekBar = weekBar;
        setAdapter(new WeekAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This consumes the flag set by updateSelected, so a programmatic scroll keeps the
                // day it chose.
                if (scrollingToCalendar) {
                    scrollingToCalendar = false;
                    return;
                }
                // While the pager is not visible, page changes leave the selection alone.
                if (getVisibility() != View.VISIBLE) {
                    return;
                }
                // a swipe selects the first day of the new week
                View view = findViewWithTag(position);
                if (view instanceof BaseWeekView) {
                    BaseWeekView weekView = (BaseWeekView) view;
                    weekView.selectCalendar(weekView.items.get(0), true);
                    weekView.invalidate();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (64 * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Shows the week holding the day and marks it selected there.
     */
    public void updateSelected(CalendarInfo calendar, boolean smoothScroll) {
        // getWeekIndex counts weeks from the range start starting at 1, hence the -1. This matches
        // position + 1 in instantiateItem.
        int position = CalendarUtil.getWeekIndex(calendar, delegate.minYear, delegate.minYearMonth, delegate.minYearDay, delegate.weekStart) - 1;
        // As in the month pager, the flag is set only when the item changes, or it would swallow
        // the next real swipe.
        if (getCurrentItem() != position) {
            scrollingToCalendar = true;
            setCurrentItem(position, smoothScroll);
        }
        // If no attached page carries this tag, only the redraw below happens.
        View view = findViewWithTag(position);
        if (view instanceof BaseWeekView) {
            ((BaseWeekView) view).setSelectedCalendar(calendar);
        }
        updateScheme();
    }

    void updateScheme() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    void updateWeekStart() {
        // Every page is rebuilt for the new week start. Weeks shift when it changes, so the
        // position is recomputed from the selected day rather than reused.
        getAdapter().notifyDataSetChanged();
        if (delegate.selectedCalendar != null) {
            updateSelected(delegate.selectedCalendar, false);
        }
    }

    private final class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return delegate.getWeekCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseWeekView view = new BaseWeekView(getContext(), delegate, position + 1);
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
            return POSITION_NONE;
        }
    }
}
