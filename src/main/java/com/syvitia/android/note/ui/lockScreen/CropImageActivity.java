/*
 * Lets the user crop a local image at a fixed aspect ratio and hands the result back to the caller
 * as an activity result. startCropImage packs the source path, load size and both ratios into the
 * intent. onCreate reads them from the intent or the saved state, sets up CropImageView, then
 * decodes the image in the background and attaches the rotate and save listeners only once the
 * bitmap is shown. Saving crops, rescales and writes the image to one fixed temp file, then
 * returns that path and the source path with RESULT_OK.
 */
package com.syvitia.android.note.ui.lockScreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import bolts.Task;

import com.appsinnova.android.note.R;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.app.common.util.ImageUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.util.DensityUtil;
import com.syvitia.mingle.cropper.CropImageView;
import com.syvitia.note.core.thread.AsyncResultCallable;

import java.io.File;

/**
 * 裁剪图片界面
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent and saved-state keys; both ratios default to 1 when absent, which gives a square crop
     * box.
     */
    private final static String KEY_aspectRatioX = "KEY_aspectRatioX";             //X定义裁图比例
    private final static String KEY_aspectRatioY = "KEY_aspectRatioY";             //Y定义裁图比例

    private static final String KEY_SRC_PATH = "key_src_path";           //源图片路径
    private static final String KEY_LOAD_SIZE = "key_load_size";     //大图的加载尺寸

    /**
     * Result extras: the source path and the path of the written crop file, the latter empty when
     * saving failed.
     */
    private static final String RET_ORG_IMAGE_PATH = "key_ret_org_path";
    private static final String RET_BMP_IMAGE_PATH = "key_ret_bmp_path";

    private static boolean isCropping;
    private static boolean isSaving;
    /**
     * Every save writes to this same file in the temp dir, so a later crop replaces an earlier
     * result.
     */
    private final String avatarTempFileName = "crop_temp_file_avatar";
    private final String coverTempFileName = "crop_temp_file_cover";                    //封面临时文件名
    /**
     * Each tap on rotate turns the image a further 90 degrees.
     */
    private final int rotateAngle = 90;

    String srcPath; //大图的路径
    /**
     * onCreate replaces this with screen width minus 10 before any decoding.
     */
    int minImageSize = 1000; //小于这个尺寸,放大到这个尺寸
    /**
     * Also overwritten on save with the longer side of the cropped bitmap.
     */
    int loadSize = 0;//大图的加载尺寸, 0时按800加载

    CropImageView cropImageView;

    /**
     * Starts for result with the caller's request code and a load size of 0, so the source is
     * decoded with the 800 default.
     */
    public static void startCropImage(
            Activity act, int type, String path,
            int requestCode, int aspectRatioX, int aspectRatioY) {

        Intent intent = new Intent(act, CropImageActivity.class);
        intent.putExtra(CropImageActivity.KEY_SRC_PATH, path);
        intent.putExtra(CropImageActivity.KEY_LOAD_SIZE, 0);
        intent.putExtra(CropImageActivity.KEY_aspectRatioX, aspectRatioX);
        intent.putExtra(CropImageActivity.KEY_aspectRatioY, aspectRatioY);

        CropImageActivity.isCropping = false;
        CropImageActivity.isSaving = false;

        //跳转
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        int aspectRatioX; //X定义裁图比例
        int aspectRatioY; //Y定义裁图比例

        // A restored state holds srcPath, the load size and both ratios given at launch.
        if (savedInstanceState != null) {
            srcPath = savedInstanceState.getString(KEY_SRC_PATH);
            loadSize = savedInstanceState.getInt(KEY_LOAD_SIZE);
            aspectRatioX = savedInstanceState.getInt(KEY_aspectRatioX, 1);
            aspectRatioY = savedInstanceState.getInt(KEY_aspectRatioY, 1);
        } else {
            srcPath = getIntent().getStringExtra(KEY_SRC_PATH);
            loadSize = getIntent().getIntExtra(KEY_LOAD_SIZE, 0);
            aspectRatioX = getIntent().getIntExtra(KEY_aspectRatioX, 1);
            aspectRatioY = getIntent().getIntExtra(KEY_aspectRatioY, 1);
        }

        cropImageView = findViewById(R.id.crop_img_view);
        // The ratio is pushed to both the view and its overlay before fixed aspect ratio is
        // switched on.
        cropImageView.aspectRatioX = aspectRatioX;
        cropImageView.cropOverlayView.setAspectRatioX(cropImageView.aspectRatioX);
        cropImageView.aspectRatioY = aspectRatioY;
        cropImageView.cropOverlayView.setAspectRatioY(cropImageView.aspectRatioY);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);
        // Kept hidden until the decoded bitmap arrives in onResultUI.
        cropImageView.setVisibility(View.GONE);

        // Example: a 1080 px wide screen gives 1070, so a decoded 800x600 bitmap is later passed
        // to scaleBitmap with 1070.
        minImageSize = DensityUtil.getScreenWidth() - 10;
        showLoading(true);
        Task.callInBackground(new AsyncResultCallable<Void, Bitmap>() {
            @Override
            public Bitmap runBackground(Void data) {
                // The EXIF rotation of the source file is read here and handed to decodeFile
                // together with the size bounds.
                int exif = ImageUtil.getExifRotation(srcPath);
                Bitmap bitmap = null;
                // A positive load size bounds both sides; 0, which startCropImage passes, falls
                // back to 800x800.
                if (loadSize > 0) {
                    bitmap = ImageUtil.decodeFile(srcPath, loadSize, loadSize, exif);
                } else {
                    bitmap = ImageUtil.decodeFile(srcPath, 800, 800, exif);
                }
                return bitmap;
            }

            @Override
            public void onResultUI(Bitmap bitmap) {
                showLoading(false);
                // A failed decode shows an error toast and closes without setResult, so the caller
                // receives RESULT_CANCELED.
                if (bitmap == null) {
                    ToastUtil.showToast(getString(R.string.remind_txt_ero), Toast.LENGTH_LONG);
                    finish();
                    return;
                }
                // Either side below minImageSize triggers scaling, e.g. 2000x900 against 1070 is
                // scaled because of its height even though the width is large.
                if (bitmap.getWidth() < minImageSize || bitmap.getHeight() < minImageSize) {
                    bitmap = ImageUtil.scaleBitmap(bitmap, minImageSize);
                }
                cropImageView.setVisibility(View.VISIBLE);
                cropImageView.setImageBitmap(bitmap);

                // Listeners are attached only here, after the bitmap is set, so neither button
                // acts while loading or after a failed decode.
                findViewById(R.id.btn_rotate).setOnClickListener(CropImageActivity.this);
                findViewById(R.id.btn_save).setOnClickListener(CropImageActivity.this);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // srcPath comes from the field, but load size and ratios are copied from the launching
        // intent, so a recreated activity reads the launch values rather than the loadSize a save
        // overwrote.
        savedInstanceState.putString(KEY_SRC_PATH, srcPath);
        savedInstanceState.putInt(KEY_LOAD_SIZE, getIntent().getIntExtra(KEY_LOAD_SIZE, 0));
        savedInstanceState.putInt(KEY_aspectRatioX, getIntent().getIntExtra(KEY_aspectRatioX, 1));
        savedInstanceState.putInt(KEY_aspectRatioY, getIntent().getIntExtra(KEY_aspectRatioY, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rotate: {
                cropImageView.rotateImage(rotateAngle);
                break;
            }

            case R.id.btn_save: {
                showLoading(true);
                // Cropping, scaling and the file write run in the background while the loading
                // overlay shows; the returned string is the written path or empty on any failure.
                Task.callInBackground(new AsyncResultCallable<Void, String>() {
                    @Override
                    public String runBackground(Void data) {
                        Bitmap bitmap = null;
                        String fullFileName;
                        try {
                            Bitmap source = cropImageView.getCroppedImage();
                            if (source != null) {
                                // The longer side of the crop becomes loadSize, so scaleBitmap is
                                // given the crop's own size, e.g. a 600x400 crop gives 600.
                                loadSize = Math.max(source.getHeight(), source.getWidth());
                            }

                            //处理最大的宽、高
                            if(loadSize <= 0) {
                                loadSize = 1920;
                            }
                            bitmap = ImageUtil.scaleBitmap(source, loadSize);
                            // The source is recycled only when scaleBitmap returned a different
                            // bitmap, since recycling the returned one would leave nothing valid
                            // to save.
                            if (source != null && source != bitmap && source.isRecycled() != true) {
                                source.recycle();
                            }

                            String tempDir = FileUtils.getTempDir(CropImageActivity.this);
                            File tempFile = new File(tempDir, avatarTempFileName);
                            fullFileName = tempFile.getAbsolutePath();
                        } catch (Throwable e) {
                            return "";
                        }
                        try {
                            boolean ret = ImageUtil.saveBitmap(bitmap, fullFileName);
                            // A false from saveBitmap yields an empty path, as does a thrown
                            // exception below.
                            if(ret == false) {
                                return "";
                            }
                        } catch (Throwable e) {
                            // 保存时出现异常返回空路径
                            return "";
                        }
                        return fullFileName;
                    }

                    @Override
                    public void onResultUI(String fullFileName) {
                        showLoading(false);

                        // An empty path only adds a toast; the result is still RESULT_OK, so the
                        // caller has to check RET_BMP_IMAGE_PATH for emptiness.
                        if (TextUtils.isEmpty(fullFileName)) {
                            ToastUtil.showToastRes(R.string.index_txt_tips12);
                        }

                        Intent data = new Intent();
                        data.putExtra(RET_BMP_IMAGE_PATH, fullFileName);
                        data.putExtra(RET_ORG_IMAGE_PATH, srcPath);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final int getStatusBarColorId() {
        return R.color.black;
    }

}
