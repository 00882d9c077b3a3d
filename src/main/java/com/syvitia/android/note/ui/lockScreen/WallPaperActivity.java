/*
 * Shows wallpapers in a three-column grid whose data list starts with addItem, the own-picture
 * tile. Server items follow it, and while more pages exist a footer item with id -1 ends the list.
 * The presenter delivers pages to onWallPapersLoaded and unlock answers to onWallPaperSelected. A
 * chosen server item is downloaded through ImageShow, and selectWallPaper stores its URL (or, for
 * the own tile, a file path) under the per-user preference key that the lock screen reads. An own
 * picture passes through two activity results: it is copied to the cache for CropImageActivity,
 * then the crop is copied into files/lock_wallpaper, which replaces older crops.
 */
package com.syvitia.android.note.ui.lockScreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.android.note.ui.lockScreen.adapter.WallPaperAdapter;
import com.syvitia.android.note.ui.lockScreen.presenter.WallPaperView;
import com.syvitia.android.note.ui.lockScreen.view.LockScreenWallPageErrorHintView;
import com.syvitia.android.note.ui.lockScreen.wallpaper.WallPaperPresenter;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.note.NoteWallpaperModule;
import com.syvitia.note.core.module.note.model.WallPaperItem;
import com.syvitia.note.core.module.system.RedCntModule;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.SharePreferenceUtils;
import com.syvitia.util.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * 锁屏壁纸: a grid of the server wallpapers after a tile for a picture of the user's own. A tap
 * downloads the wallpaper and makes it the lock screen's; a Pro wallpaper must be unlocked first
 * (watch a video or subscribe). The own picture is picked, cropped to the screen's ratio and
 * kept in the app's files.
 */
public class WallPaperActivity extends BaseActivity implements WallPaperView.WallPaperCallback {

    /**
     * Request code of the system image picker opened from onAddClick.
     */
    private static final int REQUEST_PICK_IMAGE = 890;
    /**
     * CropImageActivity always answers with this request code.
     */
    private static final int REQUEST_CROP_IMAGE = 889;
    /**
     * Folder under getFilesDir that holds the one kept cropped picture.
     */
    private static final String LOCAL_WALLPAPER_DIR = "lock_wallpaper";

    private WallPaperAdapter adapter;
    /**
     * Error hint that onLoadFinished shows when only the own tile is in the list;
     * onWallPapersLoaded hides it again once items arrive.
     */
    private LockScreenWallPageErrorHintView hintView;
    /**
     * The own-picture tile (id -2), always first.
     */
    private final WallPaperItem addItem = new WallPaperItem();

