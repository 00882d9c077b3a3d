package com.syvitia.android.note.desk_float.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.appsinnova.android.note.R;
import com.syvitia.util.DensityUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

/**
 * The floating dot at a screen edge. It draws the app icon on a round background that leans
 * against its side (0 = left, any other value = right); the dark background, the note count (in
 * place of the icon) and a drag scale can be switched on.
 */
public class DotImageView extends View {
    private final int side;
    public boolean drawDarkBg;
    private boolean drawNum;
    private int noteCount;
    /**
     * 0 is the normal state; any other status draws the dot faded.
     */
    private int status;
    private boolean isScaling;
    private float scale;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable icon;

    public DotImageView(Context context, int side) {
        super(context);
        this.side = side;
        bgPaint.setStyle(Paint.Style.FILL);
        numPaint.setColor(getResources().getColor(R.color.white));
        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setFakeBoldText(true);
        icon = AppCompatResources.getDrawable(context, R.drawable.ic_note_desktop_entrance_t);
    }

    public void setDrawNum(boolean drawNum) {
        this.drawNum = drawNum;
        if (drawNum) {
            List<NoteInfo> notes = NoteCore.getInstance().getNoteModule().getNoteInfo(true);
            noteCount = notes == null ? 0 : notes.size();
        }
        invalidate();
    }

    public void setDrawDarkBg(boolean drawDarkBg) {
        this.drawDarkBg = drawDarkBg;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    /**
     * Hiding keeps the view in its window but makes it invisible and untouchable.
     */
    public void setHide(boolean hide) {
        setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * While scaling, the dot grows with scale (0 at the edge, 1 at the screen's middle) by up to a
     * quarter. reset draws it at its normal size again.
     */
    public void setScaleState(boolean isScaling, float scale, boolean reset) {
        if (reset) {
            this.isScaling = false;
            this.scale = 0;
        } else {
            this.isScaling = isScaling;
            this.scale = scale;
        }
        invalidate();
    }

    /**
     * The dot's window is WRAP_CONTENT, so the dot reports its own 50dp size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dp2px(50.0f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float factor = isScaling ? 1f + 0.25f * scale : 1f;
        float radius = Math.min(w, h) / 2f * 0.8f * factor;
        // The centre leans towards the dot's edge so the round tab hugs the screen side.
        float cx = side == 0 ? radius : w - radius;
        float cy = h / 2f;
        int alpha = status == 0 ? 255 : 128;
        bgPaint.setColor(getResources().getColor(drawDarkBg ? R.color.float_dot_dark_bg : R.color.base_action_bar));
        bgPaint.setAlpha(Math.min(alpha, bgPaint.getAlpha()));
        canvas.drawCircle(cx, cy, radius, bgPaint);
        // The note count takes the icon's place.
        if (drawNum) {
            numPaint.setTextSize(radius * 0.7f);
            numPaint.setAlpha(alpha);
            String num = noteCount > 99 ? "99+" : String.valueOf(noteCount);
            canvas.drawText(num, cx, cy - (numPaint.descent() + numPaint.ascent()) / 2, numPaint);
        } else if (icon != null) {
            int half = (int) (radius * 0.6f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }
}
