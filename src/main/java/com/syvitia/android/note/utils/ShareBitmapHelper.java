/*
 * Builds a share image for a note in two steps: captureWebView renders a WebView into a bitmap at
 * its measured size, and composeShareImage lays that bitmap over a background together with a
 * drawn footer view. Both steps report through ShareCallback: onError(1) when available system
 * memory is below the estimated 4-bytes-per-pixel size of the bitmap to create, and onError(0) on
 * any exception. captureWebView returns its bitmap directly, while composeShareImage delivers its
 * result through onImageReady. requestStoragePermission asks for write access and forwards the
 * outcome to the same callback type.
 */
package com.syvitia.android.note.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.webkit.WebView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.permission.PermissionCallback;
import com.syvitia.app.framework.util.permission.PermissionHelper;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.util.DensityUtil;

/**
 * 分享位图辅助类
 * 提供截取WebView快照的公共功能
 */
public final class ShareBitmapHelper {

    /**
     * 将WebView全屏截取为一张位图
     *
     * @param webView      要截取的WebView
     * @param skipMemCheck 是否跳过内存检查
     * @param callback     回调
     * @return 截取的位图，失败时为null
     */
    public static Bitmap captureWebView(WebView webView, boolean skipMemCheck, ShareCallback callback) {
        try {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the WebView reports its full
            // content size rather than a size bounded by the screen.
            webView.measure(0, 0);
            int h = webView.getMeasuredHeight();
            int w = webView.getMeasuredWidth();
            if (h == 0) {
                // Bitmap.createBitmap rejects a zero dimension, so an empty height becomes a
                // one-pixel strip.
                h = 1;
            }
            if (w == 0) {
                // The fallback width is the screen width minus 30dp on each side, the same
                // contentMargin that composeShareImage later adds back around the snapshot.
                w = DensityUtil.getScreenWidth() - 2 * DensityUtil.dp2px(30.0f);
            }
            if (!skipMemCheck) {
                long avail = getAvailableMemory(webView.getContext());
                // ARGB_8888 uses 4 bytes per pixel, so a 900 x 5000 capture needs 18,000,000 bytes
                // of available memory.
                if (avail < w * h * 4) {
                    callback.onError(1);
                    return null;
                }
            }
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The original measured size is checked again, so a fallback-sized bitmap is returned
            // blank instead of being drawn into.
            if (webView.getMeasuredHeight() != 0 && webView.getMeasuredWidth() != 0) {
                Canvas c = new Canvas(b);
                // Clearing first leaves every area the WebView does not paint transparent.
                c.drawColor(0, PorterDuff.Mode.CLEAR);
                webView.draw(c);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0);
            return null;
        }
    }

    /**
     * 获取可用内存
     */
    private static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem is the memory available to the whole system, in bytes, not a per-app limit.
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 合成最终分享图片
     * 将背景、WebView快照和底部View合成为一张完整的分享图
     *
     * @param bitmap       WebView快照位图
     * @param footerView   底部View
     * @param colorIndex   笔记颜色索引
     * @param ninePatch   九宫格背景，为null时使用纯色
     * @param callback     回调
     * @param skipMemCheck 是否跳过内存检查
     */
    public static void composeShareImage(Bitmap bitmap, View footerView, int colorIndex,
                                          NinePatchDrawable ninePatch, ShareCallback callback, boolean skipMemCheck) {
        try {
            Context context = footerView.getContext();
            int componentPadding = DensityUtil.dp2px(4.0f);
            int sideMargin = DensityUtil.dp2px(8.0f);
            int topMargin = DensityUtil.dp2px(15.0f);
            int bottomMargin = DensityUtil.dp2px(10.0f);
            int dDp44 = DensityUtil.dp2px(44.0f);
            int capturePadding = DensityUtil.dp2px(60.0f);
            int contentMargin = DensityUtil.dp2px(30.0f);
            // The canvas adds contentMargin on both sides of the snapshot; its height stacks the
            // snapshot, contentMargin, the 60dp and 10dp paddings, the 44dp top offset and the
            // footer height.
            int outerWidth = bitmap.getWidth() + contentMargin * 2;
            int outerHeight = bitmap.getHeight() + contentMargin + capturePadding +
                    bottomMargin + dDp44 + footerView.getHeight();
            if (!skipMemCheck) {
                long avail = getAvailableMemory(footerView.getContext());
                if (avail < outerWidth * outerHeight * 4) {
                    callback.onError(1);
                    return;
                }
            }

            Bitmap result;
            if (ninePatch != null) {
                // A nine-patch background is tiled vertically to the full size, which replaces the
                // solid-colour drawing below.
                result = NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatch, outerWidth, outerHeight);
            } else {
                result = Bitmap.createBitmap(outerWidth, outerHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);

            if (ninePatch == null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(context.getResources().getColor(NoteColorUtil.getColorRes(colorIndex)));
                // The note-colour rect covers the whole bitmap, so the general colour filled
                // beneath it shows only where the note colour is translucent.
                RectF rect = new RectF(0.0f, 0.0f, (float) result.getWidth(), (float) result.getHeight());
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawColor(context.getResources().getColor(R.color.general_color_0));
                canvas.drawRect(rect, paint);
                Drawable drawableNotepad = context.getResources().getDrawable(R.drawable.note_stationery_bg);
                // The stationery drawable is inset by sideMargin on both sides and stops above the
                // footer, contentMargin and bottomMargin.
                drawableNotepad.setBounds(0, 0, result.getWidth() - sideMargin * 2,
                        result.getHeight() - footerView.getHeight() - contentMargin - topMargin - bottomMargin);
                // Save, translate and restore let the drawable keep bounds starting at 0,0 while
                // it lands at the margin offset, and leave later draws unshifted.
                canvas.save();
                canvas.translate(sideMargin, topMargin);
                drawableNotepad.draw(canvas);
                canvas.restore();
            }

            canvas.save();
            // The footer top sits contentMargin above the bottom footer slot, moved down by
            // componentPadding.
            canvas.translate(contentMargin, (result.getHeight() - footerView.getHeight()) - contentMargin + componentPadding);
            footerView.draw(canvas);
            canvas.restore();

            canvas.save();
            // The snapshot is drawn last, 44dp from the top, so it covers the background and
            // footer wherever they overlap.
            canvas.translate(contentMargin, dDp44);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            canvas.restore();

            callback.onImageReady(result);
        } catch (Exception e) {
            // Every failure here, including a bitmap allocation error raised as an exception, is
            // reported as onError(0) without a stack trace.
            callback.onError(0);
        }
    }

    /**
     * 申请存储权限
     */
    public static void requestStoragePermission(Activity activity, final ShareCallback callback) {
        PermissionHelper permissionManager = PermissionHelper.getInstance();
        permissionManager.request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public final void onGranted() {
                // A null callback is tolerated here, unlike the capture and compose methods, which
                // call it unconditionally.
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            }

            @Override
            public final void onDenied(String permission) {
                if (callback != null) {
                    callback.onPermissionDenied(permission);
                }

            }
        });
    }

    /**
     * No-op implementation, so callers can override only the callbacks they need.
     */
    public static class ShareCallbackAdapter implements ShareCallback {
        @Override
        public void onImageReady(Bitmap bmp) {
        }

        @Override
        public void onError(int type) {
        }

        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(String permission) {
        }
    }

    public interface ShareCallback {
        void onImageReady(Bitmap bmp);

        /**
         * type is 1 for insufficient memory and 0 for an exception in the methods above.
         */
        void onError(int type);

        void onPermissionGranted();

        void onPermissionDenied(String permission);
    }
}
