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

/**
 * Saves the note's images into a per-user folder once permission is granted. Local files are
 * copied, and http(s) URLs are downloaded first.
 */
final class ImageTextNoteActivity$22 extends PermissionCallback {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$22(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        final ImageTextNote imageTextNote = (ImageTextNote) this.activity.noteInfo.contentObject;
        if (imageTextNote.getImages().size() > 0) {
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            for (String str : imageTextNote.getImages()) {
                // Any string starting with "http", https included, counts as remote; everything
                // else is treated as a local file path.
                if (str.startsWith("http")) {
                    arrayList2.add(str);
                } else {
                    arrayList.add(str);
                }
            }
            // The total covers local and remote images, and savedImageCount is raised toward it.
            this.activity.totalImageCount = imageTextNote.getImages().size();
            this.activity.progressDialog.show();
            ImageTextNoteActivity.setSaveProgress(this.activity, 0);
            // The path ends with a separator, so file names can be appended directly, e.g.
            // <root>/PlanPad/image/<userId>/.
            final String str2 = AppPathUtil.getSaveRoot() + "/PlanPad/image" + File.separator + CallUtils.getUserId() + File.separator;
            ImageTextNoteActivity.setSavePath(this.activity, str2);
            final List list = arrayList;
            final List list2 = arrayList2;
            Task.callInBackground(new Callable<Object>() {
                @Override
                public final Object call() throws Exception {
                    int i = 0;
                    // Local copies are named <note_client_id>_<index>.<ext>; for example, note 42
                    // with a third image in png gives 42_2.png.
                    for (int i2 = 0; i2 < list.size(); i2++) {
                        String str = (String) list.get(i2);
                        File file = new File(str);
                        if (file.exists()) {
                            String fileExtension = FileUtils.getFileExtension(file.getAbsolutePath());
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(str2);
                            stringBuilder.append(activity.noteInfo.getNote_client_id());
                            stringBuilder.append("_");
                            stringBuilder.append(i2);
                            stringBuilder.append(".");
                            stringBuilder.append(fileExtension);
                            str = stringBuilder.toString();
                            FileCopyUtil.copyFile(file.getAbsolutePath(), str);
                            MediaStoreUtils.addImageToMediaStore(activity, str);
                            activity.savedImageCount++;
                            // This runs on the callInBackground thread, so the 500 ms pause does
                            // not block the UI thread.
                            Thread.sleep(500);
                        } else {
                            // A missing local file ends the whole save. The remaining local images
                            // and every remote image are skipped, and the dialog shows the failure
                            // text.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    ImageTextNoteActivity.setSaving(activity, false);
                                    activity.progressDialog.setHintText(activity.getString(R.string.save_txt_fail));
                                    activity.progressDialog.hide();
                                }
                            });
                            return null;
                        }
                    }
                    if (list2.size() > 0) {
                        while (i < list2.size()) {
                            final int i3 = i;
                            // Downloads are asynchronous. The loop only starts each request and
                            // pauses, so callbacks can arrive after call() has returned.
                            ImageShow.getInstance().downloadImageByFile(activity, (String) list2.get(i), new RequestListener<File>() {
                                @Override
                                public final boolean onResourceReady(File file, Object obj, Target<File> target, DataSource dataSource, boolean z) {
                                    // The count rises even when file is null, so a null result
                                    // advances progress without copying anything.
                                    activity.savedImageCount++;
                                    if (file != null) {
                                        String fileExtension = FileUtils.getFileExtension(file.getAbsolutePath());
                                        StringBuilder stringBuilder = new StringBuilder();
                                        stringBuilder.append(str2);
                                        stringBuilder.append(activity.noteInfo.getNote_client_id());
                                        stringBuilder.append("_");
                                        // i3 holds this iteration's index, because i has moved on
                                        // by the time the callback runs.
                                        stringBuilder.append(list.size() + i3);
                                        stringBuilder.append(".");
                                        stringBuilder.append(fileExtension);
                                        String stringBuilder2 = stringBuilder.toString();
                                        FileCopyUtil.copyFile(file.getAbsolutePath(), stringBuilder2);
                                        MediaStoreUtils.addImageToMediaStore(activity, stringBuilder2);
                                    }
                                    return false;
                                }

                                @Override
                                public final boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target<File> target, boolean z) {
                                    // A failed download only updates the dialog; downloads that
                                    // were already started are not cancelled.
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
    public final void onDenied(String str) {
    }
}
