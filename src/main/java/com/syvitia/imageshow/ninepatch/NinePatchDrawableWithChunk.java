/*
 * Lets a platform NinePatchDrawable fill its stretchable areas by repeating the original pixels
 * instead of stretching them. decodeChunk parses the raw chunk into mChunk, and getNinePathBlock
 * turns its two X and two Y dividers into the single stretchable block; without that block, tiling
 * adds nothing. When tile mode is on, draw first lets the base class paint the stretched image.
 * drawTile then cuts the unstretched image into edge and centre slices once, erases the stretched
 * edge strips and centre, and refills them with whole slices plus a clipped last piece.
 * decodeChunk must run before tile mode has any visible effect.
 */
package com.syvitia.imageshow.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.util.Logger;

/**
 * 九宫图解码
 */
public class NinePatchDrawableWithChunk extends NinePatchDrawable {
    /**
     * Together with mResources, padding, srcName and mBitmap, this is stored only by the
     * five-argument constructor, for newDrawable to rebuild an equal drawable; the other
     * constructors leave these fields null.
     */
    private byte[] chunk;
    private Resources mResources;
    private Rect padding;
    private String srcName;
    private Bitmap mBitmap;
    /**
     * Null until decodeChunk runs on a non-null array; it may also hold a parsed chunk that
     * getNinePathBlock rejects.
     */
    private NinePatchChunk mChunk;
    private Rect tileBound = new Rect();
    private Point oldSize = new Point();
    /**
     * Five slices cut from the unstretched image: 0 top edge, 1 left edge, 2 bottom edge, 3 right
     * edge, 4 centre. A slot stays null when its slice would be empty.
     */
    private Bitmap[] tileRegions;
    private Bitmap tileRegion;
    private boolean isTile;

    public NinePatchDrawableWithChunk(Resources res, Bitmap bitmap, byte[] chunk, Rect padding,
                                      String srcName) {
        super(res, bitmap, chunk, padding, srcName);
        this.mBitmap = bitmap;
        this.chunk = chunk;
        this.mResources = res;
        this.padding = padding;
        this.srcName = srcName;
    }

    public NinePatchDrawableWithChunk(@Nullable Resources res, @NonNull NinePatch patch) {
        super(res, patch);
    }

    public NinePatchDrawableWithChunk(@NonNull NinePatch patch) {
        super(patch);
    }

    public NinePatchDrawableWithChunk(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(bitmap, chunk, padding, srcName);
    }

