/*
 * Runs the editor for a checklist note: it loads the note's task list from JSON into a
 * RecyclerView, keeps the title bar, colours and background in step with the note, and writes the
 * list back through the TaskNoteView presenter. Typing or toggling a row reaches saveNote either
 * right away or through a one-second debounced saveRunnable on the main-thread handler. Top-bar
 * actions (colour, labels, share, lock, pin, date) run through topBarListener and shareCallback. A
 * first back press while editing only saves and leaves edit mode; a later press takes the other
 * branch of saveAndFinish, which commits through the presenter and closes. Static startTaskNote
 * entry points and the add paths check the plan's task quota and otherwise offer a subscription
 * dialog.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.common.CustomHintToast;
import com.syvitia.android.note.ui.guide.view.NoteEditGuideView;
import com.syvitia.android.note.ui.main.contract.LabelContract;
import com.syvitia.android.note.ui.main.contract.presenter.LabelPresenter;
import com.syvitia.android.note.ui.main.presenter.SharePresenter;
import com.syvitia.android.note.ui.main.dialog.DialogClasslfy;
import com.syvitia.android.note.ui.main.dialog.DialogMemoSet;
import com.syvitia.android.note.ui.main.dialog.DialogSelectNoteItemBg;
import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.android.note.ui.main.dialog.DialogShareNote;
import com.syvitia.android.note.ui.main.dialog.DialogShareNoteRs;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.NoteCreateTypeEvent;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.main.model.ShareNoteEvent;
import com.syvitia.android.note.ui.main.model.ShareStatusEvent;
import com.syvitia.android.note.ui.notecontent.adapter.TaskNoteAdapter;
import com.syvitia.android.note.ui.notecontent.contract.NoteListCallback;
import com.syvitia.android.note.ui.notecontent.contract.TaskNoteView;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.ui.notecontent.operation.TaskNotePresenter;
import com.syvitia.android.note.ui.notecontent.dialog.SaveHintDialog;
import com.syvitia.android.note.ui.notecontent.model.TaskConstants;
import com.syvitia.android.note.ui.notecontent.view.NoteContentTopSelBarView;
import com.syvitia.android.note.ui.setting.lock.LockVerifyHelper;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.statusbar.StatusBarUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.WrapRecyclerView;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.drawable.NinePatchDrawable;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides handling its own clicks, the activity receives label results (LabelView), presenter
 * callbacks such as onNoteReady and onNoteChanged (TaskNoteListener), and the choice made in the
 * save-hint dialog (SaveHintDialog.Listener).
 */