    public static void start(Context context) {
        Intent intent = new Intent(context, WallPaperActivity.class);
        // Starting an activity from a context that is not an Activity needs NEW_TASK; from an
        // Activity the screen joins that task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public IPresenter createPresenter() {
        return new WallPaperPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        titleBar.setTitle(getString(R.string.lockscreen_txt_wallpaper));
        titleBar.setBackClickFinish(this);

        hintView = findViewById(R.id.wallpaper_hint);
        RecyclerView wallpaperList = findViewById(R.id.wallpaper_list);
        // Three tiles per row; the span lookup below widens only the footer.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        adapter = new WallPaperAdapter(this);
        // Positions map straight to dataList, so the lookup must see the same list the adapter
        // shows.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-more footer takes the whole row.
                return adapter.dataList.get(position).id == -1 ? layoutManager.getSpanCount() : 1;
            }
        });
        wallpaperList.setLayoutManager(layoutManager);
        wallpaperList.setAdapter(adapter);

        // -2 tells the own tile apart, as -1 marks the footer.
        addItem.id = -2;
        String selected = getSelectedKey();
        // A stored value that does not start with "http" is a local crop path, so the own tile
        // shows that picture and is marked selected; a URL or no value leaves it empty.
        if (!TextUtils.isEmpty(selected) && !selected.startsWith("http")) {
            addItem.image = selected;
            addItem.selected = true;
        }
        // The tile is added before loading starts, so the grid has at least one entry while the
        // server answers.
        adapter.dataList.add(addItem);
        adapter.notifyDataSetChanged();

        adapter.mItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The own tile sits at position 0, so it reaches onWallPaperClick like any other
                // item.
                onWallPaperClick(adapter.dataList.get(position));
            }
        };
        adapter.listener = new WallPaperAdapter.OnWallPaperListener() {
            @Override
            public void onLoadMore(WallPaperAdapter.LoadMoreHolder loadMoreHolder) {
                ((WallPaperView) getPresenter()).setLoading(false);
            }

            @Override
            public void onAddClick() {
                // Any image type from a content provider; the answer comes back to
                // onActivityResult with REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        };

        ((WallPaperView) getPresenter()).loadWallPapers();
    }

    @Override
    protected void onDestroy() {
        // New wallpapers have been seen.
        NoteCore.getInstance().getRedCntModule().clearDeviceRedcnt(RedCntModule.RD_KEY_CHANGE_LOCK_PAGE);
        super.onDestroy();
    }

    /**
     * The current user's chosen wallpaper, a URL or a file path, or null when none was chosen.
     */
    private String getSelectedKey() {
        return SharePreferenceUtils.getStringPreference(this,
                NoteWallpaperModule.KEY_NOTE_SELECT_WALLPAPER + AppUtils.getUserId(), null);
    }

    private void onWallPaperClick(final WallPaperItem item) {
        // Taps are ignored while an item is downloading or unlocking, and on the item already in
        // use, so one item never starts two downloads.
        if (item.processing || item.selected) {
            return;
        }
        // Only is_pro 1 marks a locked item; any other value is applied at once. When isProUser is
        // true the dialog is skipped and the server unlock starts directly.
        if (item.is_pro != 1) {
            applyWallPaper(item);
        } else if (NoteColorUtil.isProUser()) {
            unlockWallPaper(item);
        } else {
            // A locked wallpaper: unlocked by a rewarded video (reward type 3) or a subscription.
            new SubscribeRecommendDialog(this, new SubscribeRecommendDialog.Callback() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSeeAdClick() {
                }

                @Override
                public void onRewardResult(Dialog dialog, boolean verify) {
                    // Only a verified reward unlocks the item; the dialog is closed first if it is
                    // still shown.
                    if (verify) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        unlockWallPaper(item);
                    }
                }

                @Override
                public void onSubscribeClick() {
                }

                @Override
                public void onPurchaseFailed(Dialog dialog) {
                    // Called when the subscription went through.
                    unlockWallPaper(item);
                }
            }, 3, 0, getString(R.string.lockscreen_txt_unlock_title), getString(R.string.lockscreen_txt_unlock_content),
                    getString(R.string.lockscreen_txt_unlock_ad), getString(R.string.pro_btn_subscribe)).show();
        }
    }

    /**
     * Marks the item busy so its taps are ignored, then asks the presenter by id; the answer
     * arrives in onWallPaperSelected.
     */
    private void unlockWallPaper(WallPaperItem item) {
        item.processing = true;
        adapter.notifyDataSetChanged();
        ((WallPaperView) getPresenter()).setWallPaperType(item.id);
    }

    /**
     * Downloads the wallpaper into the image cache, then makes it the chosen one.
     */
    private void applyWallPaper(final WallPaperItem item) {
        // processing blocks further taps on this item until one of the download callbacks clears
        // it.
        item.processing = true;
        adapter.notifyDataSetChanged();
        // Both callbacks move to the UI thread with runOnUiThread before they change the item or
        // the adapter.
        ImageShow.getInstance().downloadImageByFile(this, item.image, new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.processing = false;
                        adapter.notifyDataSetChanged();
                        ToastUtil.showToast(R.string.lockscreen_txt_download_fail);
                    }
                });
                // Returning false leaves the request's own failure handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.processing = false;
                        item.downloaded = true;
                        // The image URL becomes the stored key, and the lock screen later shows it
                        // through ImageShow.
                        selectWallPaper(item, item.image);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Makes item the only selected entry, stores key as the current user's wallpaper and sets
     * RESULT_OK for a caller that started this screen for a result.
     */
    private void selectWallPaper(WallPaperItem item, String key) {
        for (WallPaperItem wp : adapter.dataList) {
            wp.selected = wp == item;
        }
        SharePreferenceUtils.setEntryPreference(this,
                NoteWallpaperModule.KEY_NOTE_SELECT_WALLPAPER + AppUtils.getUserId(), key);
        setResult(RESULT_OK);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or one with no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // Final so the background task can read it.
            final Uri uri = data.getData();
            // The cropper reads a file path, so the picked picture is copied into the temp dir first.
            showLoading(true);
            Task.callInBackground(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // One fixed cache file, so each pick overwrites the previous one.
                    File file = new File(getCacheDir(), "lock_wallpaper_pick");
                    InputStream in = getContentResolver().openInputStream(uri);
                    // openInputStream may return null; the null path then makes the continuation
                    // show the error toast.
                    if (in == null) {
                        return null;
                    }
                    try {
                        copy(in, file);
                    } finally {
                        // The input closes even when the copy throws, and the exception then
                        // faults the task.
                        in.close();
                    }
                    return file.getAbsolutePath();
                }
            }).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    showLoading(false);
                    // A faulted task gives a null result, so both failure and an empty path lead
                    // to the same toast.
                    String path = task.getResult();
                    if (task.isFaulted() || TextUtils.isEmpty(path)) {
                        ToastUtil.showToast(R.string.remind_txt_ero);
                        return null;
                    }
                    // Passes the screen's width and height to the cropper along with the copied
                    // file; the result comes back with REQUEST_CROP_IMAGE.
                    CropImageActivity.startCropImage(WallPaperActivity.this, 0, path, REQUEST_CROP_IMAGE,
                            DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // The cropper returns the cropped file's path in this extra; without it there is
            // nothing to keep.
            final String cropPath = data.getStringExtra("key_ret_bmp_path");
            if (TextUtils.isEmpty(cropPath)) {
                return;
            }
            // The cropper reuses one temp file, so the crop is kept under a new name of its own
            // (a new name also keeps the image cache from showing the previous picture).
            Task.callInBackground(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // The result of mkdirs is not checked; if the folder is missing the copy
                    // throws and the toast in the continuation shows.
                    File dir = new File(getFilesDir(), LOCAL_WALLPAPER_DIR);
                    dir.mkdirs();
                    // The current time in milliseconds names the file, so each crop gets a name
                    // different from the one before.
                    File target = new File(dir, System.currentTimeMillis() + ".jpg");
                    InputStream in = new java.io.FileInputStream(cropPath);
                    try {
                        copy(in, target);
                    } finally {
                        in.close();
                    }
                    // Only after the copy succeeds is every other file in the folder deleted, so
                    // the newest crop is the one left on disk.
                    File[] old = dir.listFiles();
                    if (old != null) {
                        for (File file : old) {
                            if (!file.equals(target)) {
                                file.delete();
                            }
                        }
                    }
                    return target.getAbsolutePath();
                }
            }).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    // A failed copy leaves the previous choice and the own tile unchanged.
                    if (task.isFaulted()) {
                        ToastUtil.showToastRes(R.string.index_txt_tips12);
                        return null;
                    }
                    // The own tile now shows the new file and becomes the selected wallpaper, with
                    // the path as the stored key.
                    addItem.image = task.getResult();
                    selectWallPaper(addItem, addItem.image);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }
    }

    /**
     * Copies the stream into target in 8 KB chunks until read returns -1. The caller closes in;
     * this method closes the output even on error.
     */
    private static void copy(InputStream in, File target) throws java.io.IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Walks backwards so removing an entry does not shift the ones still to check.
     */
    private void removeFooter() {
        for (int i = adapter.dataList.size() - 1; i >= 0; i--) {
            if (adapter.dataList.get(i).id == -1) {
                adapter.dataList.remove(i);
            }
        }
    }

    /**
     * type 0 is the cached list, later numbers are server pages. refresh starts the list over
     * (after the own-picture tile); hasMore adds the load-more footer.
     */
    @Override
    public void onWallPapersLoaded(int type, List<WallPaperItem> list, boolean refresh, boolean hasMore) {
        // The old footer goes first, so new items land before it and only one footer ends the
        // list.
        removeFooter();
        if (refresh) {
            adapter.dataList.clear();
            // After clear, the own tile is added back so it stays at position 0.
            adapter.dataList.add(addItem);
        }
        if (list != null) {
            adapter.dataList.addAll(list);
        }
        // While the own picture is chosen, every server item ends up unselected, whatever it
        // arrived with.
        if (addItem.selected) {
            for (WallPaperItem wp : adapter.dataList) {
                wp.selected = wp == addItem;
            }
        }
        if (hasMore) {
            WallPaperItem footer = new WallPaperItem();
            footer.id = -1;
            adapter.dataList.add(footer);
        }
        // More than one entry means something besides the own tile arrived.
        if (adapter.dataList.size() > 1) {
            hintView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWallPaperSelected(int code, int id, WallPaperItem item) {
        WallPaperItem local = null;
        for (WallPaperItem wp : adapter.dataList) {
            // Looks up the entry by id; if a reload removed it, the answer is dropped.
            if (wp.id == id) {
                local = wp;
                break;
            }
        }
        if (local == null) {
            return;
        }
        local.processing = false;
        // Code 0 with an item is success; anything else leaves the item unlocked and idle and
        // shows the error for the code.
        if (code == 0 && item != null) {
            // Unlocked: the server's copy has the image to use.
            local.is_pro = item.is_pro;
            local.image = item.image;
            local.thumbnail = item.thumbnail;
            applyWallPaper(local);
        } else {
            adapter.notifyDataSetChanged();
            ErrorCodeUtil.showError(code);
        }
    }

    @Override
    public void onFilesLoaded(List<File> files) {
        // This screen never asks for the downloaded files (it does not call showWallPapers).
    }

    /**
     * The server could not be reached or refused: the footer goes, and with nothing to show the
     * error hint appears.
     */
    @Override
    public void onLoadFinished() {
        // Same size test as in onWallPapersLoaded: only the own tile left means nothing loaded.
        removeFooter();
        adapter.notifyDataSetChanged();
        if (adapter.dataList.size() <= 1) {
            hintView.setVisibility(View.VISIBLE);
        }
    }
}
