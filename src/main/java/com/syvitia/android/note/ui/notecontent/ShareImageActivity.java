/*
 * Renders a note into a read-only RichEditor framed by a background, then captures that view as an
 * image to save or to hand to a share chooser. onCreate either loads a stored note by client id
 * and passes it through the presenter's view to onNoteReady, or renders a note passed as JSON
 * after a 100 ms delay; both paths end in renderNote. renderNote sets a letter nine-patch, a solid
 * color or no background, then turns each note type into HTML for the editor. A tap on save or
 * share asks for storage permission, then saveOrShareImage reuses an existing shareFile or starts
 * ShareImageCaptureTask in the background. onImageSaved and onImageShareReady close the flow by
 * hiding the progress bar and re-enabling the button, and the share path then opens the chooser.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.notecontent.contract.NoteLetterView;
import com.syvitia.android.note.ui.notecontent.operation.NoteLetterPresenter;
import com.syvitia.android.note.ui.widget.richeditor.RichEditor;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.ShareBitmapHelper;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.widget.PressedImageButton;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import bolts.Task;

/**
 * 将笔记生成图片后保存或分享
 */
public class ShareImageActivity extends BaseActivity implements View.OnClickListener, NoteLetterView.NoteLetterListener {
    private final String  TAG       = ShareImageActivity.class.getSimpleName();

    /**
     * Read from the "oper_note_clientid" extra, with 0 when it is absent; only a value above 0
     * loads the note from NoteCore.
     */
    private long          noteClientId;
    /**
     * Taken from the note config in renderNote; a value above 0 selects the letter background
     * path.
     */
    private long          letterId;
    /**
     * Set only when letterId is above 0; the task-list branch of renderNote reads it to pick
     * colors and falls back to the default palette when it is null.
     */
    NoteLetterInfo letterInfo;
    private NoteInfo      noteInfo;
    /**
     * Color position from the note config, which the capture task passes to composeShareImage. It
     * is forced to 0 when it is negative and no letter is set, so such a note still gets a solid
     * background.
     */
    int      bgColor   = 0;
    /**
     * While this is non-null and the file exists, saveOrShareImage skips capturing and reports the
     * existing file; onImageSaved shows its path.
     */
    File     shareFile = null;
    private ScrollView imageScroll;
    View    editFrame;
    RichEditor richEditor;
    PressedImageButton shareButton;
    PressedImageButton downButton;
    private AppCompatImageView copyrightImage;
    View    copyrightLayout;
    /**
     * Container whose background, either the letter bitmap or a solid shape, frames the content;
     * its width and height size the letter bitmap.
     */
    View            shareBoard;
    private View               topShareMenuView;
    ProgressBar mProgressBar;

    /**
     * Bitmap rendered from ninePatchBackground at the share board's size, rebuilt whenever the
     * board's height changes.
     */
    BitmapDrawable shareBackground    = null;
    /**
     * Letter background once it has loaded. When it is non-null the event reports fire, and it is
     * passed to composeShareImage by the capture task.
     */
    NinePatchDrawable    ninePatchBackground = null;

    /**
     * Main-looper handler that delays applying the downloaded letter background by 100 ms.
     */
    Handler mHandler      = new Handler(Looper.getMainLooper());
    /**
     * Height that the current shareBackground was built for, 0 before the first build; the layout
     * listener compares against it so it rebuilds only on a real height change.
     */
    int layoutHeight = 0;



