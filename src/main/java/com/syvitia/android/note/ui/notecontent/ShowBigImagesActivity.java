/*
 * Shows a list of image paths, passed in as a JSON array, as full-screen zoomable pages in a
 * swipeable pager that opens at a given index, with a "current of total" counter in the title bar.
 * A "more" button opens a bottom dialog whose choices act on the image on screen: open it in a new
 * note, copy it to shared storage and register it with the media store, share a copy through a
 * chooser that leaves out this app's own activities, or remove it from the list. The work runs
 * through two parallel lists, imagePaths and pageViews, both indexed by pager position. The
 * adapter reads pageViews, so removing an image means rebuilding the page views and installing a
 * new adapter. Copying runs on a background task, and any UI work that follows is posted back to
 * the main thread.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsinnova.android.note.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.model.DelImageEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.dialog.DialogShowImageMore;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.note.utils.FileUtils;
import com.syvitia.app.common.util.MediaStoreUtils;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.IndexViewPager;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.util.IoUtils;
import com.syvitia.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;
import me.panpf.sketch.SketchImageView;

/**
 * Also acts as the click listener for the title-bar controls, dispatching on view id in onClick.
 */
public class ShowBigImagesActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ShowBigImagesActivity.class.getSimpleName();

    private View topBarView;
    private View moreButton;

    private IndexViewPager viewPager;
    TextView countText;
    /**
     * Replaced with a new instance whenever pageViews is rebuilt, because it reads the pageViews
     * field directly on every call.
     */
    private ImagePagerAdapter pagerAdapter;
    /**
     * One inflated page view per entry in imagePaths, in the same order, so a pager position
     * indexes both lists.
     */
    List<View> pageViews;
    /**
     * Raw JSON array of image paths taken from the launch intent, parsed once in loadImages.
     */
    private String imageDataJson;
    /**
     * Paths in display order; operations in the more dialog index it by the pager's current item.
     */
    private List<String> imagePaths;
    /**
     * Starting page, zero-based, taken from the launch intent.
     */
    private int mIndex;
    /**
     * Id of the note the images belong to; it becomes the first part of the file name of saved and
     * shared copies.
     */
    long clientId;

    /**
     * Requires an Activity as context, since it is cast for startActivityForResult; a non-Activity
     * context throws ClassCastException. The extra keys here must match the keys read in onCreate.
     */
    public static void launch(Context context, String content, int index,long noteId) {
        Intent intent = new Intent();
        intent.putExtra("oper_note_image_data", content);
        intent.putExtra("oper_def_index", index);
        intent.putExtra("oper_def_clientid", noteId);
        intent.setClass(context, ShowBigImagesActivity.class);
        ((Activity) context).startActivityForResult(intent, 7878);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏显示
        setContentView(R.layout.activity_show_big_image);
        // Missing extras fall back to defaults: null JSON, page 0 and note id 0.
        imageDataJson = getIntent().getStringExtra("oper_note_image_data");
        mIndex = getIntent().getIntExtra("oper_def_index", 0);
        clientId = getIntent().getLongExtra("oper_def_clientid", 0);

        // Inflates the top-bar layout that holds the more button and page counter, then places it
        // in the inherited title bar's right area.
        topBarView = View.inflate(this,R.layout.layout_notecentent_top_look_image, null);
        titleBar.setTitleBarRightLayout(topBarView);
        titleBar.setTitleBarRightLayoutListener(null);
        titleBar.setBackClickFinish(this);
        // Lets the top-bar layout span the full width of its parent, with height following its
        // contents.
        topBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreButton = topBarView.findViewById(R.id.fl_more);
        moreButton.setOnClickListener(this);
        countText = topBarView.findViewById(R.id.tv_count);
        // Views must be looked up before loadImages, which fills the pager and writes the counter.
        viewPager = findViewById(R.id.vp_main_viewpager);

        loadImages();
    }

    private void loadImages() {
        pageViews = new ArrayList<>();
        // An anonymous TypeToken subclass keeps the generic List<String> type, so Gson builds a
        // list of strings instead of a raw list.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        imagePaths = new Gson().fromJson(imageDataJson, type);
        for (String path : imagePaths) {
            View view = View.inflate(this, R.layout.item_show_image, null);
            SketchImageView imageView = view.findViewById(R.id.iv_image);
            // Each page allows pinch zoom, starts at 3x without animation, decodes animated GIFs,
            // and closes the viewer on tap.
            imageView.setZoomEnabled(true);
            imageView.getZoomer().zoom(3f, false);
            imageView.getOptions().setDecodeGifImage(true);
            imageView.displayImage(path);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pageViews.add(view);

            // A new adapter is installed and the current item set on each loop pass; after the
            // last pass the adapter covers every page and the pager sits on mIndex.
            pagerAdapter = new ImagePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(mIndex);
            // Counter shows one-based positions: with mIndex 0 and four images the string gets "1"
            // and "4".
            countText.setText(getResources().getString(R.string.note_txt_page, String.valueOf(mIndex+1), String.valueOf(pageViews.size())));

            // Keeps the counter in step with swipes; only onPageSelected does work, and it reads
            // pageViews.size() at call time.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    countText.setText(getResources().getString(R.string.note_txt_page, String.valueOf(position+1), String.valueOf(pageViews.size())));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fl_more:
                // The listener receives an operation code from the dialog; each code is handled in
                // the switch inside onOperate.
                DialogShowImageMore moreDialog = new DialogShowImageMore(this, new DialogShowImageMore.ImageMoreListener() {

                    @Override
                    public void onOperate(int operate) {
                        // The position and path are read when an option is picked, so every
                        // operation acts on the page on screen at that moment.
                        final int currIndex = viewPager.getCurrentItem();
                        final String path = imagePaths.get(currIndex);
                        switch (operate) {
                            // Logs a tag-click event, opens the note editor in add mode with this
                            // image's path, and closes the viewer.
                            case 0:
                                EventManager.getInstance().onEvent(new TagClick("A00000137"));
                                ImageTextNoteActivity.start(ShowBigImagesActivity.this, NoteContentEvent.OPER_ADD, path);
                                finish();
                                break;
                            case 1:
                                try {
                                    // Target folder under the storage root, split by user id and
                                    // ending in a separator so a file name can be appended
                                    // directly.
                                    final String strRealDirectory = StorageUtils.getRootPath() + "/PlanPad/image" + File.separator + CallUtils.getUserId() + File.separator;
                                    // File copying and media-store registration run off the main
                                    // thread; the callable returns null because nothing reads its
                                    // result.
                                    Task.callInBackground(new Callable<Object>() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (!TextUtils.isEmpty(path)) {
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    String ext = FileUtils.getExtension(file.getAbsolutePath());
                                                    // File name is note id, underscore, position, then
                                                    // the source extension: note 42, page 1 of a .jpg
                                                    // gives "42_1.jpg" in that folder.
                                                    final String savePath = strRealDirectory + clientId + "_" + currIndex + "." + ext;
                                                    IoUtils.copyFile(file.getAbsolutePath(), savePath);
                                                    // Registers the copy with the media store so other
                                                    // apps can find it.
                                                    MediaStoreUtils.addImageToMediaStore(ShowBigImagesActivity.this, savePath);
                                                    final File savedFile = new File(savePath);
                                                    // The confirmation toast, which includes the saved
                                                    // path, appears only if the copy exists, and it is
                                                    // posted to the UI thread because toasts need the
                                                    // main thread.
                                                    if (savedFile.exists()) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtil.show(getResources().getString(R.string.share_btn_saved, savedFile.getAbsolutePath()));
                                                            }
                                                        });

                                                    }

                                                }
                                            }
                                            return null;
                                        }
                                    });
                                } catch (Exception e) {}
                                break;

                            // Makes the same named copy as the save option, without the media
                            // store step, and shares that copy instead of the original path.
                            case 2:
                                try {
                                    final String strRealDirectory = StorageUtils.getRootPath() + "/PlanPad/image" + File.separator + CallUtils.getUserId() + File.separator;
                                    Task.callInBackground(new Callable<Object>() {
                                        @Override
                                        public Object call() throws Exception {
                                            final String savePath;
                                            if (!TextUtils.isEmpty(path)) {
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    String ext = FileUtils.getExtension(file.getAbsolutePath());
                                                    savePath = strRealDirectory + clientId + "_" + currIndex + "." + ext;
                                                    IoUtils.copyFile(file.getAbsolutePath(), savePath);
                                                    // The chooser must start on the main thread, so
                                                    // everything after the copy is posted to it.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!TextUtils.isEmpty(savePath) && new File(savePath).exists()) {
                                                                File photoFile = new File(savePath);

                                                                // The authority is the package name plus
                                                                // ".provider"; FileProvider throws
                                                                // IllegalArgumentException if no provider with that
                                                                // authority is declared or the file lies outside its
                                                                // configured paths.
                                                                Uri mFileUri = FileProvider.getUriForFile(ShowBigImagesActivity.this, getPackageName() + ".provider", photoFile);
                                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                                shareIntent.setType("image/png");

                                                                PackageManager pm = getPackageManager();
                                                                // Lists every activity that accepts an ACTION_SEND
                                                                // of image/png; when there are none, nothing is
                                                                // shown.
                                                                List<ResolveInfo> lra = pm.queryIntentActivities(shareIntent, 0);
                                                                if (!lra.isEmpty()) {
                                                                    List<Intent> targetedShareIntents = new ArrayList<Intent>();
                                                                    // Builds one explicit intent per target so the
                                                                    // chooser shows exactly this filtered list, with
                                                                    // each app's own label and icon.
                                                                    for (ResolveInfo info : lra) {
                                                                        Intent targeted = new Intent(Intent.ACTION_SEND);
                                                                        targeted.setType("image/png");
                                                                        targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        targeted.addCategory(Intent.CATEGORY_DEFAULT);
                                                                        ActivityInfo activityInfo = info.activityInfo;
                                                                        // Skips any target whose package or activity name
                                                                        // contains this app's package string, so the app is
                                                                        // never offered as a share target for its own image.
                                                                        if (activityInfo.packageName.contains("com.appsinnova.android.note") || activityInfo.name.contains("com.appsinnova.android.note")) {
                                                                            continue;
                                                                        }
                                                                        // The content URI from FileProvider, not a file
                                                                        // path, is what the receiving app reads.
                                                                        targeted.putExtra(Intent.EXTRA_STREAM, mFileUri);
                                                                        targeted.setPackage(activityInfo.packageName);
                                                                        targeted.setClassName(activityInfo.packageName, activityInfo.name);
                                                                        targetedShareIntents.add(new LabeledIntent(targeted, activityInfo.packageName, info.loadLabel(pm), info.icon));
                                                                    }
                                                                    // The first targeted intent becomes the chooser's
                                                                    // base and is removed from the list, so it is not
                                                                    // repeated in the extra initial intents added below.
                                                                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.index_btn_share));
                                                                    if (chooserIntent == null) {
                                                                        return;
                                                                    }
                                                                    // The remaining targeted intents are added as extra
                                                                    // entries in the same chooser.
                                                                    chooserIntent.putExtra(
                                                                            Intent.EXTRA_INITIAL_INTENTS,
                                                                            targetedShareIntents.toArray(new Parcelable[] {})
                                                                    );
                                                                    try {
                                                                        startActivityForResult(chooserIntent, 100);
                                                                    } catch (ActivityNotFoundException e) {

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            return null;
                                        }
                                    });

                                } catch (Exception e) {
                                }
                                break;
                            case 3:
                                // 判断哪个position需要焦点
                                int needposition = -1;
                                // The count is taken before removal, so the focus checks below
                                // work on the old size.
                                int allImage = imagePaths.size();
                                imagePaths.remove(currIndex);
                                // Chooses the page to show after removal: one image left gives -1
                                // and the viewer closes; removing the last of 3 (index 2) gives 1;
                                // removing index 0 or a middle index keeps that index, which now
                                // holds the next image.
                                if (currIndex == allImage - 1 && allImage == 1) {
                                    needposition = -1;
                                } else if (currIndex == allImage - 1) {
                                    needposition = allImage - 2;
                                } else if (currIndex == 0) {
                                    needposition = 0;
                                } else {
                                    needposition = currIndex;
                                }
                                // Posts the removed position so subscribers can drop the same
                                // index from their own copy of the list.
                                DelImageEvent delImageEvent = new DelImageEvent();
                                delImageEvent.operIndex = currIndex;
                                EventBus.getDefault().post(delImageEvent);
                                if (needposition < 0) {
                                    finish();
                                    return;
                                } else {
                                    // Rebuilds every page from the shortened imagePaths so
                                    // pageViews stays aligned with it.
                                    pageViews = new ArrayList<>();
                                    for (String imagePath : imagePaths) {
                                        View view = View.inflate(ShowBigImagesActivity.this, R.layout.item_show_image, null);
                                        SketchImageView imageView = view.findViewById(R.id.iv_image);
                                        // Rebuilt pages get CENTER scaling, a step the initial
                                        // load in loadImages does not take; the other image
                                        // settings match.
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        imageView.setZoomEnabled(true);
                                        imageView.getZoomer().zoom(3f, false);
                                        imageView.getOptions().setDecodeGifImage(true);
                                        imageView.displayImage(imagePath);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                        pageViews.add(view);
                                    }
                                    // A fresh adapter is needed because the pager caches page
                                    // views by position from the old adapter.
                                    pagerAdapter = new ImagePagerAdapter();
                                    viewPager.setAdapter(pagerAdapter);
                                    // The item can be set only after the new adapter is attached,
                                    // since the position must fall within its page count.
                                    viewPager.setCurrentItem(needposition);
                                    countText.setText(getResources().getString(R.string.note_txt_page, String.valueOf(needposition+1), String.valueOf(pageViews.size())));
                                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        public void onPageSelected(int position) {
                                            countText.setText(getResources().getString(R.string.note_txt_page, String.valueOf(position+1), String.valueOf(pageViews.size())));
                                        }

                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
                // Show the options as a bottom dialog
                if (moreDialog.dialog == null) {
                    // The dialog window is created lazily from the options view on first use and
                    // reused while the object holds it.
                    moreDialog.dialog = DialogUtil.createDialog(moreDialog.getContext(), moreDialog, false);
                }
                // Anchors the dialog to the bottom of the screen and stretches it across the full
                // width.
                moreDialog.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                // Clearing these flags lets the dialog window take focus and input; the soft-input
                // mode keeps the keyboard hidden at first and resizes the window if it appears.
                moreDialog.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                moreDialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                moreDialog.dialog.show();
                // The dismiss listener is attached after show and wraps the options object.
                moreDialog.dialog.setOnDismissListener(new DialogShowImageMore.DismissListener(moreDialog));
                break;

            // Returns RESULT_OK with an empty intent to the caller that used launch, then closes.
            case R.id.tv_use:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;

        }
    }


    /**
     * Serves prebuilt views from pageViews instead of inflating per position, so every page stays
     * in memory for the adapter's lifetime.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view cached for that position; any exception, such as a position no
            // longer in the list, is swallowed.
            try {
                container.removeView(pageViews.get(position));
            } catch (Exception e) {
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view itself to the container and returns it as the page key, which
            // isViewFromObject matches.
            View iv = pageViews.get(position);
            container.addView(iv);
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because the key returned by instantiateItem is the page view
            // itself.
            return view == object;
        }
    }
}