    /**
     * Builds a separate drawable from the stored bitmap, chunk, padding and name and parses its
     * chunk, so the copy caches its own slices. Tile mode is not carried over, so the copy starts
     * with it off.
     */
    public NinePatchDrawableWithChunk newDrawable() {
        NinePatchDrawableWithChunk drawable = new NinePatchDrawableWithChunk(mResources,
                mBitmap, chunk, padding, srcName);
        // A parsing exception is printed and swallowed, and the copy is returned anyway; if mChunk
        // was never assigned, getNinePathBlock returns null and tiling adds nothing.
        try {
            drawable.decodeChunk(chunk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    // 解析 9.png中的 chunk 数据，chunk中保存着九宫信息
    public void decodeChunk(byte[] chunk) {
        if (chunk == null) {
            return;
        }
        // The mode 0 result is assigned even when the checks below reject it, which is why
        // getNinePathBlock repeats those checks.
        mChunk = NinePatchChunk.deserialize(chunk, 0);
        // Exactly two X and two Y dividers are required, giving the left/right and top/bottom
        // edges of one stretchable block.
        if (mChunk.mDivX == null
                || mChunk.mDivY == null
                || mChunk.mDivX.length != mChunk.mDivY.length
                || mChunk.mDivX.length != 2) {
            return;
        }
        // 检测拉伸区域是否合理，不合理时换一种方式重新解析
        boolean divXYCheckResult = false;
        for (int i = 0; i < mChunk.mDivX.length; i++) {
            // Each divider must lie between 0 and the intrinsic size; e.g. with an intrinsic width
            // of 30, an X divider of 40 forces the re-parse. The pairwise loop relies on the equal
            // lengths checked above.
            if (mChunk.mDivX[i] < 0 || mChunk.mDivX[i] > getIntrinsicWidth()
                    || mChunk.mDivY[i] < 0 || mChunk.mDivY[i] > getIntrinsicHeight()) {
                divXYCheckResult = true;
                break;
            }
        }
        if (divXYCheckResult) {
            // The mode 1 result replaces the first one without being checked again.
            mChunk = NinePatchChunk.deserialize(chunk, 1);
        }
    }

    public NinePatchChunk getChunk() {
        return mChunk;
    }

    // 获取九宫的拉伸区域，没有有效的九宫信息时返回 null
    public Rect getNinePathBlock() {
        if (mChunk != null
                && mChunk.mDivX != null
                && mChunk.mDivY != null
                && mChunk.mDivX.length == mChunk.mDivY.length
                && mChunk.mDivX.length == 2) {
            // For example, divX {10, 20} and divY {5, 15} give a 10x10 block whose top-left corner
            // is at (10, 5).
            return new Rect(mChunk.mDivX[0], mChunk.mDivY[0], mChunk.mDivX[1], mChunk.mDivY[1]);
        }
        return null;
    }

    /**
     * 设置 tile mode
     */
    public void setTileMode(boolean isTile) {
        this.isTile = isTile;
        // Redraw is requested so the new mode shows on the next draw.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The stretched image is painted first, and drawTile then erases its stretched parts with
        // CLEAR before painting tiled copies over them.
        super.draw(canvas);
        if (!isTile) return;
        canvas.save();
        // drawTile computes every position relative to the bounds' top-left corner.
        canvas.translate(getBounds().left, getBounds().top);
        drawTile(canvas);
        canvas.restore();
    }

    private void drawTileOld(Canvas canvas) {

        Rect ninePathBlock = getNinePathBlock();
        int width = getBounds().width();
        int height = getBounds().height();

        if (tileRegion == null || tileRegion.getWidth() != width) {
            if (tileRegion != null) {
                tileRegion.recycle();
            }
            Bitmap tmp = Bitmap.createBitmap(width, getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasTmp = new Canvas(tmp);
            // set bounds to intrinsic height to render region we need later;
            setBounds(0, 0, width, getIntrinsicHeight());
            super.draw(canvasTmp);
            // the height of tileRegion should be the same as that of the stretchable region of the
            // origin drawable;
            tileRegion = Bitmap.createBitmap(width, ninePathBlock.height(),
                    Bitmap.Config.ARGB_8888);
            new Canvas(tileRegion).drawBitmap(tmp, new Rect(0, ninePathBlock.top, width,
                    ninePathBlock.bottom), new Rect(0, 0, width, ninePathBlock.height()), null);
            tmp.recycle();
            setBounds(0, 0, width, height);
        }
        if (getIntrinsicHeight() - ninePathBlock.height() < height) {
            int leftHeight = height - getIntrinsicHeight() + ninePathBlock.height();
            Rect targetRegion = new Rect(0, ninePathBlock.top, width, ninePathBlock.top +
                    leftHeight);
            Paint paint = new Paint(0);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(targetRegion, paint);
            int currentTop = ninePathBlock.top;
            canvas.save();
            canvas.translate(0, ninePathBlock.top);
            while (leftHeight - ninePathBlock.height() > 0) {
                canvas.drawBitmap(tileRegion, 0, 0, getPaint());
                canvas.translate(0, ninePathBlock.height());
                leftHeight -= ninePathBlock.height();
                currentTop += ninePathBlock.height();
            }
            if (leftHeight > 0) {
                Rect src = new Rect(0, 0, width, leftHeight);
                Rect dest = new Rect(0, currentTop, width, currentTop + leftHeight);
                canvas.restore();
                canvas.drawBitmap(tileRegion, src, dest, getPaint());
            }
        }
    }

    /**
     * Draws nothing extra unless decodeChunk has produced a two-divider block.
     */
    private void drawTile(Canvas canvas) {
        long begin = System.currentTimeMillis();
        Rect ninePathBlock = getNinePathBlock();
        if (ninePathBlock == null) return;
        // The bounds are copied because cutting the slices temporarily resets them to the
        // intrinsic size.
        Rect bounds = new Rect(getBounds());
        int width = getBounds().width();
        int height = getBounds().height();
        oldSize.x = width;
        oldSize.y = height;
        //draw sub region;
        Paint xorPaint = new Paint(0);
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Slices are cut only on the first tiled draw and reused afterwards, whatever size the
        // drawable has then.
        if (tileRegions == null) {
            tileRegions = new Bitmap[5];
            Bitmap tmp = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTmp = new Canvas(tmp);
            // Drawing at the intrinsic size yields the unstretched pixels, which each slice below
            // copies one-to-one.
            setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
            super.draw(canvasTmp);
            Canvas c = new Canvas();
            // Slice 0 is the strip above the block, between the two vertical dividers.
            if (ninePathBlock.top > 0 && ninePathBlock.width() > 0) {
                tileRegions[0] = Bitmap.createBitmap(ninePathBlock.width(), ninePathBlock.top,
                        Bitmap.Config.ARGB_8888);
                c.setBitmap(tileRegions[0]);
                c.drawBitmap(tmp,
                        new Rect(ninePathBlock.left, 0, ninePathBlock.right, ninePathBlock.top),
                        new Rect(0, 0, tileRegions[0].getWidth(), tileRegions[0].getHeight()),
                        null);
            }
            // Slice 1 is the strip left of the block, between the two horizontal dividers.
            if (ninePathBlock.left > 0 && ninePathBlock.height() > 0) {
                tileRegions[1] = Bitmap.createBitmap(ninePathBlock.left, ninePathBlock.height(),
                        Bitmap.Config.ARGB_8888);
                c.setBitmap(tileRegions[1]);
                c.drawBitmap(tmp,
                        new Rect(0, ninePathBlock.top, ninePathBlock.left, ninePathBlock.bottom),
                        new Rect(0, 0, tileRegions[1].getWidth(), tileRegions[1].getHeight()),
                        null);
            }
            // Slice 2 is the strip below the block, from the bottom divider to the image's bottom
            // edge.
            if (ninePathBlock.width() > 0 && getIntrinsicHeight() - ninePathBlock.bottom > 0) {
                tileRegions[2] = Bitmap.createBitmap(ninePathBlock.width(),
                        getIntrinsicHeight() - ninePathBlock.bottom, Bitmap.Config.ARGB_8888);
                c.setBitmap(tileRegions[2]);
                c.drawBitmap(tmp, new Rect(ninePathBlock.left, ninePathBlock.bottom,
                                ninePathBlock.right, getIntrinsicHeight()),
                        new Rect(0, 0, tileRegions[2].getWidth(), tileRegions[2].getHeight()),
                        null);
            }
            // Slice 3 is the strip right of the block, from the right divider to the image's right
            // edge.
            if (getIntrinsicWidth() - ninePathBlock.right > 0 && ninePathBlock.height() > 0) {
                tileRegions[3] = Bitmap.createBitmap(getIntrinsicWidth() - ninePathBlock.right,
                        ninePathBlock.height(), Bitmap.Config.ARGB_8888);
                c.setBitmap(tileRegions[3]);
                c.drawBitmap(tmp, new Rect(ninePathBlock.right, ninePathBlock.top,
                                getIntrinsicWidth(), ninePathBlock.bottom),
                        new Rect(0, 0, tileRegions[3].getWidth(), tileRegions[3].getHeight()),
                        null);
            }
            if (ninePathBlock.width() > 0 && ninePathBlock.height() > 0) {
                tileRegions[4] =
                        Bitmap.createBitmap(ninePathBlock.width(), ninePathBlock.height(),
                                Bitmap.Config.ARGB_8888);
                c.setBitmap(tileRegions[4]);
                c.drawBitmap(tmp, new Rect(ninePathBlock.left, ninePathBlock.top,
                                ninePathBlock.right, ninePathBlock.bottom),
                        new Rect(0, 0, tileRegions[4].getWidth(), tileRegions[4].getHeight()),
                        null);
            }
            tmp.recycle();
            // The caller's bounds are put back, so the drawing below uses the real target size.
            setBounds(bounds);
        }
        // The top and bottom strips need tiling only when the target is wider than the fixed
        // columns. E.g. intrinsic width 30 with a block spanning 10..20 has 20 fixed pixels, so a
        // width of 45 qualifies, and leftWidth becomes 45 - 30 + 10 = 25.
        if (getIntrinsicWidth() - ninePathBlock.width() < width) { // draw: 0, 2
            int leftWidth = width - getIntrinsicWidth() + ninePathBlock.width();
            int currentLeft = 0;
            if (tileRegions[0] != null) {
                Rect targetRegion =
                        new Rect(ninePathBlock.left, 0, ninePathBlock.left + leftWidth,
                                ninePathBlock.top);
                // CLEAR erases the stretched pixels the base class painted here, so the tiles are
                // not blended over them.
                canvas.drawRect(targetRegion, xorPaint);
                currentLeft = ninePathBlock.left;
                canvas.save();
                canvas.translate(ninePathBlock.left, 0);
                // Whole tiles are drawn while more than one tile width remains. With 25 pixels and
                // 10-pixel tiles, tiles go at x = 10 and x = 20, leaving leftWidth 5 and
                // currentLeft 30. An exact multiple such as 20 leaves a full 10 for the clipped
                // piece.
                while (leftWidth - ninePathBlock.width() > 0) {
                    canvas.drawBitmap(tileRegions[0], 0, 0, getPaint());
                    canvas.translate(ninePathBlock.width(), 0);
                    leftWidth -= ninePathBlock.width();
                    currentLeft += ninePathBlock.width();
                }
                canvas.restore();
            }
            if (tileRegions[2] != null) { // draw 2;
                Rect targetRegion =
                        new Rect(ninePathBlock.left, height - (getIntrinsicHeight() -
                                ninePathBlock.bottom),
                                ninePathBlock.left + (width - (getIntrinsicWidth() -
                                        ninePathBlock.width())), height);
                canvas.drawRect(targetRegion, xorPaint);
                canvas.save();
                canvas.translate(ninePathBlock.left,
                        height - (getIntrinsicHeight() - ninePathBlock.bottom));
                currentLeft = ninePathBlock.left;
                // leftWidth and currentLeft are reset and end at the same values as after the top
                // loop, so the shared remainder steps below fit both rows.
                leftWidth = width - (getIntrinsicWidth() - ninePathBlock.width());
                while (leftWidth - ninePathBlock.width() > 0) {
                    canvas.drawBitmap(tileRegions[2], 0, 0, getPaint());
                    canvas.translate(ninePathBlock.width(), 0);
                    leftWidth -= ninePathBlock.width();
                    currentLeft += ninePathBlock.width();
                }

                canvas.restore();
            }
            // The clipped piece takes the first leftWidth columns of the slice, e.g. 5 pixels
            // drawn into x 30..35.
            if (leftWidth > 0 && tileRegions[0] != null) {
                Rect src = new Rect(0, 0, leftWidth, tileRegions[0].getHeight());
                Rect dest =
                        new Rect(currentLeft, 0, currentLeft + leftWidth, ninePathBlock.top);
                canvas.drawBitmap(tileRegions[0], src, dest, getPaint());
            }
            if (leftWidth > 0 && tileRegions[2] != null) {
                Rect src = new Rect(0, 0, leftWidth, tileRegions[2].getHeight());
                Rect dest =
                        new Rect(currentLeft, height - (getIntrinsicHeight() - ninePathBlock
                                        .bottom),
                                leftWidth + currentLeft, height);
                canvas.drawBitmap(tileRegions[2], src, dest, getPaint());
            }
        }
        // The same scheme turned vertical: when the height exceeds the fixed rows, the left column
        // (slice 1) and right column (slice 3) are refilled between the top and bottom fixed
        // parts.
        if (getIntrinsicHeight() - ninePathBlock.height() < height) {
            int leftHeight = height - getIntrinsicHeight() + ninePathBlock.height();
            int currentTop = 0;
            if (tileRegions[1] != null) {
                Rect targetRegion =
                        new Rect(0, ninePathBlock.top, ninePathBlock.left,
                                ninePathBlock.top + leftHeight);
                canvas.drawRect(targetRegion, xorPaint);
                currentTop = ninePathBlock.top;
                canvas.save();
                canvas.translate(0, ninePathBlock.top);
                while (leftHeight - ninePathBlock.height() > 0) {
                    canvas.drawBitmap(tileRegions[1], 0, 0, getPaint());
                    canvas.translate(0, ninePathBlock.height());
                    leftHeight -= ninePathBlock.height();
                    currentTop += ninePathBlock.height();
                }
                canvas.restore();
            }
            if (tileRegions[3] != null) {
                Rect targetRegion =
                        new Rect(width - (getIntrinsicWidth() - ninePathBlock.right),
                        ninePathBlock.top, width, ninePathBlock.top + (height - (getIntrinsicHeight() -
                                ninePathBlock.height())));
                canvas.drawRect(targetRegion, xorPaint);
                canvas.save();
                // In the target, the right column starts where the fixed part right of the block
                // begins: width minus the intrinsic pixels right of the block.
                canvas.translate(width - (getIntrinsicWidth() -
                        ninePathBlock.right), ninePathBlock.top);
                currentTop = ninePathBlock.top;
                leftHeight = height - (getIntrinsicHeight() - ninePathBlock.height());
                while (leftHeight - ninePathBlock.height() > 0) {
                    canvas.drawBitmap(tileRegions[3], 0, 0, getPaint());
                    canvas.translate(0, ninePathBlock.height());
                    leftHeight -= ninePathBlock.height();
                    currentTop += ninePathBlock.height();
                }
                canvas.restore();
            }
            // The last partial tile of each column takes the top leftHeight rows of its slice.
            if (leftHeight > 0 && tileRegions[1] != null) {
                Rect src = new Rect(0, 0, tileRegions[1].getWidth(), leftHeight);
                Rect dest =
                        new Rect(0, currentTop, ninePathBlock.left, currentTop + leftHeight);
                canvas.drawBitmap(tileRegions[1], src, dest, getPaint());
            }

            if (leftHeight > 0 && tileRegions[3] != null) {
                Rect src = new Rect(0, 0, tileRegions[3].getWidth(), leftHeight);
                Rect dest =
                        new Rect(width - (getIntrinsicWidth() - ninePathBlock.right), currentTop,
                                width, leftHeight + currentTop);
                canvas.drawBitmap(tileRegions[3], src, dest, getPaint());
            }
        }
        // The centre is refilled only when both axes grow, as a grid of whole slice-4 tiles plus a
        // clipped right column, a clipped bottom row and a corner.
        if (tileRegions[4] != null && getIntrinsicWidth() - ninePathBlock.width() < width && getIntrinsicHeight() - ninePathBlock.height() < height) {
            int leftWidth = width - getIntrinsicWidth() + ninePathBlock.width();
            int leftHeight = height - getIntrinsicHeight() + ninePathBlock.height();
            Rect targetRegion =
                    new Rect(ninePathBlock.left, ninePathBlock.top, ninePathBlock.left + leftWidth,
                            ninePathBlock.top + leftHeight);
            canvas.drawRect(targetRegion, xorPaint);
            int currentLeft = ninePathBlock.left;
            int currentTop = ninePathBlock.top;
            int remainWidth = leftWidth;
            int remainHeight = leftHeight;
            // Each pass draws one row of whole tiles and leaves remainWidth and currentLeft at
            // that row's clipped column, which is the same for every row. E.g. a 25x15 area with a
            // 10x10 block gives one row at offsets 0 and 10, then remainWidth 5 and remainHeight
            // 5.
            while (remainHeight - ninePathBlock.height() > 0) { // draw several lines
                currentLeft = ninePathBlock.left;
                canvas.save();
                canvas.translate(ninePathBlock.left, currentTop);
                remainWidth = leftWidth;
                while (remainWidth - ninePathBlock.width() > 0) { // draw region 4 in one line;
                    canvas.drawBitmap(tileRegions[4], 0, 0, getPaint());
                    canvas.translate(ninePathBlock.width(), 0);
                    remainWidth -= ninePathBlock.width();
                    currentLeft += ninePathBlock.width();
                }
                canvas.restore();
                remainHeight -= ninePathBlock.height();
                currentTop += ninePathBlock.height();
            }
            // The clipped right column gets one piece remainWidth wide per whole row. leftHeight
            // walks down to the same remainder as remainHeight, so currentTop ends at the bottom
            // strip; in the example, a single 5x10 piece lands at block.left + 20.
            if (remainWidth > 0) { // draw remain part
                Rect src = new Rect(0, 0, remainWidth, tileRegions[4].getHeight());
                currentTop = ninePathBlock.top;
                while (leftHeight - ninePathBlock.height() > 0) {
                    Rect dest =
                            new Rect(currentLeft, currentTop, currentLeft + remainWidth,
                                    ninePathBlock.height() + currentTop);
                    canvas.drawBitmap(tileRegions[4], src, dest, getPaint());
                    currentTop += ninePathBlock.height();
                    leftHeight -= ninePathBlock.height();
                }
            } else {
                // This path gives leftHeight the same value the column loop above would leave.
                leftHeight = remainHeight;
            }
            // The bottom strip places the top leftHeight rows of the slice under each whole
            // column, e.g. two 10x5 pieces, leaving currentLeft at the clipped column.
            if (leftHeight > 0) {
                Rect src = new Rect(0, 0, tileRegions[4].getWidth(), leftHeight);
                currentLeft = ninePathBlock.left;
                remainWidth = leftWidth;
                while (remainWidth - ninePathBlock.width() > 0) {
                    Rect dest =
                            new Rect(currentLeft, currentTop, currentLeft +
                                        ninePathBlock.width(),
                                    currentTop + leftHeight);
                    canvas.drawBitmap(tileRegions[4], src, dest, getPaint());
                    currentLeft += ninePathBlock.width();
                    remainWidth -= ninePathBlock.width();
                }
            }
            // The corner takes the top-left remainWidth by leftHeight part of the slice, e.g. 5x5
            // at (block.left + 20, block.top + 10).
            Rect src = new Rect(0, 0, remainWidth, leftHeight);
            Rect dest =
                    new Rect(currentLeft, currentTop, currentLeft + remainWidth,
                            currentTop + leftHeight);
            canvas.drawBitmap(tileRegions[4], src, dest, getPaint());
        }
        // Elapsed milliseconds are logged on each tiled draw that found a block.
        Logger.d("NinePatchTileDrawable", "draw Time:" + (System.currentTimeMillis() - begin));
    }
}
