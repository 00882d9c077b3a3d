/*
 * Edits one image+text note. The body is HTML in a RichEditor and the title lives in the top bar
 * view. onCreate reads the launch extras and builds the bars and the format panel. It then either
 * has the presenter load the note, which reports back through onNoteReady, or stores a new note
 * and calls onNoteReady itself. initEditor fills the editor from the stored or start content.
 * Title changes restart a 1 s saveNote timer on mHandler. saveAndFinish either leaves edit mode
 * with a checked save or hands the whole note to the presenter and closes. History restores arrive
 * through onActivityResult and image deletions through EventBus.
 */
package com.syvitia.android.note.ui.notecontent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.main.contract.LabelContract;
import com.syvitia.android.note.ui.main.contract.presenter.LabelPresenter;
import com.syvitia.android.note.ui.main.dialog.DialogClasslfy;
import com.syvitia.android.note.ui.main.dialog.DialogMemoSet;
import com.syvitia.android.note.ui.main.dialog.DialogSelectNoteItemBg;
import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.android.note.ui.main.dialog.DialogShareNote;
import com.syvitia.android.note.ui.main.model.DelImageEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.NoteCreateTypeEvent;
import com.syvitia.android.note.ui.main.presenter.SharePresenter;
import com.syvitia.android.note.ui.notecontent.contract.TextNoteView;
import com.syvitia.android.note.ui.notecontent.operation.ImageTextNotePresenter;
import com.syvitia.android.note.ui.notecontent.view.NoteContentTopSelBarView;
import com.syvitia.android.note.ui.widget.richeditor.RichEditor;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.permission.PermissionHelper;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of image+text notes: a title in the top bar and an HTML body in a RichEditor. A new
 * note is stored at once; every change is saved 1 s after the last edit, and leaving the screen
 * posts the finished note (ImageTextNotePresenter.saveImageTextNote).
 */
