/*
 * Writes a bitmap as a full-quality JPEG into a share folder on external storage, then registers
 * the file through FileUtils.insertImageRecord. The single static method returns the written file,
 * or null when external storage is not mounted or writing throws an IOException; a toast with the
 * saved path is shown only on request.
 */
package com.syvitia.android.note.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.appsinnova.android.note.R;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.util.FileUtil;
import com.syvitia.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片文件保存工具
 * 提供统一的图片保存到文件的功能
 */
public final class ImageFileSaver {

    /**
     * 将位图保存到分享目录并插入媒体记录
     * 仅在外部存储已挂载时保存
     *
     * @param bitmap       要保存的位图
     * @param context      上下文引用
     * @param showToast    是否显示保存成功提示
     * @return 保存成功返回文件对象，失败或外部存储未挂载时返回null
     */
    public static File saveBitmapToShareFile(Bitmap bitmap, Context context, boolean showToast) {
        // A random UUID name gives each save its own file, so earlier shares are not overwritten.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = PathUtil.getExternalRootPath() + "/PlanPad/image" + File.separator + "share";
            File file = new File(path + File.separator + fileName);
            try {
                if (!file.exists()) {
                    FileUtil.createFile(file);
                }
                // The stream is closed in the finally block, so it is released even when compress
                // or flush throws.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // JPEG has no alpha channel, and quality 100 is the highest compression
                    // setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                if (showToast) {
                    ToastUtil.show(context.getResources().getString(R.string.share_btn_saved, file.getAbsolutePath()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the media record is not inserted and the caller gets null.
                return null;
            }
            // This runs only after the bitmap has been fully written and the stream closed.
            FileUtils.insertImageRecord(context, file.getAbsolutePath());
            return file;
        }
        return null;
    }
}