public class TaskNoteActivity extends BaseActivity implements View.OnClickListener
        , LabelContract.LabelView, TaskNoteView.TaskNoteListener
        , SaveHintDialog.Listener {
    private final String TAG = TaskNoteActivity.class.getSimpleName();

    // intent params
    private int operType;
    /**
     * Read from the "content_calendar_info" JSON extra, or created empty in onNoteReady when the
     * note's config has a calendar time; while non-null, isTopped reports true and saveAndFinish
     * posts a CalendarNoteInfoCalculateEvent.
     */
    private CalendarInfo calendarInfo;
    /**
     * The "oper_note_clientid" extra; a value above 0 makes onCreate load that note, while 0
     * starts a new one.
     */
    private long noteClientId;

    // local vars
    private LabelPresenter labelPresenter;
    /**
     * Kept while the label dialog is open so repeated clicks reuse it; its onDismiss sets this
     * back to null so the next click builds a fresh dialog with the current labels.
     */
    private DialogClasslfy classifyDialog;
    BitmapDrawable bgDrawable;
    /**
     * Held so that applyLetterBackground can remove the previous listener before adding a new one;
     * without this, each download would add another listener that re-tiles the image.
     */
    private View.OnLayoutChangeListener bgLayoutListener;
    /**
     * The background letter whose colours drive applyColorScheme; onColorClick also fills it with
     * a fresh object holding the default colours.
     */
    NoteLetterInfo letterInfo;
    /**
     * Holds the letter's own colours while defaults are shown in place of a background picture
     * that has not been downloaded yet; onResourceReady puts them back and clears this field.
     */
    LetterColors savedColors;
    private int toolbarMode = 1;
    /**
     * The content JSON captured in onNoteReady; saveNote compares against it to decide the
     * isEdited flag, and saving does not update it.
     */
    private String savedContentJson = "";
    /**
     * The title captured in onNoteReady, never null; setTaskItems puts it into the title field and
     * saveNote compares against it.
     */
    private String savedTitle = "";
    /**
     * Holds the bitmap height last tiled into bgImage; the layout listener re-tiles only when the
     * view grows past it.
     */
    int pendingAction;
    /**
     * Set by changes such as labels, pinning, the date or a reminder; when the note is uploaded
     * and saveAndFinish runs its closing branch, it makes that branch call notifyNoteRefresh.
     */
    boolean dataChanged;
    /**
     * Tracks whether the soft keyboard was raised for a row, so onFocusChanged shows it once and
     * the hide paths reset the flag.
     */
    boolean editFocused;
    private boolean colorChanged;
    /**
     * The note most recently passed to a share action; shareCallback.onRetry and onCancelShare act
     * on it.
     */
    private NoteInfo shareNoteInfo;

    // view
    NoteInfo noteInfo;
    ImageView bgImage;
    WrapRecyclerView recyclerView;
    TaskNoteAdapter taskAdapter;
    /**
     * Wraps taskAdapter so the add-task row can sit as a footer after the tasks; recycler
     * positions therefore come from this wrapper.
     */
    private RecyclerAdapterWithHF headerAdapter;
    private View addTaskView;
    private CheckBox addTaskCheckBox;
    private TextView addTaskText;
    NoteContentTopSelBarView topSelBar;
    private CustomHintToast hintToast;

    // presenter
    NoteContentPresenter notePresenter;
    SharePresenter sharePresenter;

    // states
    boolean contentEdited = false;
    boolean isSaving = false;

    // misc
    Handler mHandler = new Handler(Looper.getMainLooper());

    // 屏幕常亮
    private PowerManager mPowerManager;
    /**
     * A FULL_WAKE_LOCK that onResume takes when the always-on setting is enabled and onPause
     * releases if it is held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * open activity from an intent
     */
    public static void startTaskNote(final Activity activity, final int operType,
                                     final CalendarInfo calendarInfo, final long noteClientId) {
        // Only a new note (client id 0) is checked against the quota; if checkTaskQuota refuses,
        // the callback repeats this same call, which checks the quota again.
        if (noteClientId == 0 && !checkTaskQuota(activity, new ProCallback() {
            @Override
            public void onProConfirmed() {
                startTaskNote(activity, operType, calendarInfo, noteClientId);
            }
        })) {
            return;
        }

        // The calendar info travels as Gson JSON, and onCreate parses it back with a TypeToken.
        Intent intent = new Intent();
        intent.putExtra("oper_type", operType);
        intent.putExtra("content_calendar_info", GsonUtil.getInstance().toJson(calendarInfo));
        intent.putExtra("oper_note_clientid", noteClientId);
        intent.setClass(activity, TaskNoteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This variant never carries a client id, so it always counts as a new note and always checks
     * the quota.
     */
    public static void startTaskNote(final Activity activity, final int operType) {
        if (!checkTaskQuota(activity, new ProCallback() {
            @Override
            public void onProConfirmed() {
                startTaskNote(activity, operType);
            }
        })) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("oper_type", operType);
        intent.setClass(activity, TaskNoteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as the first variant without calendar info; a non-zero client id opens an existing note
     * and skips the quota check.
     */
    public static void startTaskNote(final Activity activity, final int operType, final long noteClientId) {
        if (noteClientId == 0 && !checkTaskQuota(activity, new ProCallback() {
            @Override
            public void onProConfirmed() {
                startTaskNote(activity, operType, noteClientId);
            }
        })) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("oper_type", operType);
        intent.putExtra("oper_note_clientid", noteClientId);
        intent.setClass(activity, TaskNoteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns true when another task note may be created: either no config is loaded or the
     * current count of task notes is below the plan's limit, parsed with TypeUtil.parseLong. Pro
     * users over the limit only get a toast. Free users over the limit get a subscription dialog
     * whose onPurchaseFailed invokes the callback, and the callback runs the caller's action
     * again.
     */
    private static boolean checkTaskQuota(final Activity activity, final ProCallback callback) {
        if (NoteColorUtil.isProUser()) {
            // pro用户
            ConfigInfo proConfig = NoteCore.getInstance().getAdModule().getCurrProConfig();
            // For example, with a limit of "5": a count of 4 gives 4 < 5 and the note may be
            // created; a count of 5 fails the test and the toast follows.
            if (proConfig == null
                    || NoteCore.getInstance().getNoteModule().getTaskInfoCount()
                    < TypeUtil.parseLong(proConfig.getPro_task_note_limit())) {
                return true;
            }
            ToastUtil.showToast(R.string.remind_title_max);
        } else {
            // 免费用户
            ConfigInfo proConfig = NoteCore.getInstance().getAdModule().getCurrProConfig();
            // The free branch reads the free limit from the same config; a null config again
            // allows creation.
            if (proConfig == null
                    || NoteCore.getInstance().getNoteModule().getTaskInfoCount()
                    < TypeUtil.parseLong(proConfig.getFree_task_note_limit())) {
                return true;
            }

            trackEvent("A00000231");
            // Both limits are given to the subtitle string so the dialog can show the free and the
            // pro counts.
            new SubscribeRecommendDialog(activity, new SubscribeRecommendDialog.Callback() {
                @Override
                public void onSubscribeClick() {
                    trackEvent("A00000232");
                }

                @Override
                public void onPurchaseFailed(Dialog dialog) {
                    if (callback != null) {
                        callback.onProConfirmed();
                    }
                }

                @Override
                public void onRewardResult(Dialog dialog, boolean rewarded) {

                }

                @Override
                public void onSeeAdClick() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {

                }
            }, -1, R.drawable.note_pro_task, activity.getString(R.string.remind_title_max),
                activity.getString(R.string.remind_subtitle_task,
                    NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_task_note_limit()
                    , NoteCore.getInstance().getAdModule().getCurrProConfig().getPro_task_note_limit())
                , null, activity.getString(R.string.pro_btn_subscribe)).show();
        }
        // Reached only after a toast or a dialog has been shown; the caller must not open the
        // editor.
        return false;
    }

    /**
     * Builds the screen and then opens a note. The steps are: read the extras, create the wake
     * lock, set up the top bar, background and task list with its drag support, and enable
     * swipe-back. After that it either asks the presenter to load an existing note or creates and
     * saves a new one. It registers with EventBus last, and onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_note);

        setStatusBarColor(R.color.general_color_1);

        // Defaults to OPER_ADD with client id 0 when the caller sent no extras.
        operType = getIntent().getIntExtra("oper_type", NoteContentEvent.OPER_ADD);
        noteClientId = getIntent().getLongExtra("oper_note_clientid", 0);
        ((TaskNoteView) getPresenter()).setOperType(operType);

        // Only used if the intent carries a serialized NoteInfo; none of the startTaskNote
        // variants shown here adds this extra.
        String editNoteInfoStr = getIntent().getStringExtra("oper_note_info");
        if (!TextUtils.isEmpty(editNoteInfoStr)) {
            noteInfo = GsonUtil.getInstance().fromJson(editNoteInfoStr, NoteInfo.class);
        }

        String calendarInfoStr = getIntent().getStringExtra("content_calendar_info");
        Type cts = new TypeToken<CalendarInfo>() {
        }.getType();
        // When the extra is absent, Gson's fromJson on a null string returns null, so calendarInfo
        // stays null and the presenter receives null.
        calendarInfo = GsonUtil.getInstance().fromJson(calendarInfoStr, cts);
        ((TaskNoteView) getPresenter()).setRemindCalendar(calendarInfo);

        // 初始化电源锁
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; holding it depends on onResume or the top bar's screen-on switch.
        wakeLock = mPowerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK),
                "note:editPower");

        // 顶部操作
        topSelBar = new NoteContentTopSelBarView(this, topBarListener);
        // Edit controls start hidden, and sharing starts enabled until onNoteReady or encryption
        // turns it off for a locked note.
        topSelBar.setShowTop(true);
        topSelBar.initViews(titleBar);
        topSelBar.setEditVisible(false);
        topSelBar.setShareEnabled(true);

        // The top bar becomes the title bar's right-hand layout and spans the remaining width.
        titleBar.setTitleBarRightLayout(topSelBar);
        titleBar.setTitleBarRightLayoutListener(null);
        titleBar.setBackClickListener(this);

        topSelBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        bgImage = findViewById(R.id.iv_bg);
        // A scale of 1 on both axes keeps the background bitmap at its pixel size when a tiled
        // drawable is set later.
        Matrix matrix = new Matrix();
        matrix.setScale(1f, 1f);
        bgImage.setImageMatrix(matrix);

        bgImage.setImageResource(R.color.general_color_1);

        // task list
        addTaskView = findViewById(R.id.ll_addtask);
        // The row is also reachable as an adapter footer, and onClick handles both uses through
        // its id.
        addTaskView.setOnClickListener(this);

        addTaskCheckBox = findViewById(R.id.cb_add_task);
        addTaskText = findViewById(R.id.tv_add_task);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Rows are bound by taskAdapter, and the wrapper adds the footer after them.
        taskAdapter = new TaskNoteAdapter(this);
        headerAdapter = new RecyclerAdapterWithHF(taskAdapter);

        hintToast = findViewById(R.id.cht_hint);

        LinearLayout ll_bg =findViewById(R.id.ll_bg);
        // A view can have only one parent, so it must leave ll_bg before the wrapper can attach it
        // as the footer.
        ll_bg.removeView(addTaskView);
        headerAdapter.addFooter(addTaskView);

        // The adapter reports row events here; every path that changes the list ends in saveNote
        // or in a scheduled save.
        taskAdapter.listener = new TaskNoteAdapter.TaskNoteListener() {
            @Override
            public void onSplit(int position, String text) {
                // Splitting a row inserts the carried text as a new task right below it, subject
                // to the same item limit as adding.
                insertTask(position, text);
            }

            @Override
            public void onStatusChanged() {
                // 状态改变
                saveNote(false);
            }

            @Override
            public void onDelete(int position) {
                // The adapter only reports the row; removing it is left to this listener.
                if (position < taskAdapter.dataList.size()) {
                    taskAdapter.dataList.remove(position);
                }
                // Focus moves to the row above; deleting row 0 gives -1, the value used elsewhere
                // to clear focus.
                taskAdapter.focusPosition = position - 1;
                taskAdapter.notifyDataSetChanged();
                // Once the last task is gone no row can hold the keyboard, so it is hidden 100 ms
                // later and the focus flag is reset.
                if (taskAdapter.getItemCount() == 0) {
                    recyclerView.postDelayed(() -> {
                        KeyboardUtil.hideKeyboard(recyclerView);
                        editFocused = false;
                    }, 100);
                }
                saveNote(false);
            }

            @Override
            public void onFocusChanged(boolean force) {
                // The first edit swaps the back icon to the edit-state icon; saveAndFinish swaps
                // it back.
                if (!contentEdited) {
                    contentEdited = true;
                    titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
                }
                // The keyboard is shown only on a forced focus and only once per edit session; the
                // 100 ms delay lets the EditText attach before the request.
                if (force && !editFocused) {
                    editFocused = true;
                    taskAdapter.focusedEditText.postDelayed(() -> KeyboardUtil.showKeyboard(taskAdapter.focusedEditText), 100);
                }
            }

            @Override
            public void onContentChanged() {
                if (!contentEdited) {
                    contentEdited = true;
                    titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
                }
                // Debounce: each change cancels the pending save and schedules a new one 1000 ms
                // out, so edits at 0, 400 and 900 ms lead to a single save at 1900 ms.
                mHandler.removeCallbacks(saveRunnable);
                mHandler.postDelayed(saveRunnable, 1000);
            }
        };
        recyclerView.setAdapter(headerAdapter);

        // A tap records the touched row as the focus row; a long press starts a drag through the
        // ItemTouchHelper stored on the adapter.
        recyclerView.addOnItemTouchListener(new WrapRecyclerView.OnItemTouchListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                taskAdapter.focusPosition = vh.getAdapterPosition();
            }

            @Override
            public void onItemDoubleClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // 启用item拖动
                taskAdapter.itemTouchHelper.startDrag(vh);
            }
        });

        if (ConfigMng.getIsFirstEditGuide()) {
            NoteEditGuideView guideView = new NoteEditGuideView(this);
            guideView.show();
        }

        // Handles drag-to-reorder. The first move takes the text out of the focused row and makes
        // rows read-only. Each move reorders the adapter and saves. When the drag ends, focus
        // returns to the same task at its new index.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Up and down drag only; the swipe flags are 0, so onSwiped is never triggered.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // The row being edited is kept in its task and the rows go read-only while dragging.
                if (!taskAdapter.readOnly && taskAdapter.focusedEditText != null) {
                    // The EditText's tag holds its row index; the bounds check skips a tag that no
                    // longer points into the list.
                    int pos = (int) taskAdapter.focusedEditText.getTag();
                    if (taskAdapter.getItemCount() > pos) {
                        taskAdapter.dataList.get(pos).setText(taskAdapter.focusedEditText.getText().toString());
                        taskAdapter.currentTask = taskAdapter.dataList.get(pos);
                    }
                    // This block runs only on the first move of a drag because readOnly is now
                    // true; currentTask remembers which task to refocus.
                    taskAdapter.focusPosition = -1;
                    taskAdapter.readOnly = true;
                    taskAdapter.focusedEditText = null;
                }

                // The add-task footer row has no task behind it, so moves onto it are skipped.
                taskAdapter.onItemMove(fromPosition, toPosition);

                // Each step of the drag saves without the local flag, so the order on disk follows
                // the drag.
                saveNote(false);
                return true;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // At the end of a drag, indexOf finds the remembered task at its new index, or
                // gives -1 if it is null or gone, which leaves nothing focused.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    taskAdapter.readOnly = false;
                    taskAdapter.focusPosition = taskAdapter.dataList.indexOf(taskAdapter.currentTask);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The post lets ItemTouchHelper finish its own cleanup before every row is
                // rebound.
                super.clearView(recyclerView, viewHolder);
                // The dropped rows are bound again, so each row's tag names its new position.
                mHandler.post(taskAdapter::notifyDataSetChanged);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        taskAdapter.itemTouchHelper = itemTouchHelper;

        // 启用向右滑动返回功能
        SmartSwipe.wrap(this)
                .addConsumer(new ActivitySlidingBackConsumer(this))
                .enableDirection(SwipeConsumer.DIRECTION_LEFT)
                .setEdgeSize(DensityUtil.dp2px(140.0F))
                .addListener(new SimpleSwipeListener() {
                    // Only a fully opened swipe matters; it takes the same path as the back
                    // button.
                    @Override
                    public void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {

                    }

                    @Override
                    public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                        // Because saveAndFinish may only leave edit mode, a swipe during editing
                        // saves without closing.
                        saveAndFinish();
                    }
                });

        // Existing notes load asynchronously, and the presenter later calls onNoteReady.
        if (noteClientId > 0) {
            // 编辑，显示笔记内容
            ((TaskNoteView) getPresenter()).loadNote(noteClientId);
        } else {
            // 新建笔记
            titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
            // A new note starts in edit mode, so the first back press goes through the saving
            // branch of saveAndFinish.
            contentEdited = true;

            // An added note is created and saved at once. The presenter's note of type 4 is taken
            // as noteInfo, and the mode switches to OPER_EDIT, so later saves and closing treat it
            // as an existing note.
            if (operType == NoteContentEvent.OPER_ADD) {
                // 直接保存便签到数据库
                ((TaskNoteView) getPresenter()).refreshNoteView();
                noteInfo = ((TaskNoteView) getPresenter()).getNoteInfoAt(4);
                operType = NoteContentEvent.OPER_EDIT;
                ((TaskNoteView) getPresenter()).setOperType(operType);

                trackEvent("A00000034");
                AppController.logEvent("Create_arbitrarynote");
                saveNote(false);
            }
            // 直接显示
            if (noteInfo != null) {
                // Either fills the editor from the note, or, with no note, leaves one blank task
                // through setTaskItems.
                onNoteReady(noteInfo);
            } else {
                setTaskItems(null);
            }
        }
        // Registration comes last, after every field that the @Subscribe handlers read has been
        // set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Held only while the activity is in the foreground and the always-on setting is enabled.
        if (wakeLock != null && ConfigMng.isNoteAlwaysScreenOn()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isHeld check avoids releasing a lock that onResume never took.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void setStatusBarColor(int color) {
        // From API 23 the requested colour is used; on API 21–22 the fixed action-bar colour is
        // used; below 21 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor(R.color.base_action_bar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tells the rest of the app whether the note ended up with a share link, using the top
        // bar's linked state.
        EventBus.getDefault().post(new ShareStatusEvent(topSelBar.isLinked));
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final BasePresenter createPresenter() {
        // Creates the label, note-content and share presenters as side objects for this screen.
        // The one returned, a TaskNotePresenter, is what getPresenter() is cast to as
        // TaskNoteView.
        labelPresenter = new LabelPresenter(this);
        notePresenter = new NoteContentPresenter(new NoteListCallback.NoteListCallbackAdapter(), this);
        // Share results come back here: a created link, a limit reached, or a cancelled link.
        sharePresenter = new SharePresenter(new SharePresenter.ShareCallback() {
            @Override
            public void onShareCreated(int errCode, NoteInfo info) {
                showLoading("", false, true);
                // On success the share id is copied to the clipboard and the top bar shows the
                // linked state; any error code or a null note opens the result dialog with code 2.
                if (errCode == 0 && info != null) {
                    shareNoteInfo = info;
                    ShareUtil.copyText(TaskNoteActivity.this, info.getShareId());
                    ToastUtil.showToast(getString(R.string.copylink_txt_success));
                    topSelBar.setShareLinked(true);
                } else {
                    new DialogShareNoteRs(TaskNoteActivity.this, shareCallback, 2).show();
                }
            }

            @Override
            public void onShareLimitReached(final long noteId) {
                // No more notes may be shared: the plans, or an ad for one more share, are offered.
                showLoading("", false, true);
                // The subscription dialog offers either a rewarded ad or the plans; if the user
                // backs out, shareInProgress is cleared.
                trackEvent("A00000209");
                new SubscribeRecommendDialog(TaskNoteActivity.this, new SubscribeRecommendDialog.Callback() {
                    public void onDismiss() {
                    }

                    public void onCancel() {
                        shareInProgress = false;
                    }

                    public void onSeeAdClick() {
                        trackEvent("A00000210");
                    }

                    public void onRewardResult(Dialog dialog, boolean verify) {
                        // A verified reward shows a confirmation whose button retries the share
                        // for the same note id; an unverified one ends the share attempt.
                        if (verify) {
                            AdDialog.show(TaskNoteActivity.this, getString(R.string.ad_txt_success), getString(R.string.ad_txt_shared_note, "1"),
                                    null, R.string.ad_btn_got_it, () -> sharePresenter.shareNote(noteId));
                        } else {
                            shareInProgress = false;
                        }
                    }

                    public void onSubscribeClick() {
                        trackEvent("A00000211");
                    }

                    public void onPurchaseFailed(Dialog dialog) {
                        // A failed purchase goes straight on and retries the share.
                        sharePresenter.shareNote(noteId);
                    }
                }, 4, R.drawable.note_pro_share, getString(R.string.remind_title_maximum),
                        getString(R.string.remind_subtitle_regular, NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_share_limit()),
                        getString(R.string.remind_btn_watch1), getString(R.string.remind_btn_no_limit)).show();
            }

            @Override
            public void onShareCancelled(int errCode) {
                showLoading("", false, true);
                // A successful unlink clears the linked state and shows result dialog 3; errors
                // show the mapped message.
                if (errCode == 0) {
                    topSelBar.setShareLinked(false);
                    new DialogShareNoteRs(TaskNoteActivity.this, shareCallback, 3).show();
                } else {
                    ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode));
                }
            }
        });
        return new TaskNotePresenter(this);
    }

    /**
     * Answers the top bar's state questions from noteInfo and calendarInfo, and turns its buttons
     * into presenter calls. Most actions set dataChanged, so the close path in saveAndFinish
     * refreshes the note.
     */
    NoteContentTopSelBarView.TopBarListener topBarListener = new NoteContentTopSelBarView.TopBarListener() {
        @Override
        public boolean canSave() {
            // Always false, so the top bar never offers its own save action.
            return false;
        }

        @Override
        public boolean isTopped() {
            // Reports true whenever calendar info exists, whether it came from the intent or from
            // the note's calendar time.
            return calendarInfo != null;
        }

        @Override
        public boolean isPinned() {
            // A non-zero top time marks the note as pinned; onTopClick toggles it.
            return noteInfo != null && noteInfo.getTopTime().longValue() != 0L;
        }

        @Override
        public boolean isArchived() {
            // Only bit 0 of the archive value counts: 3 & 1 = 1 counts as archived, while 2 & 1 =
            // 0 does not.
            return noteInfo != null && (noteInfo.getIsArchive().intValue() & 1) == 1;
        }

        @Override
        public boolean isEncrypted() {
            return ((TaskNoteView) getPresenter()).isNoteLocked(noteInfo);
        }

        @Override
        public boolean isRemindSet() {
            return ((TaskNoteView) getPresenter()).canEditNote(noteInfo);
        }

        @Override
        public void onTitleChanged(String title) {
            // Title edits use the same one-second debounce as task edits.
            mHandler.removeCallbacks(saveRunnable);
            mHandler.postDelayed(saveRunnable, 1000);
        }

        @Override
        public void onTitleFocus() {
            if (!contentEdited) {
                contentEdited = true;
                titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
            }
        }

        @Override
        public void onProClick() {

        }

        @Override
        public void onCalendarClick() {
            // An editable note with no calendar time yet is sent to the presenter's startNoteEdit
            // with the keyboard hidden; in every other case the date picker opens.
            if (((TaskNoteView) getPresenter()).canEditNote(noteInfo)
                    && noteInfo != null && noteInfo.getCalendarTime() <= 0) {
                KeyboardUtil.hideKeyboard(getCurrentFocus());
                ((TaskNoteView) getPresenter()).startNoteEdit(TaskNoteActivity.this, noteInfo);
                return;
            }
            // showCalendarDatePicker does nothing when noteInfo is null.
            showCalendarDatePicker();
        }

        @Override
        public void onRemindClick() {
            trackEvent("A00000019");
            AppController.logEvent("ClickReminder");
            // When the presenter allows editing, the note goes to shareNoteToApp and is marked
            // changed; otherwise it goes to startNoteEdit.
            if (((TaskNoteView) getPresenter()).canEditNote(noteInfo)) {
                if (noteInfo != null) {
                    dataChanged = true;
                }
                ((TaskNoteView) getPresenter()).shareNoteToApp(TaskNoteActivity.this, noteInfo);
            } else {
                KeyboardUtil.hideKeyboard(getCurrentFocus());
                ((TaskNoteView) getPresenter()).startNoteEdit(TaskNoteActivity.this, noteInfo);
            }
        }

        @Override
        public void onTypeClick() {
            trackEvent("A00000018");
            AppController.logEvent("ClickLabels");
            // 分类标签
            List<NoteClasslfyInfo> list = LabelPresenter.getAllClassify();
            // The dialog is built once per opening; a second click while it is open just shows it
            // again with refreshed data.
            if (classifyDialog == null) {
                if (operType == NoteContentEvent.OPER_EDIT) {
                    // In edit mode the note's label list is reset first, so the dialog starts from
                    // a fresh list.
                    noteInfo.resetNoteClasslfyInfoList();
                }
                // 修改分类
                List<NoteClasslfyInfo> infoList;
                // A note not yet created takes its labels from the presenter; a null list becomes
                // empty, so the dialog never receives null.
                if (noteInfo == null) {
                    infoList = ((TaskNoteView) getPresenter()).getNoteClassifyInfos();
                } else {
                    infoList = noteInfo.getNoteClasslfyInfoList();
                }
                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                classifyDialog = new DialogClasslfy(TaskNoteActivity.this, infoList
                        , new DialogClasslfy.ClassifyListener() {
                    @Override
                    public void onDismiss() {
                        classifyDialog = null;
                    }

                    // 创建分类
                    @Override
                    public void onCreateClassify(String classifyName) {
                        labelPresenter.createClassify(classifyName);
                    }

                    @Override
                    public void onClassifySelected(List<NoteClasslfyInfo> classifyInfoList) {
                        ToastUtil.showToast(getResources().getString(R.string.index_txt_operate));
                        // Edit mode writes the labels into the note and marks it changed; add mode
                        // only keeps them in the presenter for the note to be created.
                        if (operType == NoteContentEvent.OPER_EDIT) {
                            dataChanged = true;
                            // 更新本地操作数据
                            ((TaskNoteView) getPresenter()).setNoteClassifies(noteInfo, classifyInfoList);
                        } else {
                            ((TaskNoteView) getPresenter()).setClassifyList(classifyInfoList);
                        }
                    }
                }, ((TaskNoteView) getPresenter()).getCurrAccountInfo());
            }
            // The full label list is handed over after show(), each time the button is pressed.
            classifyDialog.show();
            classifyDialog.setClassifyData(list);
        }

        @Override
        public void onScreenOnChanged(boolean on) {
            // The switch takes or releases the lock directly, whatever the always-on setting.
            if (wakeLock != null) {
                if (on) {
                    wakeLock.acquire();
                } else {
                    wakeLock.release();
                }
            }
        }

        @Override
        public void onMoreOpen() {

        }

        @Override
        public void onColorClick() {
            trackEvent("A00000024");
            AppController.logEvent("ClickBackground");
            // The current colour and letter come from the note if there is one, otherwise from the
            // presenter's pending values for a new note; the dialog opens with them selected.
            int bgColor;
            long letterId = -1;
            if (noteInfo != null) {
                bgColor = noteInfo.getBgColor();
                letterId = ((TaskNoteView) getPresenter()).getLetterId(noteInfo);
            } else {
                bgColor = ((TaskNoteView) getPresenter()).getBgColor();
                letterId = ((TaskNoteView) getPresenter()).getLetterId();
            }
            new DialogSelectNoteItemBg(TaskNoteActivity.this, bgColor, letterId, new DialogSelectNoteItemBg.ItemBgSelectListener() {
                @Override
                public void onItemSelected(int bgColor, long letterId) {
                    // A letter choice wins when the letter can be found: its background is applied
                    // and bgColor is stored as -1. If the lookup fails, the code falls through to
                    // the plain-colour check.
                    if (letterId > 0) {
                        letterInfo = ((TaskNoteView) getPresenter()).getNoteLetterInfo(letterId);
                        if (letterInfo != null) {
                            // A letter with no colour set gets the default colours, so
                            // applyColorScheme always has colours to read.
                            if (letterInfo.mColors == null) {
                                letterInfo.mColors = NoteColorUtil.getDefaultColors(TaskNoteActivity.this);
                            }
                            applyLetterBackground();

                            // Edit mode updates the note via setColor; add mode records the letter
                            // and a -1 colour in the presenter.
                            if (noteInfo != null && operType == NoteContentEvent.OPER_EDIT) {
                                // 编辑
                                colorChanged = true;
                                ((TaskNoteView) getPresenter()).setColor(noteInfo, letterId, -1);
                                noteInfo.setBgColor(-1);
                            } else {
                                // 新建
                                ((TaskNoteView) getPresenter()).setLetterId(letterId);
                                ((TaskNoteView) getPresenter()).setBgColor(-1);
                            }
                            saveNote(false);
                            return;
                        }
                    }

                    // A plain colour index of 0 or more replaces the letter with a
                    // default-coloured one and clears the letter id to -1.
                    if (bgColor >= 0) {
                        // 默认色
                        letterInfo = new NoteLetterInfo();
                        // On API 23 and up the status bar text goes dark unless the app is in its
                        // dark theme.
                        letterInfo.mColors = NoteColorUtil.getDefaultColors(TaskNoteActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 设置状态栏文字色
                            StatusBarUtil.setLightMode(TaskNoteActivity.this, !AppUtils.isCurrDarkTheme());
                        }
                        // The same colour resource is used for the status bar and the full-screen
                        // background.
                        setStatusBarColor(NoteColorUtil.getBgColorRes(bgColor));
                        bgImage.setImageResource(NoteColorUtil.getBgColorRes(bgColor));

                        if (noteInfo != null && operType == NoteContentEvent.OPER_EDIT) {
                            // 编辑
                            colorChanged = true;
                            noteInfo.setBgColor(bgColor);

                            ((TaskNoteView) getPresenter()).setColor(noteInfo, -1L, bgColor);
                        } else {
                            // 新建
                            ((TaskNoteView) getPresenter()).setBgColor(bgColor);
                            ((TaskNoteView) getPresenter()).setLetterId(-1L);
                        }

                        // This runs after the colour has been stored, so the new colour scheme and
                        // the save work from the chosen colour.
                        applyLetterBackground();
                        saveNote(false);
                    }
                }

                @Override
                public void onDismiss() {
                    topSelBar.setColorEnabled(true);
                }
            }, ((TaskNoteView) getPresenter()).getCurrAccountInfo());
            // The colour button stays disabled until the dialog's onDismiss turns it back on, so a
            // second dialog cannot be opened.
            topSelBar.setColorEnabled(false);
        }

        @Override
        public void onShareClick() {
            trackEvent("A00000023");

            // Offers link, text and image sharing for the note loaded in this screen.
            new DialogShareNote(TaskNoteActivity.this, new DialogShareNote.ShareNoteListener() {
                @Override
                public void onCopyLink(NoteInfo noteInfo) {
                    // 复制共享链接到剪切板
                    ShareUtil.copyText(TaskNoteActivity.this, noteInfo.getShareId());
                    ToastUtil.showToast(getString(R.string.copylink_txt_success));
                }

                @Override
                public void onCancelLink(NoteInfo noteInfo) {
                    // Both link actions need the network; without it only a toast appears and
                    // nothing else changes.
                    if (!NetworkUtil.isNetworkAvailable(TaskNoteActivity.this)) {
                        ToastUtil.showToast(getResources().getString(R.string.index_txt_tips4));
                        return;
                    }
                    shareNoteInfo = noteInfo;
                    showLoading(R.string.msg_waiting, true);
                    sharePresenter.cancelShare(noteInfo.getNoteId());
                }

                @Override
                public void onCreateLink(NoteInfo noteInfo) {
                    topSelBar.refreshRedDots();
                    if (!NetworkUtil.isNetworkAvailable(TaskNoteActivity.this)) {
                        ToastUtil.showToast(getResources().getString(R.string.index_txt_tips4));
                        return;
                    }
                    // The share is marked in progress so that the ShareNoteEvent handler can
                    // finish it once the note has been uploaded.
                    shareInProgress = true;
                    shareNoteId = noteInfo.getNoteId();
                    shareNoteInfo = noteInfo;
                    showLoading(getResources().getString(R.string.share_txt_shareable), true, true);
                    // A note that has been uploaded and has a server id is shared at once.
                    // Otherwise a refresh event is posted and the note is saved as an edit, and
                    // the link is created when the ShareNoteEvent arrives.
                    if (noteInfo.getIsUpload().intValue() != 0 && noteInfo.getNoteId() > 0) {
                        sharePresenter.createShare(noteInfo.getNoteId());
                    } else {
                        NoteContentEvent event = new NoteContentEvent();
                        event.operType = NoteContentEvent.OPER_EDIT;
                        event.editNoteInfo = noteInfo;

                        NoteContentEvent refreshEvent = new NoteContentEvent();
                        refreshEvent.type = noteInfo.getType();
                        refreshEvent.operType = NoteContentEvent.OPER_RF_NOTEINFO;
                        refreshEvent.editNoteInfo = noteInfo;
                        EventBus.getDefault().post(refreshEvent);
                        notePresenter.saveEditedNote(event);
                    }
                }

                @Override
                public void onCopyText() {
                    // The title goes first, followed by one line per task.
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(topSelBar.getTitle());
                    stringBuffer.append("\n");

                    // In edit mode the text comes from the note's stored JSON with ballot-box
                    // symbols and a newline after each task; in add mode it comes from the live
                    // rows through buildTaskText.
                    if (operType == NoteContentEvent.OPER_EDIT) {
                        Gson gson = GsonUtil.getInstance();
                        Type cts = new TypeToken<List<NTaskInfo>>() {
                        }.getType();
                        List<NTaskInfo> tempTasks = gson.fromJson(noteInfo.getContent(), cts);
                        for (NTaskInfo item : tempTasks) {
                            if (item.getStatus() == 1) {
                                stringBuffer.append("\u2611 ");
                                stringBuffer.append(item.getText());
                                stringBuffer.append("\n");
                            } else {
                                stringBuffer.append("\u2610 ");
                                stringBuffer.append(item.getText());
                                stringBuffer.append("\n");
                            }
                        }
                    } else {
                        stringBuffer.append(buildTaskText(taskAdapter.dataList));
                    }

                    ShareUtil.copyText(TaskNoteActivity.this, stringBuffer.toString());
                    ToastUtil.showToast(getString(R.string.index_txt_operate));
                }

                @Override
                public void onShareText() {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(topSelBar.getTitle());
                    stringBuffer.append("\n");

                    if (operType == NoteContentEvent.OPER_EDIT) {
                        Gson gson = GsonUtil.getInstance();
                        Type cts = new TypeToken<List<NTaskInfo>>() {
                        }.getType();
                        List<NTaskInfo> tempTasks = gson.fromJson(noteInfo.getContent(), cts);
                        for (NTaskInfo item : tempTasks) {
                            if (item.getStatus() == 1) {
                                stringBuffer.append("\u2611 ");
                                stringBuffer.append(item.getText());
                                stringBuffer.append("\n");
                            } else {
                                stringBuffer.append("\u2610 ");
                                stringBuffer.append(item.getText());
                                stringBuffer.append("\n");
                            }
                        }
                    } else {
                        stringBuffer.append(buildTaskText(taskAdapter.dataList));
                    }
                    // Same text as the copy action, handed to the system share chooser.
                    TextShareHelper.shareTextWithChooser(TaskNoteActivity.this, stringBuffer.toString());
                }

                @Override
                public void onShareImage() {
                    List<NTaskInfo> tempList;
                    tempList = taskAdapter.dataList;

                    NoteInfo tempInfo = new NoteInfo();
                    // An empty list is given a single blank task, so the image always has one row.
                    if (tempList.size() == 0) {
                        tempList = new ArrayList<>();
                        NTaskInfo temp = new NTaskInfo();
                        tempList.add(temp);
                    }

                    // 发送图片
                    int bgColor;
                    long letterId = -1;
                    if (noteInfo != null) {
                        bgColor = noteInfo.getBgColor();
                        letterId = ((TaskNoteView) getPresenter()).getLetterId(noteInfo);
                    } else {
                        bgColor = ((TaskNoteView) getPresenter()).getBgColor();
                        letterId = ((TaskNoteView) getPresenter()).getLetterId();
                    }
                    // A separate NoteInfo of type 4 carries the title, colour, letter and tasks as
                    // JSON; it goes to ShareImageActivity serialized, and the real note is not
                    // touched.
                    tempInfo.mNoteConfig = new NoteConfig();
                    tempInfo.mNoteConfig.setTitle(topSelBar.getTitle());
                    tempInfo.mNoteConfig.setColorPos(bgColor);
                    tempInfo.mNoteConfig.setLetterId(letterId);
                    tempInfo.setConfig(GsonUtil.getInstance().toJson(tempInfo.mNoteConfig));
                    tempInfo.setContent(GsonUtil.getInstance().toJson(tempList));
                    tempInfo.setType(4);

                    String json = GsonUtil.getInstance().toJson(tempInfo);
                    ShareImageActivity.startByInfo(TaskNoteActivity.this, json);
                }
            }, ((TaskNoteView) getPresenter()).getCurrAccountInfo(), noteInfo.getNote_client_id(), true).show();
        }

        @Override
        public void onTopClick() {
            // 置顶
            trackEvent("A00000017");
            // Only an existing note in edit mode can be pinned; the top time toggles between 0 and
            // the current time in seconds, for example 5,000 ms becomes 5.
            if (operType == NoteContentEvent.OPER_EDIT && noteInfo != null) {
                dataChanged = true;
                if (noteInfo.getTopTime().longValue() == 0L) {
                    noteInfo.setTopTime(System.currentTimeMillis() / 1000);
                } else {
                    noteInfo.setTopTime(0L);
                }

                ((TaskNoteView) getPresenter()).archiveNote(noteInfo);
                ToastUtil.showToast(getResources().getString(R.string.index_txt_operate));
            }
        }

        @Override
        public void onSaveClick() {

        }

        @Override
        public void onFontClick() {

        }

        @Override
        public void onDeleteConfirmed() {
            // In edit mode the presenter's showNoteDetail runs for the note before the screen
            // closes; in add mode the screen just closes.
            if (operType == NoteContentEvent.OPER_EDIT) {
                ((TaskNoteView) getPresenter()).showNoteDetail(noteInfo);
            }
            finish();
        }

        @Override
        public void onHistoryClick() {
            // History needs both ids of a loaded note, together with the same type value 4 used
            // when saving.
            if (noteInfo != null) {
                HistoryNoteActivity.start(TaskNoteActivity.this, noteInfo.getNote_client_id().longValue(),
                        noteInfo.getNoteId().longValue(), 4);
            }
        }

        @Override
        public void onRemindMenuClick() {
            ((TaskNoteView) getPresenter()).showNoteShare(noteInfo);
        }

        @Override
        public void onEncryptClick() {
            trackEvent("A00000020");
            ConfigMng mng = ConfigMng.getInstance();
            // A locked note is unlocked at once and sharing is re-enabled; otherwise locking goes
            // through the steps below.
            if (((TaskNoteView) getPresenter()).isNoteLocked(noteInfo)) {
                // 取消加密
                if (operType == NoteContentEvent.OPER_EDIT) {
                    ((TaskNoteView) getPresenter()).setNoteEncrypted(noteInfo, false, null);
                } else {
                    ((TaskNoteView) getPresenter()).showMessage(false, null);
                }

                ToastUtil.showToast(getResources().getString(R.string.index_txt_operate));
                topSelBar.setShareEnabled(true);
            } else {
                // A note that is shown in a home-screen widget cannot be locked; a toast explains
                // and nothing else happens.
                if (noteInfo != null && NoteWidgetManager.getInstance().hasWidgetForNote(noteInfo.getNote_client_id())) {
                    ToastUtil.showToast(getString(R.string.index_txt_tips9));
                    return;
                }

                // 全局密码是否已开启
                if (ConfigMng.getLockType() == 1 && ConfigMng.getIsAppLock()) {
                    // 全局密码
                    LockVerifyHelper dialog = LockVerifyHelper.show(TaskNoteActivity.this);
                    // With the app-wide lock of type 1 enabled, the user must pass verification
                    // before the note-lock dialog opens.
                    dialog.listener = new LockVerifyHelper.Listener() {
                        @Override
                        public void onVerified() {
                            showEncryptDialog();
                        }
                    };
                } else {
                    showEncryptDialog();
                }
            }
        }
    };

    /**
     * The debounced save shared by task and title edits; saveNote removes it first, so an explicit
     * save cancels any pending one.
     */
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            saveNote(false);
        }
    };

    /**
     * The back arrow and the add-task footer are tested separately rather than with else-if; their
     * ids differ, so only one can match.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == TitleBarView.ID_BACK) /* 退出 */ {
            saveAndFinish();
        }

        // The new blank task is saved at once, so it exists even if the screen is left without
        // typing.
        if (id == R.id.ll_addtask) {
            addTask("");
            saveNote(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // super is skipped for the back press, so the activity does not handle it the default
            // way; saveAndFinish decides whether the screen closes.
            saveAndFinish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the result for request 100 (re-opening the share result dialog) and, when the result
     * is OK, request 7878, which either starts a new task note or replaces this note's tasks and
     * title.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check runs before the result code is looked at, so the dialog appears even when the
        // other activity was cancelled.
        if (requestCode == 100 && pendingShareFromLogin) {
            pendingShareFromLogin = false;
            new DialogShareNoteRs(this, shareCallback, 1).show();
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 7878:
                String content = data.getStringExtra("oper_note_info_content");
                String title = data.getStringExtra("oper_note_info_title");
                // A non-zero gotoaddtype asks for a new task note in place of this one; the quota
                // is checked first.
                boolean addtask = data.getIntExtra("oper_note_gotoaddtype", 0) != 0;
                if (addtask) {
                    if (checkTaskQuota(this, new ProCallback() {
                        @Override
                        public void onProConfirmed() {
                            // After a failed purchase the callback checks the quota again, so the
                            // new note opens only if there is now room.
                            if (!checkTaskQuota(TaskNoteActivity.this, this)) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("oper_type", NoteContentEvent.OPER_ADD);
                            intent.setClass(TaskNoteActivity.this, TaskNoteActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })) {
                        Intent intent = new Intent();
                        intent.putExtra("oper_type", NoteContentEvent.OPER_ADD);
                        intent.setClass(TaskNoteActivity.this, TaskNoteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(title)) {
                    // 添加任务项, 并且内容不为空时才添加
                    List<NTaskInfo> tempList = null;
                    // Malformed content JSON is logged and treated as an empty list instead of
                    // failing.
                    try {
                        Gson gson = GsonUtil.getInstance();
                        Type cts = new TypeToken<List<NTaskInfo>>() {
                        }.getType();
                        tempList = gson.fromJson(content, cts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    // The adapter is cleared first because setTaskList appends; the result then
                    // replaces the old rows.
                    taskAdapter.clear();
                    setTaskItems(tempList);
                    topSelBar.setTitle(title);
                    saveNote(false);
                }
                break;
        }
    }

    /**
     * Returns true when one more task fits: no config loaded, or the plan's per-note limit is
     * larger than the current size. With a limit of "20", a size of 19 passes and a size of 20
     * fails.
     */
    final boolean canAddTask(final int taskSize) {
        ConfigInfo config = ((TaskNoteView) getPresenter()).getConfigInfo();

        if (NoteColorUtil.isProUser()) {
            if (config == null || TypeUtil.parseLong(config.getPro_task_note_todo_limit()) > taskSize) {
                return true;
            }
        } else {
            if (config == null || TypeUtil.parseLong(config.getFree_task_note_todo_limit()) > taskSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends one task with the given text and status 0 and focuses it, or, when the list is full,
     * shows a toast for pro users and a subscription dialog for free users. A failed purchase in
     * that dialog calls addTask again, and the limit is checked again.
     */
    private void addTask(final String initText) {
        if (!contentEdited) {
            contentEdited = true;
            titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
        }
        if (taskAdapter != null) {
            // 检测最大条目限制
            if (canAddTask(taskAdapter.dataList.size())) {
                NTaskInfo newTask = new NTaskInfo();

                List<NTaskInfo> tempTasks = new ArrayList<>();
                newTask.setText(initText);
                newTask.setStatus(0);
                tempTasks.add(newTask);

                // The current count is the index the new row will get: with 3 tasks, focusPosition
                // 3 points at the appended row.
                taskAdapter.focusPosition = taskAdapter.getItemCount();
                taskAdapter.addItems(tempTasks);
                // scroll新任务到最底部
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll runs after the new row is laid out; a position
                        // equal to the task count is the first position after the last task in the
                        // wrapping adapter.
                        recyclerView.smoothScrollToPosition(taskAdapter.getItemCount());
                    }
                });
            } else {
                // Pro users have no upgrade to offer, so a toast ends the attempt.
                if (NoteColorUtil.isProUser()) {
                    ToastUtil.showToast(R.string.remind_title_list);
                    return;
                }
                trackEvent("A00000233");
                SubscribeRecommendDialog dialog = new SubscribeRecommendDialog(TaskNoteActivity.this, new SubscribeRecommendDialog.Callback() {
                    @Override
                    public void onSubscribeClick() {
                        trackEvent("A00000234");
                    }

                    // Tries adding again with the same text; the limit is checked again.
                    @Override
                    public void onPurchaseFailed(Dialog dialog) {
                        // 添加新的项目
                        addTask(initText);
                    }

                    @Override
                    public void onRewardResult(Dialog dialog, boolean rewarded) {

                    }

                    @Override
                    public void onSeeAdClick() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                }, -1, R.drawable.note_pro_task, getString(R.string.remind_title_list),
                        String.format(getString(R.string.remind_subtitle_list),
                                NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_task_note_todo_limit()
                                , NoteCore.getInstance().getAdModule().getCurrProConfig().getPro_task_note_todo_limit()), null,
                        getString(R.string.pro_btn_subscribe));
                dialog.show();
            }
        }
    }

    /**
     * Inserts a new task right after the given position.
     */
    private void insertTask(final int position, final String text) {
        // Same limit rules as addTask, but the new row goes right below the given position and the
        // rows after it shift down.
        if (taskAdapter != null) {
            List<NTaskInfo> dataList = taskAdapter.dataList;
            if (canAddTask(dataList.size())) {
                NTaskInfo newTask = new NTaskInfo();
                newTask.setText(text);
                newTask.setStatus(0);
                // For example, splitting row 2 puts the new task at index 3, focuses it and
                // scrolls to position 3.
                int insertPosition = position + 1;
                dataList.add(insertPosition, newTask);
                taskAdapter.focusPosition = insertPosition;
                taskAdapter.notifyDataSetChanged();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position + 1);
                    }
                });
                return;
            }
            if (NoteColorUtil.isProUser()) {
                ToastUtil.showToast(R.string.remind_title_list);
                return;
            }
            trackEvent("A00000233");
            new SubscribeRecommendDialog(this, new SubscribeRecommendDialog.Callback() {
                @Override
                public void onSubscribeClick() {
                    trackEvent("A00000234");
                }

                @Override
                public void onPurchaseFailed(Dialog dialog) {
                    // After a failed purchase the insert is retried at the same position, and the
                    // limit is checked again.
                    insertTask(position, text);
                }

                @Override
                public void onRewardResult(Dialog dialog, boolean rewarded) {

                }

                @Override
                public void onSeeAdClick() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {

                }
            }, -1, R.drawable.note_pro_task, getString(R.string.remind_title_list),
                    String.format(getString(R.string.remind_subtitle_list),
                            NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_task_note_todo_limit(),
                            NoteCore.getInstance().getAdModule().getCurrProConfig().getPro_task_note_todo_limit()), null,
                    getString(R.string.pro_btn_subscribe)).show();
        }
    }

    /**
     * Finishes a link that waited for the note to be uploaded; events that arrive when no share is
     * in progress are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareNoteEvent event) {
        if (shareInProgress) {
            if (event.type == ShareNoteEvent.TYPE1) {
                EventManager.getInstance().onEvent(new TagClick("A00000162"));
                // The id saved when the share started is used if it was set; otherwise the id
                // carried by the event is used, as after onRetry, which clears shareNoteId.
                sharePresenter.createShare(shareNoteId > 0 ? shareNoteId : event.noteId);
            } else if (event.type == ShareNoteEvent.TYPE2) {
                EventManager.getInstance().onEvent(new TagClick("A00000163"));
                showLoading("", false, true);
                new DialogShareNoteRs(TaskNoteActivity.this, shareCallback, 2).show();
            }
            // Cleared after either outcome, so a later event cannot start a second share.
            shareInProgress = false;
        }
    }

    /**
     * Copies a reminder change into this note: events for other notes, or arriving in add mode,
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindUpdateEvent event) {
        if (operType == NoteContentEvent.OPER_ADD) {
            return;
        }
        if (noteInfo == null || noteInfo.getNote_client_id().longValue() != event.note_client_id) {
            return;
        }
        // The custom reminder is stored as JSON and only overwritten when the event carries one;
        // the date and time fields are always copied.
        if (event.mCustomRemind != null) {
            noteInfo.setCustomRemind(GsonUtil.getInstance().toJson(event.mCustomRemind));
        }
        noteInfo.setYearRemind(event.mYear);
        noteInfo.setMonthRemind(event.mMonth);
        noteInfo.setHourRemind(event.mHourOfDay);
        noteInfo.setDayRemind(event.mDay);
        noteInfo.setMinuteRemind(event.mMinute);
        ((TaskNoteView) getPresenter()).notifyNoteRefresh(noteInfo);
    }

    /**
     * Called by the back arrow, the back key and a completed swipe. From trash, or when the edited
     * note is gone, it just closes. While contentEdited is set it takes the note out of edit mode:
     * it flushes the focused row, hides the keyboard and calls saveNote(true), but the screen
     * stays open. Otherwise it hands the title and tasks to the presenter, picks a save or refresh
     * path, updates widgets and calendar views, and finishes.
     */
    final void saveAndFinish() {
        if (operType == NoteContentEvent.OPER_FROM_TRASH) {
            finish();
            return;
        }

        // A null note in edit mode means it was deleted while open, so there is nothing to save.
        if (noteInfo == null && operType == NoteContentEvent.OPER_EDIT) {
            // 删除了
            finish();
            return;
        }

        // Clearing the flag first means the next back press takes the closing branch.
        if (contentEdited) {
            contentEdited = false;

            String title = topSelBar.getTitle();
            int itemSize = taskAdapter.getItemCount();
            // A note counts as empty only with no title and no rows; an empty note never triggers
            // the one-time save hint.
            boolean isEmpty = TextUtils.isEmpty(title) && itemSize <= 0;

            // 显示首次提醒弹窗
            if (!ConfigMng.isFirstSaveRemindHint() && !isEmpty) {
                // The flag is committed synchronously before the dialog shows, so the hint appears
                // only once.
                ConfigMng.setFirstSaveRemindHint(true);
                ConfigMng.getInstance().commitSync();
                trackEvent("A00000241");
                SaveHintDialog.show(this, this);
                KeyboardUtil.hideKeyboard(getCurrentFocus());
            }

            // Puts back the normal back icon and hides the edit controls.
            titleBar.setBackIcon(R.drawable.ic_note_titlebar_return, letterInfo, true);
            topSelBar.setEditVisible(false);

            if (topSelBar.getTitleEditText().isFocused()) {
                topSelBar.getTitleEditText().clearFocus();
                KeyboardUtil.hideKeyboard(topSelBar.getTitleEditText());
                editFocused = false;
            }

            // Copies the focused row's text into its task and clears every focus marker, so a
            // later bind does not bring back stale focus.
            EditText focusedEditText = taskAdapter.focusedEditText;
            if (focusedEditText != null) {
                // 保存数据
                int pos = (int) focusedEditText.getTag();
                if (taskAdapter.getItemCount() > pos) {
                    taskAdapter.dataList.get(pos).setText(focusedEditText.getText().toString());
                }
                focusedEditText.clearFocus();
                taskAdapter.currentTask = null;
                taskAdapter.focusPosition = -1;
                taskAdapter.deletedPosition = -1;
                taskAdapter.focusedEditText = null;
                KeyboardUtil.hideKeyboard(focusedEditText);
                editFocused = false;
            }

            // The local save passes isEdited, which saveNote works out against the loaded title
            // and content.
            saveNote(true);
        } else {
            // A pending debounced save is cancelled because this branch writes the final state
            // itself.
            mHandler.removeCallbacks(saveRunnable);

            String title = topSelBar.getTitle();
            ((TaskNoteView) getPresenter()).setTitle(title);
            ((TaskNoteView) getPresenter()).setTaskInfos(taskAdapter.dataList);

            // In edit mode, an existing note that has not been uploaded is saved straight to the
            // database. Otherwise changed metadata triggers a refresh, and a note still in add
            // mode is saved for the first time.
            if (operType == NoteContentEvent.OPER_EDIT
                    && noteInfo != null && noteInfo.getIsUpload().intValue() == 0) {
                // 未上传, 直接更新数据库
                ((TaskNoteView) getPresenter()).setNoteInfo(noteInfo);
                ((TaskNoteView) getPresenter()).saveTaskNote();
            } else if (dataChanged) {
                ((TaskNoteView) getPresenter()).setNoteInfo(noteInfo);
                ((TaskNoteView) getPresenter()).notifyNoteRefresh(noteInfo);
            } else {
                // An unchanged note in edit mode that has been uploaded needs no write.
                if (operType == NoteContentEvent.OPER_ADD) {
                    ((TaskNoteView) getPresenter()).saveTaskNote();
                }
            }

            if (noteInfo != null) {
                NoteWidgetManager.getInstance().refreshWidgetsForNote(noteInfo.getNote_client_id());
            }

            // Calendar views are told to recount with this note; the list holds whatever noteInfo
            // is, even null.
            if (calendarInfo != null) {
                List<NoteInfo> noteInfos = new ArrayList<>();
                noteInfos.add(noteInfo);
                EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, calendarInfo, noteInfos));
            }
            // Reached only after the steps above; the edit-mode branch never finishes the
            // activity.
            finish();
        }
    }

    /**
     * Action that the quota and limit dialogs run again after a failed purchase.
     */
    public interface ProCallback {
        void onProConfirmed();
    }

    /**
     * Writes the current rows and title through the presenter's saveNoteContent with type 4.
     * isEdited is worked out only when isLocalSave is true: it is true when the content JSON
     * differs from the loaded one and is neither empty nor "[]", or when the title differs and is
     * not empty. For a new note, savedContentJson is "", so any non-empty list counts as edited.
     */
    final void saveNote(boolean isLocalSave) {
        mHandler.removeCallbacks(saveRunnable);
        // Saves after finish has begun are dropped, which also covers a debounced save that fires
        // late.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The focused EditText's text may not have reached its task yet, so it is copied in before
        // serializing.
        EditText focusedEditText = taskAdapter.focusedEditText;
        if (focusedEditText != null) {
            // 保存数据
            int pos = (int) focusedEditText.getTag();
            if (taskAdapter.getItemCount() > pos) {
                taskAdapter.dataList.get(pos).setText(focusedEditText.getText().toString());
            }
        }

        String json = GsonUtil.getInstance().toJson(taskAdapter.dataList);
        String title = topSelBar.getTitleEditText().getText().toString();

        // With isLocalSave false the flag stays false whatever changed.
        boolean isEdited = false;
        if (isLocalSave) {
            isEdited = (!savedContentJson.equals(json) && !TextUtils.isEmpty(json) && !"[]".equals(json))
                    || (!savedTitle.equals(title) && !TextUtils.isEmpty(title));
        }

        // 保存便签到数据库
        ((TaskNoteView) getPresenter()).saveNoteContent(noteInfo, 4, title, json, isEdited);
    }

    /**
     * After a password is entered: note passwords are enabled, the lock type is set to 0 and
     * committed, then the note is locked (edit mode) or the presenter's showMessage receives the
     * password (add mode). Sharing is disabled afterwards.
     */
    final void showMemoSetDialog() {
        DialogMemoSet dialogSetMemo = new DialogMemoSet(TaskNoteActivity.this
                , new DialogMemoSet.PasswordCallback() {
            @Override
            public void onPasswordResult(String password) {
                ConfigMng.setNotePwdStatus(true);
                ConfigMng.setLockType(0);
                ConfigMng.getInstance().commitSync();

                if (operType == NoteContentEvent.OPER_EDIT) {
                    ((TaskNoteView) getPresenter()).setNoteEncrypted(noteInfo, true, password);
                } else {
                    ((TaskNoteView) getPresenter()).showMessage(true, password);
                }

                ToastUtil.showToast(getResources().getString(R.string.index_txt_operate));
                topSelBar.setShareEnabled(false);
            }
        }, null);
        dialogSetMemo.show();
    }

    /**
     * Opens the memo-password dialog directly if a local password is already stored; otherwise the
     * user sets one first, and its listener continues to the same dialog.
     */
    private void showEncryptDialog() {
        // 本地备忘录密码是否已设置
        String psw = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
        if (!TextUtils.isEmpty(psw)) {
            showMemoSetDialog();
            return;
        }
        new DialogSetPasswordNote(this, new DialogSetPasswordNote.PasswordSetListener() {
            @Override
            public void onPasswordSet() {
                showMemoSetDialog();
            }
        }, ((TaskNoteView) getPresenter()).getCurrAccountInfo()).show();
    }

    /**
     * Lets the user move an existing note to another day; nothing happens when noteInfo is null.
     */
    private void showCalendarDatePicker() {
        if (noteInfo != null) {
            Calendar newTime = Calendar.getInstance();
            // Both the starting day and the earliest day allowed come from the time five minutes
            // from now, so at 23:57 the picker starts on the next day.
            newTime.add(Calendar.MINUTE, 5);

            DatePickerDialog datePickerDialog = new DatePickerDialog(TaskNoteActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The chosen day keeps the current time of day, because the Calendar
                            // starts at now and only year, month and day are replaced; month is
                            // zero-based as DatePicker gives it.
                            dataChanged = true;
                            topSelBar.updateRemindIcon();
                            notePresenter.moveNotesToDate(java.util.Arrays.asList(noteInfo), calendar);
                        }
                    },
                    newTime.get(Calendar.YEAR),
                    newTime.get(Calendar.MONTH),
                    newTime.get(Calendar.DAY_OF_MONTH));
            // The minimum is that day at the current clock time, so earlier days cannot be chosen.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.YEAR, newTime.get(Calendar.YEAR));
            today.set(Calendar.MONTH, newTime.get(Calendar.MONTH));
            today.set(Calendar.DAY_OF_MONTH, newTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    /**
     * Receives the loaded note, or null, from the presenter. It restores calendar info, background
     * and colours, the saved title, and the share state. An empty or missing content switches to
     * add mode with one blank task; otherwise the JSON is parsed, failures become an empty list,
     * and the rows are filled.
     */
    @Override
    public final void onNoteReady(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;

        if (this.noteInfo != null) {
            // A calendar time in the note's config creates an empty CalendarInfo, so the note is
            // treated as a calendar note even when it was opened without one.
            if (calendarInfo == null) {
                NoteConfig config = GsonUtil.getInstance().fromJson(this.noteInfo.getConfig(),
                        new TypeToken<NoteConfig>() {
                        }.getType());
                if (config != null && config.getCalendarTime() > 0) {
                    this.calendarInfo = new CalendarInfo();
                }
            }
            long letterId = ((TaskNoteView) getPresenter()).getLetterId(this.noteInfo);
            if (letterId > 0) {
                letterInfo = ((TaskNoteView) getPresenter()).getNoteLetterInfo(letterId);
            }
            // A letter without a detail image is dropped, and the plain background colour is used.
            if (letterInfo != null && TextUtils.isEmpty(letterInfo.getDetail_image())) {
                letterInfo = null;
            }
            if (letterInfo != null) {
                // 加载专属背景
                if (letterInfo.mColors == null) {
                    letterInfo.mColors = NoteColorUtil.getDefaultColors(TaskNoteActivity.this);
                }
                applyLetterBackground();
            } else {
                setStatusBarColor(NoteColorUtil.getBgColorRes(this.noteInfo.getBgColor()));
                bgImage.setImageResource(NoteColorUtil.getBgColorRes(this.noteInfo.getBgColor()));
            }
            // The title comes from the parsed config; a missing config or title becomes "", so
            // later equals checks never see null.
            if (noteInfo.mNoteConfig != null) {
                savedTitle = noteInfo.mNoteConfig.getTitle();
                if (savedTitle == null) {
                    savedTitle = "";
                }
            } else {
                savedTitle = "";
            }

            // A locked note cannot be shared from this screen.
            if (noteInfo.getIsSecret().intValue() == 1) {
                // 不允许新当前页面锁定的备忘录进入分享功能
                topSelBar.setShareEnabled(false);
            }

            if (!TextUtils.isEmpty(this.noteInfo.getShareId())) {
                topSelBar.setShareLinked(true);
            } else {
                topSelBar.setShareLinked(false);
            }
        }

        // Opening an edit with no note or no content is tracked, then the screen falls back to
        // creating a note.
        if (noteInfo == null || TextUtils.isEmpty(noteInfo.getContent())) {
            if (operType == NoteContentEvent.OPER_EDIT) {
                if (noteInfo == null) {
                    trackEvent("A10000001");
                } else {
                    trackEvent("A10000002");
                }
            }

            // 内容为空，进入新建笔记模式
            operType = NoteContentEvent.OPER_ADD;
            ((TaskNoteView) getPresenter()).setOperType(operType);

            setTaskItems(null);

            return;
        }

        // Bad JSON is logged and tracked, and an empty list takes its place.
        List<NTaskInfo> tempList = null;
        try {
            Gson gson = GsonUtil.getInstance();
            Type cts = new TypeToken<List<NTaskInfo>>() {
            }.getType();
            tempList = gson.fromJson(noteInfo.getContent(), cts);
        } catch (Exception e) {
            e.printStackTrace();
            trackEvent("A10000002");
        }

        if (tempList == null) {
            tempList = new ArrayList<>();
        }

        // Recorded before the rows are filled, so saveNote's comparison starts from the stored
        // content.
        savedContentJson = noteInfo.getContent();

        setTaskItems(tempList);
    }

    /**
     * Joins the tasks into text: each gets the checked symbol for status 1, or the unchecked one
     * for any other status, followed by its text, with a separator between tasks but not after the
     * last. An empty list gives "". Two tasks, done "a" and open "b", give CHECKED_SYM + "a" +
     * LINES_SEPARATOR + UNCHECKED_SYM + "b".
     */
    public static String buildTaskText(List<NTaskInfo> taskList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < taskList.size(); i++) {
            NTaskInfo t = taskList.get(i);
            String prefix;
            if (t.getStatus() == 1) {
                prefix = TaskConstants.CHECKED_SYM;
            } else {
                prefix = TaskConstants.UNCHECKED_SYM;
            }
            builder.append(prefix).append(t.getText());
            if (i != taskList.size() - 1) {
                builder.append(TaskConstants.LINES_SEPARATOR);
            }
        }
        return builder.toString();
    }

    /**
     * Sets the title, then either fills the rows or, for a null or empty list, adds and saves one
     * blank task, so the editor never opens with no rows.
     */
    private void setTaskItems(List<NTaskInfo> items) {
        topSelBar.setTitle(savedTitle);

        if (items == null || items.size() == 0) {
            addTask("");
            saveNote(false);
        } else {
            setTaskList(items);
        }

        topSelBar.updateRemindIcon();
    }

    private void setTaskList(List<NTaskInfo> items) {
        // 设置任项列表
        if (taskAdapter != null) {
            // addItems appends to what is already in the adapter; focus is cleared so no row grabs
            // the keyboard on load.
            taskAdapter.addItems(items);
            taskAdapter.focusPosition = -1;
        }
    }

    /**
     * For a letter with an id, downloads its nine-patch picture at 480 and tiles it to fit
     * bgImage. Until the download is marked done, default colours stand in, and the letter's
     * colours are restored when the picture arrives. A letter without an id only gets its colour
     * scheme applied.
     */
    private void applyLetterBackground() {
        if (letterInfo.getId() != null) {
            // 设置默认底色
            if ((letterInfo.getDownloaded().intValue() & 1) != 1) {
                // 普通背景图未下载，设置默认底色
                savedColors = letterInfo.mColors;
                // Bit 0 of the downloaded value marks a picture that is already on the device;
                // without it the stored colours are set aside and defaults are shown.
                letterInfo.mColors = NoteColorUtil.getDefaultColors(this);
                applyColorScheme();
            }
            // 下载专属背景
            ImageShow.getInstance().downloadNinePatch(this,
                    letterInfo.getDetail_image(),
                    480,
                    new RequestListener<NinePatchDrawable>() {
                        // Runs when the picture arrives: it restores the colours, marks the
                        // download, tiles the image, adds a listener that re-tiles on growth, and
                        // applies the colours.
                        @Override
                        public boolean onResourceReady(NinePatchDrawable resource, Object model, Target<NinePatchDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // 恢复下载前保存的配色
                            if (savedColors != null) {
                                letterInfo.mColors = savedColors;
                                savedColors = null;
                            }
                            // The letter's picture is now on the device.
                            if ((letterInfo.getDownloaded().intValue() & 1) == 0) {
                                // Sets bit 0 and keeps the other bits: a value of 2 becomes 3; the
                                // letter is then stored again.
                                letterInfo.setDownloaded(1 | letterInfo.getDownloaded().intValue());
                                NoteCore.getInstance().getNoteLetterModule().updateLetter(letterInfo);
                            }
                            //指定背景图-铺满
                            if (resource != null && bgImage.getWidth() > 0 && bgImage.getHeight() > 0) {
                                // Tiling needs a laid-out view; the height used is recorded so the
                                // layout listener can tell when the view has grown.
                                pendingAction = bgImage.getHeight();
                                bgDrawable = new BitmapDrawable(getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(resource, bgImage.getWidth(), bgImage.getHeight()));
                                bgImage.setImageDrawable(bgDrawable);
                            }
                            // The background is tiled again whenever the view grows taller.
                            bgImage.removeOnLayoutChangeListener(bgLayoutListener);
                            // On each layout, only a view taller than the last tiled height gets a
                            // new bitmap; shrinking keeps the existing one.
                            bgLayoutListener = (v, l, t, r, b, ol, ot, or, ob) -> {
                                if (resource != null && v.getHeight() > pendingAction) {
                                    pendingAction = v.getHeight();
                                    bgDrawable = new BitmapDrawable(getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(resource, v.getWidth(), pendingAction));
                                    bgImage.setImageDrawable(bgDrawable);
                                }
                            };
                            bgImage.addOnLayoutChangeListener(bgLayoutListener);
                            applyColorScheme();
                            // Returning false lets Glide go on and also notify its target.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<NinePatchDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
        } else {
            applyColorScheme();
        }
    }

    /**
     * Pushes letterInfo's colours to the status bar (API 23 and up, lettered notes only), the
     * rows, the title bar, the back icon and the add-task row. It expects letterInfo and its
     * mColors to be set, as every caller does.
     */
    final void applyColorScheme() {
        if (letterInfo.getId() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setLightMode(this, letterInfo.getStyle().intValue() == 1);
            getWindow().setStatusBarColor(Color.parseColor(letterInfo.mColors.c1));
        }
        taskAdapter.setLetterInfo(letterInfo);
        topSelBar.setColors(letterInfo.mColors.c2, letterInfo.mColors.t3, letterInfo.mColors.t4);
        topSelBar.setTitleColors(letterInfo.mColors.t1, letterInfo.mColors.t3);
        // The back icon follows the editing state: the edit icon in t4 while editing, the return
        // icon in c2 otherwise.
        if (contentEdited) {
            titleBar.setBackIconColor(R.drawable.ic_note_colour_selected_large, letterInfo.mColors.t4);
        } else {
            titleBar.setBackIconColor(R.drawable.ic_note_titlebar_return, letterInfo.mColors.c2);
        }
        addTaskText.setTextColor(Color.parseColor(letterInfo.mColors.t2));

        StateListDrawable cs = new StateListDrawable();
        Drawable unchecked = AppCompatResources.getDrawable(this, R.drawable.ic_note_edit_task_add);
        if (unchecked != null) {
            // mutate() gives this icon its own state, so the tint does not spread to other uses of
            // the same drawable.
            unchecked = DrawableCompat.wrap(unchecked).mutate();
            DrawableCompat.setTint(unchecked, Color.parseColor(letterInfo.mColors.c2));
            // A state spec of {0} matches every state, so the same tinted add icon shows whether
            // the box is checked or not.
            cs.addState(new int[]{0}, unchecked);
            addTaskCheckBox.setButtonDrawable(cs);
        }
    }

    /**
     * The presenter reports a change; it is marked so the close path refreshes the note, and the
     * top-bar icon is updated.
     */
    @Override
    public final void onNoteChanged() {
        dataChanged = true;
        topSelBar.updateRemindIcon();
    }

    /**
     * Hands the note to the presenter's updateNoteType with 1 and updates the top-bar icon.
     */
    @Override
    public final void onManualSaveSelected() {
        ((TaskNoteView) getPresenter()).updateNoteType(noteInfo, 1);
        topSelBar.updateRemindIcon();
    }

    /**
     * Same as onManualSaveSelected but with 2.
     */
    @Override
    public final void onAutoSaveSelected() {
        ((TaskNoteView) getPresenter()).updateNoteType(noteInfo, 2);
        topSelBar.updateRemindIcon();
    }

    /**
     * Marks the note changed and shows the hint toast. Its text depends on archive bit 0 and on
     * isCld, and its restore button hands the note to showNoteShare.
     */
    @Override
    public final void setEncrypted(boolean isCld) {
        dataChanged = true;
        if (noteInfo != null) {
            boolean isActionArchive = (noteInfo.getIsArchive().intValue() & 1) == 1;
            hintToast.setHintText(getString(isActionArchive ? (isCld ? R.string.index_txt_archived : R.string.index_txt_archived1)
                    : R.string.index_txt_unarchived));
            hintToast.setCancelText(getString(R.string.recovery_btn_restore));
            hintToast.setOnClickCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TaskNoteView) getPresenter()).showNoteShare(noteInfo);
                }
            });
            hintToast.showHint();
        }
    }

    // 创建便签分类回调
    @Override
    public final void onLabelAdded(int errCode, final NoteClasslfyInfo classifyInfo, boolean isAdd) {
        // On success the label is added to or updated in the open dialog, and other screens are
        // told through NoteCreateTypeEvent.
        if (errCode == 0) {
            if (isAdd) {
                classifyDialog.addClassify(classifyInfo);
            } else {
                classifyDialog.updateClassify(classifyInfo);
            }
            EventBus.getDefault().post(new NoteCreateTypeEvent());
        } else {
            // 新建便签标签接口回调
            if (errCode == -2000) {
                // Error -2000 goes to the dialog's onCreateLimit; any other error shows its mapped
                // message. The subscription dialog below opens for every failure.
                classifyDialog.onCreateLimit(classifyInfo);

            } else {
                ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode));
            }
            trackEvent("A00000248");
            SubscribeRecommendDialog dialog = new SubscribeRecommendDialog(this, new SubscribeRecommendDialog.Callback() {
                @Override
                public void onSubscribeClick() {
                    trackEvent("A00000250");
                }

                @Override
                public void onPurchaseFailed(Dialog dialog) {
                    // A failed purchase, or confirming after a rewarded ad, retries creating the
                    // label with the same name.
                    labelPresenter.createClassify(classifyInfo.getName());
                }

                @Override
                public void onRewardResult(Dialog dialog, boolean rewarded) {
                    if (rewarded) {
                        AdDialog d = AdDialog.create(TaskNoteActivity.this, null,
                                TaskNoteActivity.this.getString(R.string.menu_txt_get),
                                null,
                                TaskNoteActivity.this.getString(R.string.pro_txt_create_label),
                                new AdDialog.AdDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        labelPresenter.createClassify(classifyInfo.getName());
                                    }
                                });
                        d.show();
                    }
                }

                @Override
                public void onSeeAdClick() {
                    trackEvent("A00000249");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {

                }
            }, 5, R.drawable.note_pro_tag, getString(R.string.menu_txt_max),
                    getString(R.string.menu_txt_unlimited,
                            NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_category_limit()),
                    getString(R.string.menu_txt_ads, "1"), getString(R.string.pro_btn_subscribe));
            dialog.show();
        }
    }

    // 编辑便签分类回调
    public final void onLabelEdited(int errCode, NoteClasslfyInfo classifyInfo, boolean isDelete) {
        if (errCode != 0) {
            ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode));
        }
    }

    /**
     * Success posts NoteCreateTypeEvent(1) so label views reload; errors show the mapped message.
     */
    public final void onLabelChanged(int errCode, long postId, boolean isAdd) {
        if (errCode == 0) {
            EventBus.getDefault().post(new NoteCreateTypeEvent(1));
        } else {
            ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode));
        }
    }

    /**
     * True while a link is being made or removed; the ShareNoteEvent handler acts only while this
     * is set.
     */
    boolean shareInProgress;
    /**
     * Server id of the note being shared; 0 tells the event handler to use the id in the event.
     */
    long shareNoteId = 0;
    /**
     * When true, returning from request 100 re-opens the share result dialog with code 1.
     */
    boolean pendingShareFromLogin = false;

    /**
     * Buttons of the share result dialog: retry the link, cancel the link, or end the share
     * attempt.
     */
    DialogShareNoteRs.ShareResultListener shareCallback = new DialogShareNoteRs.ShareResultListener() {
        @Override
        public void onRetry() {
            shareInProgress = true;
            showLoading(R.string.share_txt_shareable, true);
            // A retry follows the same two paths as onCreateLink: direct for an uploaded note with
            // a server id, otherwise save first and wait for the event.
            if (shareNoteInfo.getIsUpload().intValue() != 0 && shareNoteInfo.getNoteId() > 0) {
                sharePresenter.createShare(shareNoteInfo.getNoteId());
            } else {
                NoteContentEvent event = new NoteContentEvent();
                event.operType = NoteContentEvent.OPER_EDIT;
                event.editNoteInfo = shareNoteInfo;

                NoteContentEvent refreshEvent = new NoteContentEvent();
                refreshEvent.type = shareNoteInfo.getType();
                refreshEvent.operType = NoteContentEvent.OPER_RF_NOTEINFO;
                refreshEvent.editNoteInfo = shareNoteInfo;
                EventBus.getDefault().post(refreshEvent);
                notePresenter.saveEditedNote(event);
                // Cleared so the ShareNoteEvent handler uses the id carried by the event after the
                // save.
                shareNoteId = 0;
            }
        }

        @Override
        public void onCancelShare() {
            // Marked in progress while the unlink request runs; the result arrives in
            // onShareCancelled.
            shareInProgress = true;
            sharePresenter.cancelShare(shareNoteInfo.getNoteId());
        }

        @Override
        public void onFinish() {
            // Closing the dialog ends the attempt, so a late ShareNoteEvent is ignored.
            shareInProgress = false;
            shareNoteId = 0;
        }
    };
}