public class ImageTextNoteActivity extends BaseActivity implements View.OnClickListener,
        TextNoteView.TextNoteListener, LabelContract.LabelView {

    /**
     * Extra keys used by the start variants. onCreate turns a clip into escaped HTML, which then
     * takes the place of EXTRA_TEXT.
     */
    private static final String EXTRA_IMAGE_PATH = "oper_note_image_path";
    private static final String EXTRA_TEXT = "oper_note_text";
    private static final String EXTRA_CLIP = "oper_note_clip";

    // intent params
    private int operType;
    /**
     * Present only when the screen was launched with a calendar extra. When set, saveAndFinish
     * posts a CalendarNoteInfoCalculateEvent for the note and isTopped reports true.
     */
    private CalendarInfo calendarInfo;
    private long noteClientId;
    /**
     * Start content. initEditor uses each value once and then sets it to null, so a second call
     * adds nothing again.
     */
    private String startImagePath;
    private String startHtml;

    // note state
    NoteInfo noteInfo;
    /**
     * The letter record of the note, or null when it has none. applyNoteColors creates an empty
     * one just to hold the colours it is given.
     */
    NoteLetterInfo note;
    /**
     * The letter's own colours. They are kept here while note.mColors shows the defaults until the
     * picture is fetched, and onDownloaded puts them back.
     */
    LetterColors noteColors;
    long noteId;
    long editTime;
    /**
     * The HTML last put into the editor by initEditor or read out of it by saveNote.
     */
    String lastHtml = "";
    /**
     * True while in edit mode. In that state the next back press only leaves edit mode and saves,
     * and applyNoteColors shows the done icon instead of the return arrow.
     */
    private boolean contentEdited;
    private boolean dataChanged;

    // background
    ImageView bgImage;
    BitmapDrawable bgDrawable;
    int bgHeight;
    View.OnLayoutChangeListener bgLayoutListener;

    // views
    RichEditor richEditor;
    TitleBarView colorPicker;
    NoteContentTopSelBarView bottomBar;
    View bottomPanel;
    View bottomPanelShadow;
    TextView fontSizeText;
    private View boldButton;
    private View italicButton;
    private View underlineButton;
    private View listButton;

    // editor flags
    boolean htmlPending;
    /**
     * Kept up to date by the global layout listener in onCreate.
     */
    boolean keyboardOpen;
    boolean keyboardHidden;
    boolean editHidden;

    // saving images
    SaveProgressDialog progressDialog;
    /**
     * Counts read by progressRunnable. The dialog ends once savedImageCount reaches
     * totalImageCount.
     */
    int totalImageCount;
    int savedImageCount;
    private String savePath;
    /**
     * While false, progressRunnable returns without rescheduling itself, which ends the poll.
     */
    private boolean saving;

    // presenters
    private LabelPresenter labelPresenter;
    private SharePresenter sharePresenter;
    private DialogClasslfy classifyDialog;

    /**
     * Created in onCreate. It is taken in onResume when the always-on setting holds, or from the
     * top bar toggle, and released in onPause.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Main-thread handler for the autosave, the progress poll and the posts from initEditor.
     * onDestroy removes everything queued on it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Debounced autosave without the history check. Each title change removes it and posts it
     * again 1000 ms ahead, so it runs 1 s after the last change.
     */
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            saveNote(false);
        }
    };

    /**
     * Polls every 300 ms while a save runs. With 5 images and 3 saved it shows 3 of 5 and posts
     * itself again. Once 5 are saved it clears saving, hides the dialog and shows the save path.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the poll once saving has ended or the screen is closing.
            if (!saving || isFinishing()) {
                return;
            }
            int done = savedImageCount;
            progressDialog.setHintText(getString(R.string.notes_txt_saving_images, done, totalImageCount));
            if (done >= totalImageCount) {
                saving = false;
                progressDialog.hide();
                ToastUtil.showToast(getString(R.string.share_btn_saved, savePath));
            } else {
                mHandler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Same as startImageTextNote without calendar info.
     */
    public static void start(Activity activity, int operType, long noteClientId) {
        startImageTextNote(activity, operType, noteClientId);
    }

    /**
     * A new note that starts with the image at imagePath.
     */
    public static void start(Activity activity, int operType, String imagePath) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        activity.startActivity(intent);
    }

    public static void startImageTextNote(Activity activity, int operType, long noteClientId) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra("oper_note_clientid", noteClientId);
        activity.startActivity(intent);
    }

    public static void startImageTextNote(Activity activity, int operType, CalendarInfo calendarInfo, long noteClientId) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        // The calendar info travels as JSON and is parsed back in onCreate.
        intent.putExtra("content_calendar_info", GsonUtil.getInstance().toJson(calendarInfo));
        intent.putExtra("oper_note_clientid", noteClientId);
        activity.startActivity(intent);
    }

    /**
     * A new note whose body is the given note HTML.
     */
    public static void startWithText(Activity activity, int operType, String html) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra(EXTRA_TEXT, html);
        activity.startActivity(intent);
    }

    public static void startWithTextAndCalendar(Activity activity, int operType, CalendarInfo calendarInfo, String html) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra("content_calendar_info", GsonUtil.getInstance().toJson(calendarInfo));
        intent.putExtra(EXTRA_TEXT, html);
        activity.startActivity(intent);
    }

    /**
     * A new note whose body is the given plain (clipboard) text.
     */
    public static void startWithClip(Activity activity, int operType, String clipText) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra(EXTRA_CLIP, clipText);
        activity.startActivity(intent);
    }

    public static void startWithClipAndCalendar(Activity activity, int operType, String clipText, CalendarInfo calendarInfo) {
        Intent intent = new Intent(activity, ImageTextNoteActivity.class);
        intent.putExtra("oper_type", operType);
        intent.putExtra("content_calendar_info", GsonUtil.getInstance().toJson(calendarInfo));
        intent.putExtra(EXTRA_CLIP, clipText);
        activity.startActivity(intent);
    }

    private ImageTextNotePresenter presenter() {
        return (ImageTextNotePresenter) getPresenter();
    }

    /**
     * Also builds the label and share presenters used by the top bar. A share answer with code 0
     * stores the share id, marks the bar as linked and opens the chooser with that id. A cancel
     * answer with code 0 clears the id. Any other code shows its error text, and both answers
     * first hide the loading view shown when the request was sent.
     */
    @Override
    public IPresenter createPresenter() {
        labelPresenter = new LabelPresenter(this);
        sharePresenter = new SharePresenter(new SharePresenter.ShareCallback() {
            @Override
            public void onShareResult(int code, long id, String shareId) {
                showLoading("", false, true);
                if (code == 0) {
                    if (noteInfo != null) {
                        noteInfo.setShareId(shareId);
                    }
                    bottomBar.setShareLinked(true);
                    TextShareHelper.shareTextWithChooser(ImageTextNoteActivity.this, shareId);
                } else {
                    ToastUtil.showToast(ErrorCodeUtil.getMessage(code));
                }
            }

            @Override
            public void onCancelShareResult(int code, long id) {
                showLoading("", false, true);
                if (code == 0) {
                    if (noteInfo != null) {
                        noteInfo.setShareId(null);
                    }
                    bottomBar.setShareLinked(false);
                } else {
                    ToastUtil.showToast(ErrorCodeUtil.getMessage(code));
                }
            }
        });
        return new ImageTextNotePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_text_note);
        applyStatusBarColor(R.color.general_color_1);

        operType = getIntent().getIntExtra("oper_type", NoteContentEvent.OPER_ADD);
        noteClientId = getIntent().getLongExtra("oper_note_clientid", 0);
        startImagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        startHtml = getIntent().getStringExtra(EXTRA_TEXT);
        String clip = getIntent().getStringExtra(EXTRA_CLIP);
        // A clip replaces any EXTRA_TEXT. It is HTML-escaped so it shows as literal text, and its
        // newlines become <br>; for example, "a<b" then a newline then "c" becomes "a&lt;b<br>c".
        if (!TextUtils.isEmpty(clip)) {
            startHtml = TextUtils.htmlEncode(clip).replace("\n", "<br>");
        }
        String calendarInfoStr = getIntent().getStringExtra("content_calendar_info");
        // The calendar info is parsed only when the extra is present and stays null otherwise.
        if (!TextUtils.isEmpty(calendarInfoStr)) {
            calendarInfo = GsonUtil.getInstance().fromJson(calendarInfoStr, new TypeToken<CalendarInfo>() {
            }.getType());
        }
        // The presenter receives the operation type and the calendar before any load or store
        // below.
        presenter().setOperType(operType);
        presenter().setRemindCalendar(calendarInfo);

        // A full wake lock created here but not held. onResume takes it only when the always-on
        // setting is on.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "note:editPower");

        colorPicker = titleBar;
        titleBar.setVisibility(View.VISIBLE);
        // The bar view carries the title and every note action, and its callbacks go to
        // topBarListener. Its edit actions stay hidden until setEditMode shows them.
        bottomBar = new NoteContentTopSelBarView(this, topBarListener);
        bottomBar.setShowTop(true);
        bottomBar.setShowFont(true);
        bottomBar.initViews(titleBar);
        bottomBar.setEditVisible(false);
        bottomBar.setShareEnabled(true);
        titleBar.setTitleBarRightLayout(bottomBar);
        titleBar.setBackClickListener(this);
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        bgImage = findViewById(R.id.iv_bg);
        // A plain colour until onNoteReady sets the note's own background.
        bgImage.setImageResource(R.color.general_color_1);
        richEditor = findViewById(R.id.re_edit);
        richEditor.setPlaceholder(getString(R.string.notes_hint_content));
        // The touch listener posts a follow-up after a finger lifts and lets the touch reach the
        // editor.
        richEditor.setOnEditorListener(new ImageTextNoteActivity$23(this));
        richEditor.setOnFormatChangeListener(new ImageTextNoteActivity$25(this));
        richEditor.setOnTouchListener(new ImageTextNoteActivity$27(this));

        bottomPanel = findViewById(R.id.ll_format_panel);
        bottomPanelShadow = findViewById(R.id.v_format_shadow);
        fontSizeText = findViewById(R.id.tv_font_size);
        boldButton = findViewById(R.id.iv_format_bold);
        italicButton = findViewById(R.id.iv_format_italic);
        underlineButton = findViewById(R.id.iv_format_underline);
        listButton = findViewById(R.id.iv_format_list);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        findViewById(R.id.iv_format_close).setOnClickListener(this);

        progressDialog = new SaveProgressDialog(this);

        // The keyboard is taken as open while the window's visible height is clearly below the
        // root's height.
        final View root = findViewById(R.id.fl_image_text_root);
        // Keyboards are told apart from system bars by a 120 dp threshold. With a root height of
        // 2000 px and a visible bottom of 1200 px, 800 px is hidden, which counts as open.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            android.graphics.Rect r = new android.graphics.Rect();
            root.getWindowVisibleDisplayFrame(r);
            int hidden = root.getRootView().getHeight() - r.bottom;
            keyboardOpen = hidden > DensityUtil.dp2px(120.0F);
        });

        // Swipe-back from the left edge, with a 140 dp edge zone.
        SmartSwipe.wrap(this)
                .addConsumer(new ActivitySlidingBackConsumer(this))
                .enableDirection(SwipeConsumer.DIRECTION_LEFT)
                .setEdgeSize(DensityUtil.dp2px(140.0F))
                .addListener(new ImageTextNoteActivity$26(this));

        // An existing note is loaded by the presenter, which reports through onNoteReady. Without
        // an id the screen starts in edit mode with the done icon.
        if (noteClientId > 0) {
            presenter().loadNote(noteClientId);
        } else {
            contentEdited = true;
            titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, note, false);
            // Only OPER_ADD creates the note here. Any other type without an id reaches
            // onNoteReady with noteInfo null.
            if (operType == NoteContentEvent.OPER_ADD) {
                // The new note is stored at once; from here on it is edited like a saved one.
                presenter().refreshNoteView();
                noteInfo = presenter().getNoteInfoAt(1);
                // After the switch, later calls such as the password dialog act on the stored note
                // instead of passing settings to the presenter.
                operType = NoteContentEvent.OPER_EDIT;
                presenter().setOperType(operType);
                trackEvent("A00000033");
            }
            onNoteReady(noteInfo);
        }
        // Registered last and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is taken only when the setting is on and it is not already held, so repeated
        // resumes never acquire it twice.
        if (ConfigMng.isNoteAlwaysScreenOn() && wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the queued autosave, progress poll and posts, so none of them touches views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        saving = false;
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies a note to the screen. It is also called again after a colour change to repaint. note
     * is reset first, so a note that no longer has a letter falls back to plain colours. A secret
     * note cannot be shared, and the share button shows as linked while a share id exists.
     */
    @Override
    public void onNoteReady(NoteInfo info) {
        this.noteInfo = info;
        note = null;
        if (info != null) {
            noteId = info.getNote_client_id();
            long letterId = presenter().getLetterId(info);
            // Only letter ids above 0 are looked up.
            if (letterId > 0) {
                note = presenter().getNoteLetterInfo(letterId);
            }
            if (info.getIsSecret() != null && info.getIsSecret().intValue() == 1) {
                bottomBar.setShareEnabled(false);
            }
            bottomBar.setShareLinked(!TextUtils.isEmpty(info.getShareId()));
            if (info.mNoteConfig != null && info.mNoteConfig.getTitle() != null) {
                bottomBar.setTitle(info.mNoteConfig.getTitle());
            }
        }
        // With a letter picture, the letter's colours are applied and the picture is fetched with
        // a callback. Without one, the note's bgColor picks the background; when there is no note,
        // the presenter's bgColor is used. The default colours are applied in that case.
        if (note != null && !TextUtils.isEmpty(note.getDetail_image())) {
            if (note.mColors == null) {
                note.mColors = NoteColorUtil.getDefaultColors(this);
            }
            noteColors = note.mColors;
            if ((note.getDownloaded().intValue() & 1) == 0) {
                // Until the letter's picture is fetched, the default colours are shown.
                note.mColors = NoteColorUtil.getDefaultColors(this);
            }
            applyNoteColors(this, null);
            ImageShow.getInstance().downloadNinePatch(this, note.getDetail_image(), 480, new ImageTextNoteActivity$15(this));
        } else {
            // Clears a letter that has no picture, so applyNoteColors below builds a fresh holder
            // for the default colours.
            note = null;
            int bgColor = info != null ? info.getBgColor() : presenter().getBgColor();
            applyStatusBarColor(NoteColorUtil.getBgColorRes(bgColor));
            bgImage.setImageResource(NoteColorUtil.getBgColorRes(bgColor));
            applyNoteColors(this, NoteColorUtil.getDefaultColors(this));
        }
    }

    /**
     * Puts the note's text into the editor once the page is ready.
     */
    static void initEditor(ImageTextNoteActivity activity) {
        // The stored note text wins. The start HTML is used only when the note has no text.
        // started is computed before the start fields are cleared.
        String html = "";
        if (activity.noteInfo != null && activity.noteInfo.contentObject instanceof ImageTextNote) {
            ImageTextNote textNote = (ImageTextNote) activity.noteInfo.contentObject;
            if (textNote.getText() != null) {
                html = textNote.getText();
            }
        }
        // A note started from text, a clip or an image is saved once that start content is in.
        boolean started = !TextUtils.isEmpty(activity.startHtml) || !TextUtils.isEmpty(activity.startImagePath);
        if (TextUtils.isEmpty(html) && !TextUtils.isEmpty(activity.startHtml)) {
            html = activity.startHtml;
        }
        // Cleared so that a later call cannot apply the start text again.
        activity.startHtml = null;
        activity.lastHtml = html;
        activity.richEditor.setHtml(html);
        // Shows the presenter's current font size in the panel; the value also passes through
        // applyFontSize.
        applyFontSize(activity, activity.fontSizeText, String.valueOf(activity.presenter().fontSize));
        if (!TextUtils.isEmpty(activity.startImagePath)) {
            // The start image is inserted after setHtml so that the HTML replacement cannot drop
            // it.
            activity.richEditor.insertImage(activity.startImagePath);
            activity.mHandler.post(new ImageTextNoteActivity$24(activity, activity.startImagePath));
            activity.startImagePath = null;
        }
        if (started) {
            // Nothing was typed, so the autosave is queued here to store the start content after 1
            // s.
            activity.mHandler.postDelayed(activity.saveRunnable, 1000);
        }
    }

    /**
     * Uses colors (when given) as the note's colours and paints the editor and bars with them.
     */
    static void applyNoteColors(ImageTextNoteActivity activity, LetterColors colors) {
        // With colors null it repaints using the colours already on note, and returns when there
        // are none. t1 colours body and title text, t2 quotes, t4 links, c2/t3/t4 the bar, and c1
        // the status bar.
        if (colors != null) {
            if (activity.note == null) {
                activity.note = new NoteLetterInfo();
            }
            activity.note.mColors = colors;
        }
        if (activity.note == null || activity.note.mColors == null) {
            return;
        }
        LetterColors c = activity.note.mColors;
        activity.richEditor.setEditorFontColorHex(c.t1);
        activity.richEditor.setEditorTitleFontColorHex(c.t1);
        activity.richEditor.setBlockquoteFontColorHex(c.t2);
        activity.richEditor.setEditorAnchorColorHex(c.t4);
        activity.bottomBar.setColors(c.c2, c.t3, c.t4);
        activity.bottomBar.setTitleColors(c.t1, c.t3);
        // The status bar takes c1 only for a letter that has an id, and only on API 21 or later.
        if (activity.note.getId() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.parseColor(c.c1));
        }
        // While editing, the back icon is the done mark tinted t4. Otherwise it is the return
        // arrow tinted c2.
        if (activity.contentEdited) {
            activity.titleBar.setBackIconColor(R.drawable.ic_note_colour_selected_large, c.t4);
        } else {
            activity.titleBar.setBackIconColor(R.drawable.ic_note_titlebar_return, c.c2);
        }
    }

    /**
     * The letter's picture was fetched for the first time: its own colours replace the defaults.
     */
    final void onDownloaded() {
        // noteColors is null when there was no letter picture, and then the current colours stay.
        if (noteColors != null) {
            note.mColors = noteColors;
        }
    }

    /**
     * The background is in place: the bars and editor follow the letter's colours.
     */
    final void refreshViews() {
        applyNoteColors(this, null);
    }

    /**
     * The password was set: the note can now be locked with its memo.
     */
    final void refreshLockState() {
        showMemoSetDialog();
    }

    /**
     * Each button shows as selected exactly when the editor's reported list contains its style.
     */
    final void updateFormatState(List<RichEditor.Type> types) {
        boldButton.setSelected(types.contains(RichEditor.Type.BOLD));
        italicButton.setSelected(types.contains(RichEditor.Type.ITALIC));
        underlineButton.setSelected(types.contains(RichEditor.Type.UNDERLINE));
        listButton.setSelected(types.contains(RichEditor.Type.UNORDEREDLIST));
    }

    /**
     * Records the saved count and runs the poll at once. Removing the runnable first keeps a
     * single poll queued, however often progress arrives.
     */
    static void setSaveProgress(ImageTextNoteActivity activity, int progress) {
        activity.savedImageCount = progress;
        activity.saving = true;
        activity.mHandler.removeCallbacks(activity.progressRunnable);
        activity.mHandler.post(activity.progressRunnable);
    }

    static void setSavePath(ImageTextNoteActivity activity, String path) {
        activity.savePath = path;
    }

    /**
     * Ending a save this way stops the poll without the final toast.
     */
    static void setSaving(ImageTextNoteActivity activity, boolean isSaving) {
        activity.saving = isSaving;
        if (!isSaving) {
            activity.mHandler.removeCallbacks(activity.progressRunnable);
        }
    }

    /**
     * Enters or leaves editing: while editing the back icon becomes the "done" mark and the
     * top bar shows its edit actions.
     */
    static void setEditMode(ImageTextNoteActivity activity, boolean editing) {
        activity.contentEdited = editing;
        activity.bottomBar.setEditVisible(editing);
        if (!editing) {
            activity.titleBar.setBackIcon(R.drawable.ic_note_titlebar_return, activity.note, true);
        }
    }

    /**
     * The text is always shown, but only an all-digit string changes the presenter's size. "16"
     * sets 16, while "" or "16px" leave it unchanged.
     */
    static void applyFontSize(ImageTextNoteActivity activity, TextView sizeView, String size) {
        sizeView.setText(size);
        if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
            activity.presenter().fontSize = Integer.parseInt(size);
        }
    }

    static void setPanelVisible(ImageTextNoteActivity activity, boolean visible) {
        activity.bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.bottomPanelShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels any queued autosave and then sends the title and HTML to the presenter. check is
     * true for the back, history and restore saves and false for the autosave, share and
     * image-delete saves. Nothing happens while finishing, after destroy, or without a stored
     * note.
     */
    final void saveNote(boolean check) {
        mHandler.removeCallbacks(saveRunnable);
        if (isFinishing() || isDestroyed() || noteInfo == null) {
            return;
        }
        String html = richEditor.getHtml();
        lastHtml = html;
        presenter().saveNoteContent(noteInfo, 1, bottomBar.getTitle(), html, check);
        bottomBar.refreshRedDots();
    }

    final void saveAndFinish() {
        // A note opened from the trash closes without saving.
        if (operType == NoteContentEvent.OPER_FROM_TRASH) {
            finish();
            return;
        }
        if (contentEdited) {
            // The first back leaves editing and stores the note with a history entry.
            KeyboardUtil.hideKeyboard(richEditor);
            richEditor.clearFocusEditor();
            setEditMode(this, false);
            setPanelVisible(this, false);
            saveNote(true);
            return;
        }
        // Final save. The queued autosave is dropped, and the presenter gets the HTML, a
        // description made from its plain text, and the title, then stores the note. The note's
        // desktop widgets are refreshed and, for a calendar launch, the recount event is posted
        // before closing.
        mHandler.removeCallbacks(saveRunnable);
        String html = richEditor.getHtml();
        String title = bottomBar.getTitle();
        presenter().setNoteData(html, NoteColorUtil.toDescription(NoteColorUtil.toPlainText(html)), title);
        if (noteInfo != null) {
            presenter().setNoteInfo(noteInfo);
        }
        presenter().saveImageTextNote();
        if (noteInfo != null) {
            NoteWidgetManager.getInstance().refreshWidgetsForNote(noteInfo.getNote_client_id());
        }
        if (calendarInfo != null) {
            List<NoteInfo> noteInfos = new ArrayList<>();
            noteInfos.add(noteInfo);
            EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, calendarInfo, noteInfos));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's back button behaves exactly like the back key.
        if (id == TitleBarView.ID_BACK) {
            saveAndFinish();
        } else if (id == R.id.iv_format_bold) {
            richEditor.setBold();
        } else if (id == R.id.iv_format_italic) {
            richEditor.setItalic();
        } else if (id == R.id.iv_format_underline) {
            richEditor.setUnderline();
        } else if (id == R.id.iv_format_list) {
            richEditor.setBullets();
        } else if (id == R.id.iv_format_close) {
            setPanelVisible(this, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to saveAndFinish, and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveAndFinish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7878 is used both by the image viewer (no data) and by the history screen (restore).
        if (requestCode != 7878 || resultCode != Activity.RESULT_OK || data == null
                || !data.hasExtra("oper_note_info_content")) {
            return;
        }
        // A non-zero value means the version is of another kind. A fresh image+text note opens and
        // this screen closes without restoring anything.
        int addType = data.getIntExtra("oper_note_gotoaddtype", 0);
        if (addType != 0) {
            Intent intent = new Intent(this, ImageTextNoteActivity.class);
            intent.putExtra("oper_type", NoteContentEvent.OPER_ADD);
            startActivity(intent);
            finish();
            return;
        }
        String content = data.getStringExtra("oper_note_info_content");
        String title = data.getStringExtra("oper_note_info_title");
        String html = null;
        // Content is normally ImageTextNote JSON. If it fails to parse, the raw string is used as
        // HTML. Empty content leaves the body as it is.
        if (!TextUtils.isEmpty(content)) {
            try {
                ImageTextNote restored = GsonUtil.getInstance().fromJson(content, ImageTextNote.class);
                html = restored != null ? restored.getText() : null;
            } catch (Exception e) {
                html = content;
            }
        }
        if (html != null) {
            richEditor.setHtml(html);
        }
        if (title != null) {
            bottomBar.setTitle(title);
        }
        // The restored body and title are stored at once, with the history check.
        dataChanged = true;
        saveNote(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelImageEvent event) {
        // The image viewer deleted the image at operIndex: drop the same image from the body.
        String html = richEditor.getHtml();
        List<String> images = NoteColorUtil.parseImageList(html);
        if (event.operIndex < 0 || event.operIndex >= images.size()) {
            return;
        }
        // Finds the start of the (operIndex+1)-th "<img" ignoring case and cuts through its first
        // '>'. For operIndex 1 on "<p><img a><img b></p>", the tag "<img b>" is removed. An index
        // outside the parsed image list leaves the body unchanged.
        int from = -1;
        int searchFrom = 0;
        for (int i = 0; i <= event.operIndex; i++) {
            from = html.toLowerCase().indexOf("<img", searchFrom);
            if (from < 0) {
                return;
            }
            // The search resumes after this tag's "<img", so the next pass finds the following
            // tag.
            searchFrom = from + 4;
        }
        int to = html.indexOf('>', from);
        if (to < 0) {
            return;
        }
        html = html.substring(0, from) + html.substring(to + 1);
        richEditor.setHtml(html);
        // Stored without the history check.
        saveNote(false);
    }

    @Override
    public void setEncrypted(boolean secret) {
        dataChanged = true;
    }

    @Override
    public void onNoteChanged() {
        dataChanged = true;
        bottomBar.updateRemindIcon();
    }

    /**
     * Once a password is entered, the lock settings are written synchronously. An edited note is
     * encrypted in place; otherwise the choice is passed to the presenter. Sharing is disabled in
     * both cases.
     */
    final void showMemoSetDialog() {
        new DialogMemoSet(this, new DialogMemoSet.PasswordCallback() {
            @Override
            public void onPasswordResult(String password) {
                ConfigMng.setNotePwdStatus(true);
                ConfigMng.setLockType(0);
                ConfigMng.getInstance().commitSync();
                if (operType == NoteContentEvent.OPER_EDIT) {
                    presenter().setNoteEncrypted(noteInfo, true, password);
                } else {
                    presenter().showMessage(true, password);
                }
                ToastUtil.showToast(getString(R.string.index_txt_operate));
                bottomBar.setShareEnabled(false);
            }
        }, null).show();
    }

    private void showEncryptDialog() {
        // If a local password already exists, the memo dialog opens directly. Otherwise a password
        // dialog is shown first.
        String psw = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
        if (!TextUtils.isEmpty(psw)) {
            showMemoSetDialog();
            return;
        }
        new DialogSetPasswordNote(this, new ImageTextNoteActivity$11(this), presenter().getCurrAccountInfo()).show();
    }

    @Override
    public void onLabelAdded(int errCode, NoteClasslfyInfo classifyInfo, boolean isAdd) {
        // Label answers matter only while the classify dialog is open; otherwise they are ignored.
        if (classifyDialog == null) {
            return;
        }
        if (errCode == 0) {
            if (isAdd) {
                classifyDialog.addClassify(classifyInfo);
            } else {
                classifyDialog.updateClassify(classifyInfo);
            }
            EventBus.getDefault().post(new NoteCreateTypeEvent());
        } else if (errCode == -2000) {
            // Code -2000 goes to the dialog's limit handler with the label as it stands.
            classifyDialog.onCreateLimit(classifyInfo);
        } else {
            ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode));
        }
    }

    /**
     * The title on its own line followed by the body as plain text. Without a title, only the body
     * is returned.
     */
    private String plainText() {
        StringBuilder builder = new StringBuilder();
        String title = bottomBar.getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.append(title).append("\n");
        }
        builder.append(NoteColorUtil.toPlainText(richEditor.getHtml()));
        return builder.toString();
    }

    NoteContentTopSelBarView.TopBarListener topBarListener = new NoteContentTopSelBarView.TopBarListener() {
        @Override
        public void onTopClick() {
            if (noteInfo != null) {
                dataChanged = true;
                // Each tap toggles the top time between a seconds timestamp (pinned) and 0 (not
                // pinned).
                noteInfo.setTopTime(noteInfo.getTopTime().longValue() == 0L ? System.currentTimeMillis() / 1000 : 0L);
                presenter().archiveNote(noteInfo);
                ToastUtil.showToast(getString(R.string.index_txt_operate));
            }
        }

        @Override
        public void onMoreOpen() {
            KeyboardUtil.hideKeyboard(richEditor);
        }

        @Override
        public void onTypeClick() {
            // Without a stored note, the presenter's pending classifies are shown. A null list
            // becomes an empty one.
            List<NoteClasslfyInfo> infoList = noteInfo != null ? noteInfo.getNoteClasslfyInfoList()
                    : presenter().getNoteClassifyInfos();
            if (infoList == null) {
                infoList = new ArrayList<>();
            }
            classifyDialog = new DialogClasslfy(ImageTextNoteActivity.this, infoList, new DialogClasslfy.ClassifyListener() {
                @Override
                public void onDismiss() {
                    // Cleared so that onLabelAdded ignores answers that arrive after the dialog is
                    // gone.
                    classifyDialog = null;
                }

                @Override
                public void onCreateClassify(String classifyName) {
                    labelPresenter.createClassify(classifyName);
                }

                @Override
                public void onClassifySelected(List<NoteClasslfyInfo> classifyInfoList) {
                    ToastUtil.showToast(getString(R.string.index_txt_operate));
                    dataChanged = true;
                    if (noteInfo != null) {
                        presenter().setNoteClassifies(noteInfo, classifyInfoList);
                    } else {
                        presenter().setClassifyList(classifyInfoList);
                    }
                }
            }, presenter().getCurrAccountInfo());
            classifyDialog.show();
            classifyDialog.setClassifyData(LabelPresenter.getAllClassify());
        }

        @Override
        public void onEncryptClick() {
            // A locked note is unlocked. A note shown on a desktop widget cannot be locked and
            // shows a tip instead. Otherwise the lock flow starts.
            if (presenter().isNoteLocked(noteInfo)) {
                if (noteInfo != null) {
                    presenter().setNoteEncrypted(noteInfo, false, null);
                } else {
                    presenter().showMessage(false, null);
                }
                ToastUtil.showToast(getString(R.string.index_txt_operate));
                bottomBar.setShareEnabled(true);
            } else if (noteInfo != null && NoteWidgetManager.getInstance().hasWidgetForNote(noteInfo.getNote_client_id())) {
                ToastUtil.showToast(getString(R.string.index_txt_tips9));
            } else {
                showEncryptDialog();
            }
        }

        @Override
        public void onDeleteConfirmed() {
            if (noteInfo != null) {
                presenter().showNoteDetail(noteInfo);
            }
            finish();
        }

        @Override
        public void onHistoryClick() {
            if (noteInfo != null) {
                // Saved first with the check so the history includes the current text. An unsynced
                // note passes server id 0 and gets only the local tab. Type 1 is passed as the
                // open note's type.
                saveNote(true);
                HistoryNoteActivity.start(ImageTextNoteActivity.this, noteInfo.getNote_client_id(),
                        noteInfo.getNoteId() == null ? 0 : noteInfo.getNoteId(), 1);
            }
        }

        @Override
        public void onColorClick() {
            int bgColor = noteInfo != null ? noteInfo.getBgColor() : presenter().getBgColor();
            long letterId = noteInfo != null ? presenter().getLetterId(noteInfo) : presenter().getLetterId();
            // On a selection the new colour and letter are stored, on the note or in the
            // presenter, and onNoteReady repaints.
            new DialogSelectNoteItemBg(ImageTextNoteActivity.this, bgColor, letterId, new DialogSelectNoteItemBg.ItemBgSelectListener() {
                @Override
                public void onItemSelected(int color, long newLetterId) {
                    dataChanged = true;
                    if (noteInfo != null) {
                        presenter().setColor(noteInfo, newLetterId, color);
                    } else {
                        presenter().setBgColor(color);
                        presenter().setLetterId(newLetterId);
                    }
                    onNoteReady(noteInfo);
                }

                @Override
                public void onDismiss() {
                    bottomBar.setColorEnabled(true);
                }
            }, presenter().getCurrAccountInfo());
            // Disabled right after the dialog is built and enabled again in its onDismiss.
            bottomBar.setColorEnabled(false);
        }

        @Override
        public void onRemindClick() {
            // When canEditNote is true the note goes to shareNoteToApp. Otherwise the keyboard
            // hides and startNoteEdit opens.
            if (presenter().canEditNote(noteInfo)) {
                dataChanged = true;
                presenter().shareNoteToApp(ImageTextNoteActivity.this, noteInfo);
            } else {
                KeyboardUtil.hideKeyboard(richEditor);
                presenter().startNoteEdit(ImageTextNoteActivity.this, noteInfo);
            }
        }

        @Override
        public void onRemindMenuClick() {
            presenter().showNoteShare(noteInfo);
        }

        @Override
        public void onShareClick() {
            if (noteInfo == null) {
                return;
            }
            // Saves the current body first, so link and text actions work on the stored content.
            saveNote(false);
            new DialogShareNote(ImageTextNoteActivity.this, new DialogShareNote.ShareNoteListener() {
                @Override
                public void onCreateLink(NoteInfo info) {
                    // A link needs a server note id above 0. An unsynced note only gets a toast.
                    if (info != null && info.getNoteId() != null && info.getNoteId() > 0) {
                        showLoading(getString(R.string.share_txt_shareable), true, true);
                        sharePresenter.shareNote(info.getNoteId());
                    } else {
                        ToastUtil.showToast(getString(R.string.notes_txt_not_synced));
                    }
                }

                @Override
                public void onCopyLink(NoteInfo info) {
                    ClipboardCopy.copy(ImageTextNoteActivity.this, info.getShareId());
                    ToastUtil.showToast(getString(R.string.copylink_txt_success));
                }

                @Override
                public void onCancelLink(NoteInfo info) {
                    showLoading(R.string.msg_waiting, true);
                    sharePresenter.cancelShare(info.getNoteId());
                }

                @Override
                public void onCopyText() {
                    ClipboardCopy.copy(ImageTextNoteActivity.this, plainText());
                    ToastUtil.showToast(getString(R.string.index_txt_operate));
                }

                @Override
                public void onShareText() {
                    TextShareHelper.shareTextWithChooser(ImageTextNoteActivity.this, plainText());
                }

                @Override
                public void onShareImage() {
                    // A throwaway note is built from the editor's current HTML and title plus this
                    // note's background and letter, and sent as JSON. Unsaved edits therefore
                    // appear in the image. noteInfo is non-null here because onShareClick returned
                    // earlier otherwise.
                    NoteInfo tempInfo = new NoteInfo();
                    ImageTextNote textNote = new ImageTextNote();
                    textNote.setText(richEditor.getHtml());
                    textNote.setTitle(bottomBar.getTitle());
                    tempInfo.mNoteConfig = new NoteConfig();
                    tempInfo.mNoteConfig.setTitle(bottomBar.getTitle());
                    tempInfo.mNoteConfig.setColorPos(noteInfo.getBgColor());
                    tempInfo.mNoteConfig.setLetterId(presenter().getLetterId(noteInfo));
                    tempInfo.setConfig(GsonUtil.getInstance().toJson(tempInfo.mNoteConfig));
                    tempInfo.setContent(GsonUtil.getInstance().toJson(textNote));
                    tempInfo.setType(1);
                    ShareImageActivity.startByInfo(ImageTextNoteActivity.this, GsonUtil.getInstance().toJson(tempInfo));
                }
            }, presenter().getCurrAccountInfo(), noteInfo.getNote_client_id(), true).show();
        }

        @Override
        public void onProClick() {
        }

        @Override
        public void onFontClick() {
            setPanelVisible(ImageTextNoteActivity.this, true);
        }

        @Override
        public void onSaveClick() {
            // Saving images asks for storage write permission, and the permission handler performs
            // the save.
            PermissionHelper.getInstance().request(ImageTextNoteActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ImageTextNoteActivity$22(ImageTextNoteActivity.this));
        }

        @Override
        public boolean canSave() {
            // Saving is offered only when the stored content has at least one image.
            return noteInfo != null && noteInfo.contentObject instanceof ImageTextNote
                    && ((ImageTextNote) noteInfo.contentObject).getImages() != null
                    && !((ImageTextNote) noteInfo.contentObject).getImages().isEmpty();
        }

        @Override
        public void onTitleFocus() {
            // Focusing the title enters edit mode only once, swapping in the done icon.
            if (!contentEdited) {
                contentEdited = true;
                titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, note, false);
            }
        }

        @Override
        public void onCalendarClick() {
            if (noteInfo != null) {
                KeyboardUtil.hideKeyboard(richEditor);
                presenter().startNoteEdit(ImageTextNoteActivity.this, noteInfo);
            }
        }

        @Override
        public boolean isPinned() {
            // Pinned means a non-zero top time.
            return noteInfo != null && noteInfo.getTopTime().longValue() != 0L;
        }

        @Override
        public boolean isTopped() {
            return calendarInfo != null;
        }

        @Override
        public boolean isEncrypted() {
            return presenter().isNoteLocked(noteInfo);
        }

        @Override
        public boolean isArchived() {
            // Only bit 1 of isArchive is tested.
            return noteInfo != null && (noteInfo.getIsArchive().intValue() & 1) == 1;
        }

        @Override
        public boolean isRemindSet() {
            return presenter().canEditNote(noteInfo);
        }

        @Override
        public void onTitleChanged(String title) {
            // Restarts the 1 s autosave on every title change.
            mHandler.removeCallbacks(saveRunnable);
            mHandler.postDelayed(saveRunnable, 1000);
        }

        @Override
        public void onScreenOnChanged(boolean on) {
            // Holds or releases the wake lock to match on, skipping the call when it is already in
            // that state.
            if (wakeLock == null) {
                return;
            }
            if (on && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!on && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Copies text to the clipboard.
     */
    static final class ClipboardCopy {
        static void copy(Activity activity, String text) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    activity.getSystemService(CLIPBOARD_SERVICE);
            // Null text is copied as an empty string.
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("note", text == null ? "" : text));
        }
    }

    /**
     * A small modal dialog with a spinner and a line of text, used while images are saved.
     */
    static final class SaveProgressDialog {
        private final Dialog dialog;
        private final TextView hintText;

        /**
         * The dialog cannot be cancelled, so only the progress poll or onDestroy closes it.
         */
        SaveProgressDialog(Activity activity) {
            dialog = new Dialog(activity);
            dialog.setCancelable(false);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DensityUtil.dp2px(20.0F);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            hintText = new TextView(activity);
            hintText.setPadding(pad, 0, 0, 0);
            layout.addView(hintText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
        }

        void show() {
            // Showing a dialog that is already visible is skipped.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        void hide() {
            // hide keeps the dialog for the next save, while dismiss is used in onDestroy.
            dialog.hide();
        }

        void dismiss() {
            dialog.dismiss();
        }

        void setHintText(String text) {
            hintText.setText(text);
        }
    }
}