    /**
     * Opens the screen for a stored note. onCreate reads the id with a default of 0, so only ids
     * above 0 take the lookup path.
     */
    public static void startByClientId(Activity context, long notelocalId) {
        Intent intent = new Intent();
        intent.putExtra("oper_note_clientid", notelocalId);
        intent.setClass(context, ShareImageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a note given as NoteInfo JSON; with no client id extra, onCreate takes
     * this path.
     */
    public static void startByInfo(Activity context, String noteInfo) {
        Intent intent = new Intent();
        intent.putExtra("oper_note_info", noteInfo);
        intent.setClass(context, ShareImageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image_note);
        noteClientId = getIntent().getLongExtra("oper_note_clientid", 0);
        String noteJson = getIntent().getStringExtra("oper_note_info");
        // Without this extra noteInfo stays null, and renderNote later finishes the activity.
        if (noteJson != null) {
            noteInfo = GsonUtil.getInstance().fromJson(noteJson, NoteInfo.class);
        }
        // The share menu fills the title bar's right slot, and that slot is given no click
        // listener.
        topShareMenuView = View.inflate(this, R.layout.layout_notecentent_top_share_menu, null);
        titleBar.setTitleBarRightLayout(topShareMenuView);
        titleBar.setTitleBarRightLayoutListener(null);
        titleBar.setBackClickFinish(this);
        mProgressBar = findViewById(R.id.pb_wait);
        shareBoard = findViewById(R.id.ll_shareboard);
        imageScroll = findViewById(R.id.sc_img);
        editFrame = findViewById(R.id.fl_edit);
        richEditor = findViewById(R.id.re_edit);

        // Consuming every touch keeps the editor display-only, so taps and scrolls never reach it.
        richEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Transparent so the share board's background shows behind the text.
        richEditor.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (AppUtils.isCurrDarkTheme()) {
            richEditor.setNightMode(true);
        } else {
            richEditor.setNightMode(false);
        }
        shareButton = findViewById(R.id.pi_share);
        downButton = findViewById(R.id.pi_down);
        shareButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        copyrightLayout = findViewById(R.id.ll_copyright);
        copyrightImage = findViewById(R.id.iv_copyright);


        // A stored note is read synchronously from NoteCore and handed to onNoteReady through the
        // presenter's view, even when the lookup returns null.
        if (noteClientId > 0) {
            NoteLetterPresenter presenter = (NoteLetterPresenter) getPresenter();
            NoteInfo info = NoteCore.getInstance().getNoteModule().getNoteInfo(Long.valueOf(noteClientId));
            presenter.view.onNoteReady(info);
        } else {
            // The JSON path runs renderNote 100 ms later, posted on the share board, and skips it
            // if the activity is finishing or destroyed by then.
            shareBoard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        renderNote();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same flow; only the isDownload flag differs, true to save and false
        // to share.
        switch (v.getId()) {
            case R.id.pi_down: {
                // The button stays disabled until onImageSaved or onImageShareReady runs, or until
                // the storage permission is denied. For
                // sharing, onActivityResult also re-enables it.
                mProgressBar.setVisibility(View.VISIBLE);
                downButton.setEnabled(false);
                checkStorageAndRun(true);
                break;
            }
            case R.id.pi_share: {
                mProgressBar.setVisibility(View.VISIBLE);
                shareButton.setEnabled(false);
                checkStorageAndRun(false);
                break;
            }
        }
    }

    /**
     * The presenter receives this activity twice, once as context and once as the
     * NoteLetterListener.
     */
    @Override
    public final BasePresenter createPresenter() {
        return new NoteLetterPresenter(this, this);
    }

    final void renderNote() {
        if (noteInfo == null) {
            finish();
            return;
        }
        Object contentObj = null;
        // The config is parsed from its JSON once and cached on the NoteInfo for later calls.
        if (noteInfo.mNoteConfig == null) {
            noteInfo.mNoteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), NoteConfig.class);
        }
        bgColor = noteInfo.mNoteConfig.getColorPos();
        letterId = noteInfo.mNoteConfig.getLetterId();
        // For example, letterId 0 with color position -1 becomes position 0. A note with a letter
        // keeps its value unchanged.
        if (letterId <= 0 && bgColor < 0) {
            bgColor = 0;
        }
        String title = noteInfo.mNoteConfig.getTitle();
        if (title == null) {
            title = "";
        }
        // Type 1 or 3 holds one ImageTextNote, type 2 a list of VoicesNote and type 4 a list of
        // NTaskInfo. Any other type leaves contentObj null, so only the background gets set.
        if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
            Type itemType = new TypeToken<ImageTextNote>() {
            }.getType();
            contentObj = GsonUtil.getInstance().fromJson(noteInfo.getContent(), itemType);

        } else if (noteInfo.getType() == 2) {
            Type itemType = new TypeToken<List<VoicesNote>>() {
            }.getType();
            contentObj = GsonUtil.getInstance().fromJson(noteInfo.getContent(), itemType);
        } else if (noteInfo.getType() == 4) {
            Type itemType = new TypeToken<List<NTaskInfo>>() {
            }.getType();
            contentObj = GsonUtil.getInstance().fromJson(noteInfo.getContent(), itemType);
        }

        if (letterId > 0) {
            letterInfo = NoteLetterPresenter.getNoteLetterInfo(letterId);
            // If the letter is not found, no background or tint is applied and the editor keeps
            // its default colors.
            if (letterInfo != null) {
                ImageShow.getInstance().downloadNinePatch(this, letterInfo.getDetail_image(), 480, new RequestListener() {

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        final NinePatchDrawable drawable = (NinePatchDrawable) resource;
                        // Bit 1 of the downloaded flags is set and stored only on the first load,
                        // so later loads do not rewrite the letter.
                        if ((letterInfo.getDownloaded() & 1) == 0) {
                            letterInfo.setDownloaded(letterInfo.getDownloaded() | 1);
                            NoteCore.getInstance().getNoteLetterModule().updateLetter(letterInfo);
                        }
                        // Applied 100 ms later on the main thread, and skipped if the activity is
                        // gone by then.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed() && !isFinishing()) {
                                    // The edit frame turns transparent so the letter texture shows
                                    // behind the text.
                                    editFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    ninePatchBackground = drawable;
                                    // The board is made at least as tall as the nine-patch. For
                                    // example, a 900 px image on a 600 px board gives a minimum
                                    // height of 900.
                                    int height = Math.max(drawable.getIntrinsicHeight(), shareBoard.getHeight());
                                    if (shareBoard.getHeight() < height) {
                                        shareBoard.setMinimumHeight(height);
                                        shareBoard.requestLayout();
                                    }
                                    // A bitmap is built now only if the board is already laid out.
                                    // At height 0 the listener below builds it on the first
                                    // layout, because 0 then differs from the new height.
                                    if (shareBoard.getHeight() > 0) {
                                        layoutHeight = height;
                                        // Renders the nine-patch into a bitmap of the board's
                                        // width and the computed height.
                                        Bitmap bitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(
                                                drawable,
                                                shareBoard.getWidth(),
                                                height);
                                        shareBackground = new BitmapDrawable(getResources(), bitmap);
                                        shareBoard.setBackground(shareBackground);
                                    }
                                    // Later height changes rebuild the bitmap, and layouts that
                                    // keep the same height are skipped. A new listener is added
                                    // each time this runnable runs.
                                    shareBoard.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int
                                                oldTop, int oldRight, int oldBottom) {
                                            if (v.getHeight() != layoutHeight) {
                                                layoutHeight = v.getHeight();
                                                Logger.debug("layoutchange:" + layoutHeight);
                                                Bitmap bitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(
                                                        drawable,
                                                        shareBoard.getWidth(),
                                                        layoutHeight);
                                                shareBackground = new BitmapDrawable(getResources(), bitmap);
                                                shareBoard.setBackground(shareBackground);
                                            }
                                        }
                                    });
                                }
                            }
                        }, 100);

                        // Returning false lets Glide still deliver the resource to its target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                });

                // The editor's body, link, title and quote colors come from the letter palette as
                // hex strings.
                richEditor.setEditorFontColorHex(letterInfo.mColors.t1);
                richEditor.setEditorAnchorColorHex(letterInfo.mColors.t4);
                richEditor.setEditorTitleFontColorHex(letterInfo.mColors.t1);
                richEditor.setBlockquoteFontColorHex(letterInfo.mColors.t2);


                // mutate gives this drawable its own state, so tinting it does not recolor other
                // uses of the same icon resource.
                Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.ic_note_from_icon));
                drawable.mutate();
                DrawableCompat.setTint(drawable, Color.parseColor(letterInfo.mColors.t3));
                copyrightImage.setImageDrawable(drawable);
            }
        } else if (bgColor >= 0) {
            Drawable backgroundDrawable = AppCompatResources.getDrawable(this, R.drawable.bg_share_image_item);
            if (backgroundDrawable != null) {
                GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
                gradientDrawable.setColor(getResources().getColor(NoteColorUtil.getBgColorRes(bgColor)));
                gradientDrawable.invalidateSelf();
                shareBoard.setBackground(gradientDrawable);
            }

            Drawable copyrightDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.ic_note_from_icon));
            copyrightDrawable.mutate();
            DrawableCompat.setTint(copyrightDrawable, getResources().getColor(R.color.text_color_t3));
            copyrightImage.setImageDrawable(copyrightDrawable);
        }

        // Unknown types and null parse results stop here, once the background is set.
        if (contentObj == null) {
            return;
        }

        if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
            ImageTextNote textNote = (ImageTextNote) contentObj;

            // The edit frame becomes visible only when there is a title or some text; for an empty
            // note it keeps its layout visibility.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(textNote.getText())) {
                editFrame.setVisibility(View.VISIBLE);
            }
            richEditor.setEditorTitle(title);
            richEditor.setHtml(textNote.getText());

        } else if (noteInfo.getType() == 2) {

            List<VoicesNote> listNote = (List<VoicesNote>) contentObj;

            // Each voice entry with text becomes its own div, and entries with null text are
            // skipped. For example, texts "a", null, "b" give <div>a</div><div>b</div>.
            StringBuffer content = new StringBuffer();
            for (VoicesNote note : listNote) {
                if (note.getText() != null) {
                    content.append("<div>");
                    content.append(note.getText());
                    content.append("</div>");
                }

            }
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content.toString())) {
                editFrame.setVisibility(View.VISIBLE);
            }
            richEditor.setEditorTitle(title);
            richEditor.setHtml(content.toString());
        } else if (noteInfo.getType() == 4) {
            List<NTaskInfo> listTask = (List<NTaskInfo>) contentObj;
            StringBuffer content = new StringBuffer();
            // Two opening font tags are built from the letter palette, or from the default palette
            // when no letter is loaded. The box color is one palette color at alpha 102 of 255
            // (40%) composited over a base color; the checked-text color is another palette color
            // composited over that same base.
            String unCheckColor = "";
            String checkedColor = "";
            if(letterInfo != null) {
                unCheckColor = String.format("<font color=\"%s\">",
                        NoteColorUtil.toColorHex(NoteColorUtil.compositeColor(ColorUtils.setAlphaComponent(Color.parseColor(letterInfo.mColors.c2), 102), Color.parseColor(letterInfo.mColors.c1))));
                checkedColor = String.format("<font color=\"%s\">",
                        NoteColorUtil.toColorHex(NoteColorUtil.compositeColor(Color.parseColor(letterInfo.mColors.t2), Color.parseColor(letterInfo.mColors.c1))));
            } else {
                LetterColors letterColors =NoteColorUtil.getDefaultColors(this);
                unCheckColor = String.format("<font color=\"%s\">",
                        NoteColorUtil.toColorHex(NoteColorUtil.compositeColor(ColorUtils.setAlphaComponent(Color.parseColor(letterColors.c2), 102), Color.parseColor(letterColors.c1))));
                checkedColor = String.format("<font color=\"%s\">",
                        NoteColorUtil.toColorHex(NoteColorUtil.compositeColor(Color.parseColor(letterColors.t2), Color.parseColor(letterColors.c1))));
            }
            // Status 1 draws a checked box and wraps the text in the checked color. Any other
            // status draws an empty box and leaves the text in the editor's own color. Tasks with
            // null text are skipped.
            for (NTaskInfo taskInfo : listTask) {
                if (taskInfo.getText() != null) {
                    if (taskInfo.getStatus() == 1) {
                        content.append("<div>");
                        content.append(unCheckColor);
                        content.append("\u2611 ");
                        content.append("</font>");
                        content.append(checkedColor);
                        content.append(taskInfo.getText());
                        content.append("</font>");
                        content.append("</div>");
                    } else {
                        content.append("<div>");
                        content.append(unCheckColor);
                        content.append("\u2610 ");
                        content.append("</font>");
                        content.append(taskInfo.getText());
                        content.append("</div>");
                    }

                }
            }
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content.toString())) {
                editFrame.setVisibility(View.VISIBLE);
            }
            richEditor.setEditorTitle(title);
            richEditor.setHtml(content.toString());
        }
    }

    /**
     * Receives the note looked up by client id. A null note finishes the activity; otherwise it
     * renders at once, without the 100 ms delay of the JSON path.
     */
    @Override
    public final void onNoteReady(NoteInfo info) {
        noteInfo = info;
        if (noteInfo == null) {
            finish();
            return;
        }
        renderNote();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the share chooser from shareImageToApps, and returning from it re-enables
        // the share button.
        if (requestCode == 100) {
            shareButton.setEnabled(true);
        }
    }

    /**
     * Requests storage permission, then saves or shares. A user action always starts as a first
     * attempt (isRetry false). On denial the progress bar is hidden and the tapped button enabled again.
     */
    private void checkStorageAndRun(final boolean isDownload) {

        ShareBitmapHelper.requestStoragePermission(this, new ShareBitmapHelper.ShareCallbackAdapter() {
            @Override
            public void onPermissionGranted() {
                saveOrShareImage(ShareImageActivity.this, isDownload, false);
            }

            @Override
            public void onPermissionDenied(String permission) {
                mProgressBar.setVisibility(View.GONE);
                (isDownload ? downButton : shareButton).setEnabled(true);
                Logger.warn("无sd卡权限");
            }
        });

    }

    /**
     * Offers shareFile as a PNG through a FileProvider URI to the apps that handle an image/png
     * send, leaving out this app's own package. It builds one LabeledIntent per target and passes
     * them to a chooser. Any exception, such as a file outside the provider's paths, is printed
     * and then dropped.
     */
    final void shareImageToApps() {
        try {
            Uri imageUri = FileProvider.getUriForFile(ShareImageActivity.this,
                    getPackageName() + ".provider", shareFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");

            PackageManager pm = getPackageManager();
            // A bare image/png send intent is enough to list the candidate targets.
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
            if (!resolveInfoList.isEmpty()) {
                List<LabeledIntent> oldList = new ArrayList<>();

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    // A fresh intent per target, pinned to that package and activity, so each
                    // chooser entry opens exactly that component with the stream attached.
                    Intent intent = new Intent(Intent.ACTION_SEND)
                            .setType("image/png");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    ActivityInfo activityInfo = resolveInfo.activityInfo;

                    // 过滤当前app
                    if (!(activityInfo.packageName.contains("com.appsinnova.android.note") || activityInfo.name.contains("com.appsinnova.android.note"))) {
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.setPackage(activityInfo.packageName);
                        intent.setClassName(activityInfo.packageName, activityInfo.name);

                        // Create a labeled intent with the specific component
                        LabeledIntent labeledIntent = new LabeledIntent(
                                intent,
                                activityInfo.packageName,
                                resolveInfo.loadLabel(pm),
                                resolveInfo.icon
                        );

                        // 添加到列表
                        oldList.add(labeledIntent);
                    }
                }

                // The first labeled intent becomes the chooser's main intent, and the rest go into
                // EXTRA_INITIAL_INTENTS, so all the filtered targets are listed.
                Intent chooserIntent = Intent.createChooser(oldList.remove(0), getString(R.string.index_btn_share));
                if (chooserIntent == null) {
                    return;
                }
                // 添加其他应用到chooser
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, oldList.toArray(new Parcelable[]{}));
                try {
                    // Request code 100 lets onActivityResult re-enable the share button; an
                    // ActivityNotFoundException is ignored.
                    startActivityForResult(chooserIntent, 100);
                } catch (ActivityNotFoundException e) {

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared entry point for first attempts and retries. When shareFile exists, it reports that
     * file on the UI thread, as saved or ready to share depending on isDownload. Otherwise it runs
     * the capture on a Bolts background thread and passes isRetry along.
     */
    static void saveOrShareImage(ShareImageActivity activity, boolean isDownload, boolean isRetry) {
        File file = activity.shareFile;
        if (file != null && file.exists()) {
            if (isDownload) {
                activity.runOnUiThread(new ImageSavedRunnable(activity));
                return;
            }
            activity.runOnUiThread(new ImageShareRunnable(activity));
            return;
        }
        // 耗时的方法
        Task.callInBackground(new ShareImageCaptureTask(activity, isRetry, isDownload));
    }

    /**
     * Shows the memory warning with a retry button, which calls saveOrShareImage again with
     * isRetry true through RetryShareClickListener. The cancel button gets no listener.
     */
    static void showMemoryDialog(ShareImageActivity activity, boolean isDownload) {
        DialogUtil.createDialog(activity, R.string.remind_txt_memory, R.string.remind_txt_share,
                R.string.index_txt_cancel, new RetryShareClickListener(activity, isDownload), null).show();
    }

    /**
     * Ends a save by hiding progress, re-enabling the save button and toasting the file's path, so
     * shareFile must be set before this runs. An event is reported only when a letter background
     * is in use.
     */
    static void onImageSaved(ShareImageActivity activity) {
        if (activity.ninePatchBackground != null) {
            reportEvent("A00000052");
        }
        activity.mProgressBar.setVisibility(View.GONE);
        activity.downButton.setEnabled(true);
        ToastUtil.showToast(activity.getResources()
                .getString(R.string.share_btn_saved, activity.shareFile.getAbsolutePath()));
    }

    /**
     * Ends share preparation and opens the chooser. The share button is enabled here and again
     * when the chooser returns in onActivityResult.
     */
    static void onImageShareReady(ShareImageActivity activity) {
        if (activity.ninePatchBackground != null) {
            reportEvent("A00000053");
        }
        activity.mProgressBar.setVisibility(View.GONE);
        activity.shareButton.setEnabled(true);
        activity.shareImageToApps();
    }

}
