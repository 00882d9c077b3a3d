/*
 * Pages through the years of the range, each page a YearView that draws the twelve short month
 * names in a grid of three columns and four rows. Today's month is drawn in the week bar text
 * colour, the others in dark grey. On a finger lift the touched cell becomes a 1-based month,
 * which goes with the page's year to monthClickListener. Taps do nothing until a caller sets that
 * listener.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormatSymbols;

/**
 * Pages through the years of the range (item = year - minYear); each page shows the twelve
 * months, and a tap on one opens that month in the month pager.
 */
public class YearViewPager extends ViewPager {

    interface OnMonthClickListener {
        void onMonthClick(int year, int month);
    }

    public CalendarViewDelegate delegate;
    OnMonthClickListener monthClickListener;

    YearViewPager(Context context, CalendarViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The default range 1971 to 2099 gives 129 pages.
                return YearViewPager.this.delegate.maxYear - YearViewPager.this.delegate.minYear + 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are not tagged and keep the adapter's default item position, so a data-set
                // change does not rebuild them.
                YearView view = new YearView(getContext(), YearViewPager.this.delegate.minYear + position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private final class YearView extends View {
        private final int year;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Names come from the default locale. Only the first twelve entries are drawn, index 0
         * being January.
         */
        private final String[] months = new DateFormatSymbols().getShortMonths();

        YearView(Context context, int year) {
            super(context);
            this.year = year;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // In a 900x1200 view each cell is 300x300. Month i sits at column i % 3 and row i / 3,
            // so May (i = 4) is centred at (450, 450). Subtracting half of ascent plus descent
            // centres the glyphs on that point instead of putting the baseline there.
            float cellWidth = getWidth() / 3f;
            float cellHeight = getHeight() / 4f;
            for (int i = 0; i < 12; i++) {
                boolean current = year == delegate.currentDay.year && i + 1 == delegate.currentDay.month;
                paint.setColor(current ? delegate.weekBarTextColor : Color.DKGRAY);
                canvas.drawText(months[i], (i % 3) * cellWidth + cellWidth / 2,
                        (i / 3) * cellHeight + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Math.min clamps a lift on the right or bottom edge into the last column or row.
                // At 900x1200, a lift at (650, 700) gives column 2 and row 2, so month 2 * 3 + 2 +
                // 1 = 9.
                int column = Math.min(2, (int) (event.getX() / (getWidth() / 3f)));
                int row = Math.min(3, (int) (event.getY() / (getHeight() / 4f)));
                if (monthClickListener != null) {
                    // performClick runs the view's click handling and accessibility event before
                    // the month is reported.
                    performClick();
                    monthClickListener.onMonthClick(year, row * 3 + column + 1);
                }
            }
            // Returning true from ACTION_DOWN on claims the gesture, which this view needs in
            // order to receive the ACTION_UP.
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
