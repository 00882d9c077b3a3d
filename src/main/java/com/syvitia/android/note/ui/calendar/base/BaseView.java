/*
 * Draws a grid of days seven cells wide, with items.size() / 7 rows. Each cell shows its day
 * number, a rounded outline on the delegate's selected day, a bold coloured number on today, up to
 * two coloured note bars, and a "+n" count of the notes left over. Subclasses fill items and
 * handle taps in onClickItem, and drawsWeekBand lets them shade the row of the selected week. The
 * selection, week row and colours come from the shared CalendarViewDelegate. Paints and the rect
 * are reused across cells, so each per-cell setting is set again for every cell.
 */
package com.syvitia.android.note.ui.calendar.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a grid of days, seven a row: the day number, a mark on today and on the selected day,
 * and up to two of the day's notes as coloured bars with their summary. A tap calls onClickItem.
 */
abstract class BaseView extends View {

    /**
     * Caps the bars drawn in one cell; the notes beyond the cap are counted in the "+n" line.
     */
    private static final int MAX_SCHEMES = 2;

    final CalendarViewDelegate delegate;
    List<CalendarInfo> items = new ArrayList<>();

    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;

    BaseView(Context context, CalendarViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(14 * density);
        schemeTextPaint.setTextSize(9 * density);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(1.5f * density);
    }

    abstract void onClickItem(CalendarInfo item);

    boolean drawsWeekBand() {
        return false;
    }

    int getRowCount() {
        // Seven items give one row and 42 give six. With fewer than seven items the division gives
        // 0, and max keeps the row height divisor at least 1.
        return Math.max(1, items.size() / 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) getRowCount();
        CalendarInfo selected = delegate.selectedCalendar;
        // contains uses CalendarInfo.equals, which compares year, month and day, so the band only
        // appears when the selected day lies in this grid.
        if (drawsWeekBand() && items.contains(selected)) {
            // the row of the selected week gets a light band
            int row = delegate.selectedWeekOfMonth - 1;
            // selectedWeekOfMonth is 1-based; a row number outside this grid draws no band.
            if (row >= 0 && row < getRowCount()) {
                schemePaint.setColor(Color.argb(20, 0, 0, 0));
                canvas.drawRect(0, row * cellHeight, getWidth(), (row + 1) * cellHeight, schemePaint);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            CalendarInfo item = items.get(i);
            delegate.mergeScheme(item);
            float left = (i % 7) * cellWidth;
            float top = (i / 7) * cellHeight;
            if (item.equals(selected)) {
                selectPaint.setColor(delegate.weekBarTextColor);
                // The outline is inset 2dp on every side, so the outlines of neighbouring cells do
                // not touch.
                rect.set(left + 2 * density, top + 2 * density, left + cellWidth - 2 * density, top + cellHeight - 2 * density);
                canvas.drawRoundRect(rect, 6 * density, 6 * density, selectPaint);
            }
            int dayColor = item.isCurrentMonth ? Color.DKGRAY : Color.LTGRAY;
            if (item.isCurrentDay) {
                dayColor = delegate.weekBarTextColor;
                // The paint is shared by all cells, so bold must be switched off again in the else
                // branch or it would carry over to the days drawn after today.
                dayPaint.setFakeBoldText(true);
            } else {
                dayPaint.setFakeBoldText(false);
            }
            dayPaint.setColor(dayColor);
            // ascent() is negative, so subtracting it puts the top of the digits 4dp below the
            // cell top.
            float baseline = top + 4 * density - dayPaint.ascent();
            canvas.drawText(String.valueOf(item.day), left + cellWidth / 2, baseline, dayPaint);
            if (item.hasScheme()) {
                // Bars start 2dp below the number's descent and may not pass the cell bottom.
                drawSchemes(canvas, item, left, baseline + dayPaint.descent() + 2 * density, cellWidth, top + cellHeight);
            }
        }
    }

    private void drawSchemes(Canvas canvas, CalendarInfo item, float left, float top, float cellWidth, float bottom) {
        // A bar is the text size plus 4dp. At density 2 the text is 18px, so a bar is 26px, with
        // 4px of gap after it.
        float barHeight = schemeTextPaint.getTextSize() + 4 * density;
        float y = top;
        int shown = 0;
        for (CalendarInfo.Scheme scheme : item.schemes) {
            // Drawing stops at two bars or when the next bar would cross the cell bottom,
            // whichever comes first.
            if (shown == MAX_SCHEMES || y + barHeight > bottom) {
                break;
            }
            schemePaint.setColor(scheme.shcemeColor);
            rect.set(left + 2 * density, y, left + cellWidth - 2 * density, y + barHeight);
            canvas.drawRoundRect(rect, 2 * density, 2 * density, schemePaint);
            if (!TextUtils.isEmpty(scheme.scheme)) {
                schemeTextPaint.setColor(scheme.textColor);
                // The summary is cut with an ellipsis to the cell width less 4dp of padding on
                // each side. ellipsize takes a TextPaint, so one is built from the plain Paint.
                CharSequence text = TextUtils.ellipsize(scheme.scheme, new android.text.TextPaint(schemeTextPaint),
                        cellWidth - 8 * density, TextUtils.TruncateAt.END);
                canvas.drawText(text.toString(), left + 4 * density, y + 2 * density - schemeTextPaint.ascent(), schemeTextPaint);
            }
            y += barHeight + 2 * density;
            shown++;
        }
        // rest counts every note not drawn, whether it was cut by the cap or did not fit. For
        // example, 5 notes with 2 shown draw "+3", but only if that line still fits in the cell.
        int rest = item.schemes.size() - shown;
        if (rest > 0 && y - schemeTextPaint.ascent() <= bottom) {
            schemeTextPaint.setColor(Color.GRAY);
            canvas.drawText("+" + rest, left + 4 * density, y - schemeTextPaint.ascent(), schemeTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on ACTION_DOWN makes the view receive the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when the finger moved less than the touch slop on both axes,
                // so drags such as pager swipes select nothing.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    int column = (int) (event.getX() / (getWidth() / 7f));
                    int row = (int) (event.getY() / (getHeight() / (float) getRowCount()));
                    // The column is clamped to 0..6, so a touch exactly at the right edge maps to
                    // the last column. The row is not clamped; the index check below rejects taps
                    // past the last item.
                    int index = row * 7 + Math.min(6, Math.max(0, column));
                    if (index >= 0 && index < items.size()) {
                        // performClick runs before the day handler so that click handling and
                        // accessibility events fire for the tap.
                        performClick();
                        onClickItem(items.get(index));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
