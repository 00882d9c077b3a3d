/*
 * Runs once storage permission is granted and saves every image of the current image-text note
 * into a per-user folder under the app's save root. Image paths are split into remote URLs and
 * local files. A background task first copies each local file, then requests a download of each
 * remote one. Every saved file is registered with the media store and counted in savedImageCount,
 * against totalImageCount. If a local file is missing or a download fails, saving is turned off
 * and the progress dialog is hidden with a failure message.
 */
package com.syvitia.android.note.ui.notecontent;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.note.utils.FileUtils;
import com.syvitia.app.common.util.MediaStoreUtils;
import com.syvitia.app.framework.util.permission.PermissionCallback;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.util.AppPathUtil;
import com.syvitia.util.FileCopyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

final class ImageTextNoteActivity$22 extends PermissionCallback {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$22(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        final ImageTextNote imageTextNote = (ImageTextNote) this.activity.noteInfo.contentObject;
        // A note with no images does nothing: no dialog appears and no task starts.
        if (imageTextNote.getImages().size() > 0) {
            List localImages = new ArrayList();
            List remoteImages = new ArrayList();
            for (String image : imageTextNote.getImages()) {
                // The "http" prefix also covers "https"; anything else is treated as a local file
                // path.
                if (image.startsWith("http")) {
                    remoteImages.add(image);
                } else {
                    localImages.add(image);
                }
            }
            // The total counts both lists, so the progress can only reach it once the remote
            // downloads are counted too.
            this.activity.totalImageCount = imageTextNote.getImages().size();
            this.activity.progressDialog.show();
            ImageTextNoteActivity.setSaveProgress(this.activity, 0);
            // The trailing separator lets file names be appended straight onto saveDir.
            final String saveDir = AppPathUtil.getSaveRoot() + "/PlanPad/image" + File.separator + CallUtils.getUserId() + File.separator;
            ImageTextNoteActivity.setSavePath(this.activity, saveDir);
            // The copying and sleeping run off the main thread, which is why every dialog change
            // inside goes through runOnUiThread.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public final Object call() throws Exception {
                    int i = 0;
                    for (int index = 0; index < localImages.size(); index++) {
                        String path = (String) localImages.get(index);
                        File file = new File(path);
                        if (file.exists()) {
                            String fileExtension = FileUtils.getFileExtension(file.getAbsolutePath());
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(saveDir);
                            stringBuilder.append(activity.noteInfo.getNote_client_id());
                            stringBuilder.append("_");
                            // File names use the note's client id plus the image's position. For
                            // example, client id "abc", index 2 and extension "png" give saveDir +
                            // "abc_2.png".
                            stringBuilder.append(index);
                            stringBuilder.append(".");
                            stringBuilder.append(fileExtension);
                            path = stringBuilder.toString();
                            FileCopyUtil.copyFile(file.getAbsolutePath(), path);
                            MediaStoreUtils.addImageToMediaStore(activity, path);
                            activity.savedImageCount++;
                            // The 500 ms pause after each copy paces the saves; it blocks only
                            // this background thread.
                            Thread.sleep(500);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    ImageTextNoteActivity.setSaving(activity, false);
                                    activity.progressDialog.setHintText(activity.getString(R.string.save_txt_fail));
                                    activity.progressDialog.hide();
                                }
                            });
                            // A missing local file ends the whole task, so later local images and
                            // all remote images are skipped, while files already copied stay on
                            // disk.
                            return null;
                        }
                    }
                    // The remote indexes continue after the local ones. With 3 local images,
                    // remote index 1 is saved with suffix 4.
                    if (remoteImages.size() > 0) {
                        while (i < remoteImages.size()) {
                            final int remoteIndex = i;
                            // Each download is only requested here; its callback can arrive after
                            // this loop has moved on or finished. The loop waits 500 ms between
                            // requests.
                            ImageShow.getInstance().downloadImageByFile(activity, (String) remoteImages.get(i), new RequestListener<File>() {
                                @Override
                                public final boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    // The counter goes up before the null check, so a ready
                                    // callback with no file still counts as saved.
                                    activity.savedImageCount++;
                                    if (file != null) {
                                        String fileExtension = FileUtils.getFileExtension(file.getAbsolutePath());
                                        StringBuilder stringBuilder = new StringBuilder();
                                        stringBuilder.append(saveDir);
                                        stringBuilder.append(activity.noteInfo.getNote_client_id());
                                        stringBuilder.append("_");
                                        // remoteIndex holds this iteration's index, because i has moved on
                                        // by the time the callback runs.
                                        stringBuilder.append(localImages.size() + remoteIndex);
                                        stringBuilder.append(".");
                                        stringBuilder.append(fileExtension);
                                        String targetPath = stringBuilder.toString();
                                        FileCopyUtil.copyFile(file.getAbsolutePath(), targetPath);
                                        MediaStoreUtils.addImageToMediaStore(activity, targetPath);
                                    }
                                    return false;
                                }

                                @Override
                                public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ImageTextNoteActivity.setSaving(activity, false);
                                            activity.progressDialog.setHintText(activity.getString(R.string.save_txt_fail));
                                            activity.progressDialog.hide();
                                        }
                                    });
                                    return false;
                                }
                            });
                            Thread.sleep(500);
                            i++;
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public final void onDenied(String permission) {
    }
}
