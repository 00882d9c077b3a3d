/*
 * Renders a nine-patch drawable into a new ARGB_8888 bitmap of the given size.
 * NinePatchDrawableWithChunk instances are switched into tile mode first, so their stretchable
 * parts repeat; other types draw stretched.
 */
package com.syvitia.imageshow.ninepatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;

/**
 * 转换成Y轴平铺的图片
 */
public class NinePatchTileBitmap {

    public static Bitmap createNinePatchYTileBitmap(NinePatchDrawable ninePatchDrawable, int width, int height) {
        // 根据指定的 width 和 height 创建 Bitmap，再把 ninePatchDrawable 当做 drawable 绘制到该 Bitmap 的 Canvas 上
        if (ninePatchDrawable instanceof NinePatchDrawableWithChunk){
            ((NinePatchDrawableWithChunk)ninePatchDrawable).setTileMode(true);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This also leaves the caller's drawable bounds at the requested size.
        ninePatchDrawable.setBounds(0, 0, width, height);
        ninePatchDrawable.draw(canvas);
        return bitmap;
    }


}
