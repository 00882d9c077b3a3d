/*
 * Builds the home screen in onCreate and then fills it from several sources. The view side works
 * as follows: views are bound, a two-page pager holds the note list and the calendar, the adapter
 * and touch helper are attached, and the menu and select bar are wired. AccountPresenter pushes
 * data in through the HomeView methods showNotes, showClassifyList and onSyncFinished, and it
 * reads the filter through getFilterType and isPinnedEnabled. EventBus events from editors, login
 * screens and the calendar reach the onEventMainThread handlers between the register in onCreate
 * and the unregister in onDestroy. Those handlers save notes, reload the list or change the
 * account display. filterType together with ConfigMng's current category id selects what the list
 * shows. Select mode swaps the home bars for the title bar until exitSelectMode restores them.
 */
package com.syvitia.android.note.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.analytics.AppsFlyerTracker;
import com.syvitia.android.note.desk_float.FloatWindowManager;
import com.syvitia.android.note.desk_widget.NotePreviewUtils;
import com.syvitia.android.note.model.LocalCalendarInfo;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.base.CalendarUtil;
import com.syvitia.android.note.ui.calendar.model.CalendarOpenMenuEvent;
import com.syvitia.android.note.ui.calendar.view.MainCalendarView;
import com.syvitia.android.note.ui.guide.view.GuideView;
import com.syvitia.android.note.ui.lockScreen.LockScreenActivity;
import com.syvitia.android.note.ui.login.LoginActivity;
import com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.dialog.DialogClasslfy;
import com.syvitia.android.note.ui.main.dialog.DialogMemoSet;
import com.syvitia.android.note.ui.main.dialog.DialogSelectNoteItemBg;
import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.android.note.ui.main.model.ClipInAppViewEndEvent;
import com.syvitia.android.note.ui.main.model.CalendarImportDialogShowEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.LockNoteHintSettingShowEvent;
import com.syvitia.android.note.ui.main.model.LockNoteHintShowEvent;
import com.syvitia.android.note.ui.setting.SettingActivity;
import com.syvitia.android.note.ui.setting.dialog.ConfirmDialog;
import com.syvitia.android.note.ui.main.model.NoteCreateTypeEvent;
import com.syvitia.android.note.ui.main.model.RegistSuccessEvent;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.main.model.ShareStatusEvent;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.presenter.ClassifyContract;
import com.syvitia.android.note.ui.main.presenter.impl.ClassifyPresenter;
import com.syvitia.android.note.ui.main.view.ClipHintInAppView;
import com.syvitia.android.note.ui.main.view.MainChildRecyclerView;
import com.syvitia.android.note.ui.main.view.MainControlViewpager;
import com.syvitia.android.note.ui.main.view.MainTopSelBarView;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.SearchNoteActivity;
import com.syvitia.android.note.ui.notecontent.TaskNoteActivity;
import com.syvitia.android.note.ui.notecontent.contract.NoteListCallback;
import com.syvitia.android.note.ui.user_info.UserInfoDialog;
import com.syvitia.android.note.ui.subscribe.model.SubscribeFinishEvent;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.permission.PermissionCallback;
import com.syvitia.app.framework.util.permission.PermissionHelper;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.eventbus.EventType;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.util.Constant;
import com.syvitia.util.IoUtils;
import com.syvitia.widget.PressedImageButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The home screen: the note list (with a calendar page), the side menu with filters, labels and
 * function switches, multi-select actions and pull-to-sync. Also the target of the desktop
 * widgets.
 */
public class MainHomeActivity extends BaseActivity implements AccountPresenter.HomeView, MainTopSelBarView.SelBarListener {
    /**
     * The four widget actions are matched against the intent action in handleIntent, where an
     * action wins over the jump-type extra.
     */
    static final String ACTION_WIDGET_NOTE_DATA = "action_widget_note_data";
    static final String ACTION_WIDGET_CREATE_NOTE = "action_widget_create_note";
    static final String ACTION_WIDGET_VOICE_NOTE = "action_widget_voice_note";
    static final String ACTION_WIDGET_PHOTO_NOTE = "action_widget_photo_note";
    /**
     * Used when the widget's photo action opens the picker, and checked again in onActivityResult
     * so other results are ignored.
     */
    static final int REQUEST_PICK_PICTURE = 7001;
    /**
     * Read with a default of -1 in handleIntent, which is acted on only when no widget action
     * matched.
     */
    static final String EXTRA_JUMP_TO_TYPE = "intent_jump_to_type";
    static final String EXTRA_JUMP_TO_NOTE = "intent_jump_to_note_info";

    /**
     * The title bar of BaseActivity, reachable from this package (the select-mode bar).
     */
    TitleBarView titleBar;
    DrawerLayout mDrawerLayout;
    MainControlViewpager notePager;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    View goTopLayout;
    View emptyView;
    View homeBar;
    View createBar;
    TextView homeTitle;
    LinearLayout menuLabels;
    ClipHintInAppView clipHintView;
    CompoundButton floatSwitch;
    CompoundButton phoneRecordSwitch;
    CompoundButton lockScreenSwitch;
    PressedImageButton colorIcon;
    MainTopSelBarView topSelBar;
    MainNoteAdapter noteAdapter;
    MainCalendarView calendarView;
    NoteContentPresenter notePresenter;
    GuideView guideView;
    /**
     * A first-in, first-out queue: closeGuide takes index 0 each time a guide on screen is closed.
     */
    List<GuideView> pendingGuideViews = new ArrayList<>();
    /**
     * Bound to the main looper; onDestroy drops every callback still queued on it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Persisted through ConfigMng as main data type 0 (list) or 1 (two-column grid).
     */
    boolean isListMode = true;
    boolean dragSortEnabled = true;
    /**
     * true groups the list by month titles, false by pinned/others titles.
     */
    boolean pinnedEnabled;
    boolean noteMoved;
    /**
     * 0 all, 2 remind, 3 archive, 4 shared.
     */
    int filterType;
    int movedToPosition = -1;
    /**
     * Kept only in memory, so the same clipboard text is offered once per activity instance and
     * again after the activity is recreated.
     */
    private String lastClipText;

    @Override
    public IPresenter createPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field declared here hides BaseActivity's; this copies whatever the inherited field
        // holds now, and initSelectBar and showHomeBars use this copy.
        titleBar = super.titleBar;
        setContentView(R.layout.activity_main_home);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        notePager = findViewById(R.id.viewPager);
        homeBar = findViewById(R.id.homeBar);
        createBar = findViewById(R.id.createBar);
        homeTitle = findViewById(R.id.homeTitle);
        menuLabels = findViewById(R.id.menuLabels);
        clipHintView = findViewById(R.id.clipHintView);
        // The hint view keeps this activity so it can act on it when the user accepts the
        // clipboard text.
        clipHintView.activity = this;
        floatSwitch = findViewById(R.id.floatSwitch);
        phoneRecordSwitch = findViewById(R.id.phoneRecordSwitch);
        lockScreenSwitch = findViewById(R.id.lockScreenSwitch);

        // Any stored type other than 0 gives grid mode.
        isListMode = ConfigMng.getMainDataType() == 0;

        notePresenter = new NoteContentPresenter(new NoteListCallback.NoteListCallbackAdapter(), this);
        noteAdapter = new MainNoteAdapter(this);
        noteAdapter.listener = new MainHomeActivity$49(this);
        noteAdapter.accountInfo = NoteCore.getInstance().getCurrAccountInfo();
        noteAdapter.secretEnabled = true;
        // The adapter is set up before its list exists; setNotes later fills it.
        noteAdapter.registerAdapterDataObserver(new MainHomeActivity$48(this));

        // Page 0: the note list, page 1: the calendar.
        MainChildRecyclerView listPage = new MainChildRecyclerView(this);
        recyclerView = listPage.findViewById(R.id.recyclerView);
        swipeRefreshLayout = listPage.findViewById(R.id.swipeRefreshLayout);
        goTopLayout = listPage.findViewById(R.id.goTopLayout);
        emptyView = listPage.findViewById(R.id.emptyView);
        calendarView = new MainCalendarView(this);
        calendarView.accountPresenter = (AccountPresenter) getPresenter();
        calendarView.notePresenter = notePresenter;
        // The array index is the pager position: 0 is the note list and 1 is the calendar.
        final View[] pages = {listPage, calendarView};
        notePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the right match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        notePager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A static shared by every view holder, so rows know whether the list or the
                // calendar page is current.
                BaseHomeViewHolder.currentMode = position;
            }
        });

        // The layout manager is chosen before the adapter is attached, so the first layout already
        // uses list or grid mode.
        applyListMode();
        recyclerView.setAdapter(noteAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new MainHomeActivity$37(this));
        touchHelper.attachToRecyclerView(recyclerView);
        // The adapter keeps the helper that is attached to this RecyclerView.
        noteAdapter.touchHelper = touchHelper;
        swipeRefreshLayout.setOnRefreshListener(new MainHomeActivity$47(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The go-top button appears once the list is scrolled more than one view height.
                // For example, with a height of 1000 px, an offset of 1200 shows it and an offset
                // of 800 hides it.
                goTopLayout.findViewById(R.id.goTop).setVisibility(rv.computeVerticalScrollOffset() > rv.getHeight() ? View.VISIBLE : View.GONE);
            }
        });
        goTopLayout.findViewById(R.id.goTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
                v.setVisibility(View.GONE);
            }
        });

        initSelectBar();
        initMenu();
        initCreateBar();

        EventBus.getDefault().register(this);
        // Posted rather than run, so it runs after onCreate and the first layout pass return.
        mHandler.post(new MainHomeActivity$9(this));
        if (ConfigMng.getIsFirstLaunch()) {
            // The flag is cleared before the posted work, so a later launch skips it even if this
            // one ends early.
            ConfigMng.setIsFirstLaunch(false);
            mHandler.post(new MainHomeActivity$46(this));
        }
        // Handles the launching intent; later intents reach handleIntent through onNewIntent.
        handleIntent(getIntent());
    }

    /**
     * The select-mode actions sit on the right of the title bar, which shows the selected count.
     */
    private void initSelectBar() {
        View selBar = LayoutInflater.from(this).inflate(R.layout.layout_main_sel_bar, null);
        // The select actions live in the title bar's right area, which stays hidden until
        // showHomeBars(false).
        titleBar.setTitleBarRightLayout(selBar);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        topSelBar = new MainTopSelBarView(this, this, noteAdapter);
        colorIcon = selBar.findViewById(R.id.iv_setcolor);
        topSelBar.editButton = colorIcon;
        topSelBar.shareButton = selBar.findViewById(R.id.iv_share);
        topSelBar.pinButton = selBar.findViewById(R.id.iv_top);
        topSelBar.archiveButton = selBar.findViewById(R.id.iv_label);
        topSelBar.colorContainer = selBar.findViewById(R.id.fl_setcolor);
        topSelBar.colorRedDot = selBar.findViewById(R.id.v_color_red_dot);
        topSelBar.shareContainer = selBar.findViewById(R.id.fl_share);
        topSelBar.shareRedDot = selBar.findViewById(R.id.v_share_red_dot);
        topSelBar.labelContainer = selBar.findViewById(R.id.fl_label);
        topSelBar.moreContainer = selBar.findViewById(R.id.fl_more);
        topSelBar.selectAllCheckBox = selBar.findViewById(R.id.cb_select_all);
        // All six containers share topSelBar as their click listener, which tells them apart by
        // view.
        int[] ids = {R.id.fl_setcolor, R.id.fl_share, R.id.fl_top, R.id.fl_label, R.id.fl_more, R.id.fl_cb};
        for (int id : ids) {
            selBar.findViewById(id).setOnClickListener(topSelBar);
        }
        // Hidden at start because the home bars are what normal mode shows.
        titleBar.setVisibility(View.GONE);
    }

    private void initMenu() {
        // The menu's head: the signed-in account (or the login entry) opens the user info.
        findViewById(R.id.menuUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                UserInfoDialog.create(MainHomeActivity.this);
            }
        });
        showAccount();
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchNoteActivity.launch(MainHomeActivity.this, 0);
            }
        });
        findViewById(R.id.btnListMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isListMode = !isListMode;
                // Stored first so the next launch opens in the same mode; the rows are then
                // rebound because fullSpan changed.
                ConfigMng.setMainDataType(isListMode ? 0 : 1);
                applyListMode();
                noteAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.menuSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(MainHomeActivity.this, true);
            }
        });
        // Types 0, 2, 3 and 4 are the values canPin and isArchived test.
        setFilterClick(R.id.menuAll, 0, R.string.index_txt_all);
        setFilterClick(R.id.menuRemind, 2, R.string.index_btn_remind);
        setFilterClick(R.id.menuArchive, 3, R.string.index_txt_archive);
        setFilterClick(R.id.menuShared, 4, R.string.home_txt_shared);

        floatSwitch.setChecked(ConfigMng.getMenuSidebarFloatStatus());
        phoneRecordSwitch.setChecked(ConfigMng.getSidebarPhoneRecordStatus());
        lockScreenSwitch.setChecked(ConfigMng.isEnableLockScreen());
        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a touch changes the setting, so a checked state set from code does not turn
                // the float window on or off.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    ConfigMng.setMenuSidebarFloatStatus(true);
                    // Committed before the window is shown, so the stored state is already on when
                    // the window appears.
                    ConfigMng.getInstance().commitSync();
                    EventManager.getInstance().onEvent(new FunctionEvent(1, 1));
                    FloatWindowManager.getInstance().show(true);
                } else {
                    // Turning the window off asks first; the dialog's buttons and cancel are
                    // handled by the listener classes passed here.
                    Dialog dialog = DialogUtil.createDialog(MainHomeActivity.this, R.string.home_txt_float_close,
                            R.string.index_txt_cancel, R.string.index_txt_ok, new MainHomeActivity$4(MainHomeActivity.this), new MainHomeActivity$5(MainHomeActivity.this));
                    dialog.setOnCancelListener(new MainHomeActivity$6(MainHomeActivity.this));
                    dialog.show();
                }
            }
        });
        phoneRecordSwitch.setOnCheckedChangeListener(new MainHomeActivity$7(this));
        lockScreenSwitch.setOnCheckedChangeListener(new MainHomeActivity$8(this));
    }

    private void setFilterClick(int viewId, final int type, final int titleRes) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = type;
                // -1 clears any chosen label, so a filter and a label are never both in force.
                ConfigMng.setCurrCategoryId(-1L);
                homeTitle.setText(titleRes);
                mDrawerLayout.closeDrawers();
                ((AccountPresenter) getPresenter()).refreshData();
            }
        });
    }

    private void initCreateBar() {
        findViewById(R.id.btnNewText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logEvent("Create_arbitrarynote");
                ImageTextNoteActivity.startWithText(MainHomeActivity.this, NoteContentEvent.OPER_ADD, "");
            }
        });
        findViewById(R.id.btnNewTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskNoteActivity.startTaskNote(MainHomeActivity.this, NoteContentEvent.OPER_ADD);
            }
        });
        findViewById(R.id.btnNewVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceEditActivity.startNew(MainHomeActivity.this, NoteContentEvent.OPER_ADD);
            }
        });
    }

    private void applyListMode() {
        // fullSpan is true only in list mode; the grid uses two staggered vertical columns.
        noteAdapter.fullSpan = isListMode;
        if (isListMode) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it and not the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens what a desktop widget asked for: a note, a new note of a type, a sync or the labels.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int jumpType = intent.getIntExtra(EXTRA_JUMP_TO_TYPE, -1);
        String action = intent.getAction();
        if (ACTION_WIDGET_NOTE_DATA.equals(action)) {
            // A missing note id gives -1, and a null lookup result opens nothing.
            long clientId = intent.getLongExtra(EXTRA_JUMP_TO_NOTE, -1L);
            NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(clientId);
            if (noteInfo != null) {
                // Opens the note through the same listener a row tap uses.
                noteAdapter.listener.onNoteClick(noteInfo);
            }
        } else if (ACTION_WIDGET_CREATE_NOTE.equals(action)) {
            ImageTextNoteActivity.startWithText(this, NoteContentEvent.OPER_ADD, "");
        } else if (ACTION_WIDGET_PHOTO_NOTE.equals(action)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PICTURE);
        } else if (ACTION_WIDGET_VOICE_NOTE.equals(action)) {
            VoiceEditActivity.startNew(this, NoteContentEvent.OPER_ADD);
        } else if (jumpType == 1003) {
            swipeRefreshLayout.setRefreshing(true);
            // The same refresh listener type as a pull, with the spinner turned on first, as a
            // pull would show it.
            new MainHomeActivity$47(this).onRefresh();
        } else if (jumpType == 1002) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The widget's photo note: the picked picture is copied into the app's image folder and a new
     * note starts with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a Uri.
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The copy goes to a per-user image folder under the cache path and is named by
                // the current time in milliseconds, such as 1700000000000.jpg.
                File file = new File(Constant.getCachePathFolder() + "/PlanPad/image" + File.separator
                        + CallUtils.getUserId(), System.currentTimeMillis() + ".jpg");
                // Creates the folder on first use; it is already there afterwards.
                file.getParentFile().mkdirs();
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    OutputStream out = new FileOutputStream(file);
                    // The nested finally blocks close the output and then the input, even when the
                    // copy throws.
                    try {
                        IoUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                return file.getAbsolutePath();
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                // A failed copy opens nothing and shows no message; on success the new note starts
                // with the copied file's path.
                if (!task.isFaulted()) {
                    ImageTextNoteActivity.start(MainHomeActivity.this, NoteContentEvent.OPER_ADD, task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so text copied in another app is offered when the user comes
        // back.
        showClipHint();
    }

    /**
     * Offers to make a note from text newly copied to the clipboard.
     */
    private void showClipHint() {
        if (!ConfigMng.getClipEnable()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        // Blank text and the text offered last time are skipped. For example, copying "milk" twice
        // shows the hint only the first time.
        if (TextUtils.isEmpty(text.trim()) || text.equals(lastClipText)) {
            return;
        }
        lastClipText = text;
        clipHintView.text = text;
        clipHintView.hintContent.setText(text);
        clipHintView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        // null removes every queued runnable and message, including the ones posted in onCreate
        // and by onSyncFinished.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the first of these that is present: the drawer, then select mode, then a
        // guide. Only when none is present does the activity finish.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        if (noteAdapter.selectMode) {
            exitSelectMode();
            return;
        }
        if (guideView != null) {
            closeGuide();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Closes the guide on screen (on Back or a tap on it) and shows the next waiting one.
     */
    public void closeGuide() {
        mDrawerLayout.removeView(guideView);
        // An empty queue leaves guideView null, so the next Back is passed on to the default
        // handling.
        guideView = pendingGuideViews.isEmpty() ? null : pendingGuideViews.remove(0);
        if (guideView != null) {
            mDrawerLayout.addView(guideView);
            guideView.show();
        }
    }

    // ===== EventBus =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoteContentEvent event) {
        if (event.operType == NoteContentEvent.OPER_ADD || event.operType == NoteContentEvent.OPER_EDIT) {
            // For a new note, saveNote creates it and writes it back into event.editNoteInfo, so
            // the check below finds it.
            saveNote(event);
        }
        // Add, edit and note-refresh events with a note update that one row in place. Any other
        // operation, or an edit whose note is missing, reloads the whole list.
        if ((event.operType == NoteContentEvent.OPER_ADD || event.operType == NoteContentEvent.OPER_EDIT
                || event.operType == NoteContentEvent.OPER_RF_NOTEINFO) && event.editNoteInfo != null) {
            NoteColorUtil.prepareNote(event.editNoteInfo);
            noteAdapter.updateNote(event.editNoteInfo, true);
            showEmptyView();
        } else {
            ((AccountPresenter) getPresenter()).refreshData();
        }
    }

    /**
     * Signed in or out: the menu shows the account, and a new account's notes are fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginTypeChangeEvent event) {
        AccountInfo accountInfo = NoteCore.getInstance().getCurrAccountInfo();
        noteAdapter.accountInfo = accountInfo;
        showAccount();
        ((AccountPresenter) getPresenter()).refreshData();
        // A sync runs only while signed in, with the spinner on. onSyncFinished posts the
        // follow-up work when it ends.
        if (accountInfo != null) {
            swipeRefreshLayout.setRefreshing(true);
            ((AccountPresenter) getPresenter()).syncNotes(false);
        }
    }

    /**
     * The server ended the session (code -5): the core has signed out; the login is offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventType event) {
        if (event.action == EventType.EVENT_GOTOLOGIN) {
            // Clearing the adapter's account before the login opens keeps rows from showing the
            // ended session's account.
            noteAdapter.accountInfo = null;
            showAccount();
            LoginActivity.start(this);
        }
    }

    private void showAccount() {
        AccountInfo accountInfo = NoteCore.getInstance().getCurrAccountInfo();
        TextView menuUser = findViewById(R.id.menuUser);
        if (accountInfo != null) {
            menuUser.setText(accountInfo.getUserName());
        } else {
            menuUser.setText(R.string.index_btn_login);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegistSuccessEvent event) {
        AppsFlyerTracker.trackSignUp(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindUpdateEvent event) {
        ((AccountPresenter) getPresenter()).refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoteCreateTypeEvent event) {
        ((AccountPresenter) getPresenter()).loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClipInAppViewEndEvent event) {
        if (event.created) {
            clipHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The calendar title's "Menu": the side menu opens, as the home bar's menu button opens it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarOpenMenuEvent event) {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * The calendar title's "Import": the device calendar's events are listed (READ_CALENDAR asked
     * first); each one picked becomes a text note on the day it starts, as a day page adds one,
     * and the calendar marks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CalendarImportDialogShowEvent event) {
        // Listing the events needs READ_CALENDAR; a denial shows nothing.
        PermissionHelper.getInstance().request(this, new String[]{Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
            @Override
            public void onGranted() {
                showCalendarImport();
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    private void showCalendarImport() {
        final List<LocalCalendarInfo> events = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Every event the provider returns is read, sorted by start time, so the list order
        // matches the dialog rows.
        Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.DESCRIPTION}, null, null, CalendarContract.Events.DTSTART);
        // A null cursor leaves both lists empty, and the dialog then shows no rows.
        while (cursor != null && cursor.moveToNext()) {
            LocalCalendarInfo info = new LocalCalendarInfo();
            info.title = cursor.getString(0);
            info.startTime = cursor.getLong(1);
            info.endTime = cursor.getLong(2);
            info.desc = cursor.getString(3);
            events.add(info);
            titles.add(info.title);
        }
        if (cursor != null) {
            cursor.close();
        }
        // No initial checks and no listener are given, so the choices are read back from the
        // dialog's ListView when OK is pressed.
        new AlertDialog.Builder(this).setTitle(R.string.calrem_import)
                .setMultiChoiceItems(titles.toArray(new String[0]), null, null)
                .setNegativeButton(R.string.index_txt_cancel, null)
                .setPositiveButton(R.string.index_txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView list = ((AlertDialog) dialog).getListView();
                        // Ids from the clock, one apart, so notes made in the same millisecond differ.
                        long clientId = System.currentTimeMillis();
                        for (int i = 0; i < events.size(); i++) {
                            if (list.isItemChecked(i)) {
                                // Each checked event takes the next id. For example, three checked
                                // events at time t get t, t+1 and t+2.
                                importCalendarEvent(events.get(i), clientId++);
                            }
                        }
                        // Reloaded once after all imports, so the calendar marks every new note in
                        // one pass.
                        calendarView.reloadSchemes();
                    }
                }).show();
    }

    /**
     * Stores a text note of the event's title and description on the day the event starts.
     */
    private void importCalendarEvent(LocalCalendarInfo info, long clientId) {
        // An empty description gives a note of the title alone; otherwise the description goes on
        // the next line.
        String text = TextUtils.isEmpty(info.desc) ? info.title : info.title + "\n" + info.desc;
        ImageTextNote content = new ImageTextNote();
        content.setText(NoteColorUtil.toNoteContent(text));
        content.setDescription(NoteColorUtil.toDescription(text));
        // Only the year, month and day of the start time are kept, so the note sits on the event's
        // day whatever its hour.
        int[] ymd = CalendarUtil.splitDate(info.startTime);
        CalendarInfo day = new CalendarInfo();
        day.year = ymd[0];
        day.month = ymd[1];
        day.day = ymd[2];
        NoteConfig config = new NoteConfig();
        config.setCalendarTime(day.getTimeInMillis());
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.setType(1);
        noteInfo.setNote_client_id(clientId);
        noteInfo.setUserId(AppUtils.getUserId());
        // The id is in milliseconds and the times are stored in seconds, so they are divided by
        // 1000.
        noteInfo.setCreateTime(clientId / 1000);
        noteInfo.setUpdateTime(clientId / 1000);
        noteInfo.setIsDel(0);
        noteInfo.setIsUpload(0);
        noteInfo.setCalendarTime(config.getCalendarTime());
        noteInfo.setConfig(GsonUtil.getInstance().toJson(config));
        noteInfo.setContent(GsonUtil.getInstance().toJson(content));
        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
    }

    /**
     * The lock-screen permissions were granted (PermissionRequestDialogActivity, which turns the
     * lock screen on right after posting, so this runs after it): the switch shows the state, the
     * screen-off receiver is registered while the lock screen is on, and the lock-note hint shows
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventMainThread(LockNoteHintShowEvent event) {
        showLockScreenState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEventMainThread(LockNoteHintSettingShowEvent event) {
        showLockScreenState();
    }

    private void showLockScreenState() {
        lockScreenSwitch.setChecked(ConfigMng.isEnableLockScreen());
        if (ConfigMng.isEnableLockScreen()) {
            LockScreenActivity.registerScreenOffReceiver(getApplicationContext());
        }
        // The flag is committed before the dialog shows, so the hint appears once even if both
        // lock-screen events arrive.
        if (!ConfigMng.getLockNoteHint()) {
            ConfigMng.setLockNoteHint(true);
            ConfigMng.getInstance().commitSync();
            ConfirmDialog.show(this).setContent(getString(R.string.settings_txt_lock_note_hint));
        }
    }

    /**
     * An editor closed after its note's share link changed: the list (and the "shared" filter)
     * is loaded again with the note's new shared state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareStatusEvent event) {
        ((AccountPresenter) getPresenter()).refreshData();
    }

    /**
     * A subscription was confirmed: the list is loaded again, so the ad row goes for a Pro user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeFinishEvent event) {
        ((AccountPresenter) getPresenter()).refreshData();
    }

    /**
     * Stores what an editor posted: a new note (OPER_ADD) is created for it, an edited one takes
     * the editor's content, colour, lock, labels and reminder; then it is saved and uploaded.
     */
    void saveNote(NoteContentEvent event) {
        NoteInfo noteInfo = event.editNoteInfo;
        // An edit without a note stops here. Only an add creates a note when none was given.
        if (noteInfo == null) {
            if (event.operType != NoteContentEvent.OPER_ADD) {
                return;
            }
            long now = System.currentTimeMillis();
            noteInfo = new NoteInfo();
            noteInfo.setType(event.type);
            // The creation time in milliseconds is the new note's client id, and the same id is
            // added to the sort order.
            noteInfo.setNote_client_id(now);
            noteInfo.setUserId(AppUtils.getUserId());
            noteInfo.setCreateTime(now / 1000);
            noteInfo.setIsDel(0);
            noteInfo.setIsUpload(0);
            noteInfo.setBgColor(event.bgColorPos);
            List<Long> ids = new ArrayList<>();
            ids.add(now);
            NoteCore.getInstance().getNoteModule().addSortItem(ids);
        }
        if (event.imageTextNote != null) {
            noteInfo.setContent(GsonUtil.getInstance().toJson(event.imageTextNote));
            noteInfo.setDescription(event.imageTextNote.getDescription());
        } else if (event.taskInfos != null) {
            noteInfo.setContent(GsonUtil.getInstance().toJson(event.taskInfos));
        }
        // An edit that carries no content keeps the note's font size, pin, lock and memo as they
        // were.
        if (event.operType == NoteContentEvent.OPER_ADD || event.imageTextNote != null || event.taskInfos != null) {
            noteInfo.setFontSize(event.fontSize);
            // Only a positive time pins; a zero here never unpins a note.
            if (event.topTime > 0) {
                noteInfo.setTopTime(event.topTime);
            }
            noteInfo.setIsSecret(event.isEncrypt ? 1 : 0);
            noteInfo.setMemo(event.memo);
        }
        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
        if (event.noteClasslfyInfos != null) {
            List<NoteInfoOrClass> links = new ArrayList<>();
            List<Long> categoryIds = new ArrayList<>();
            // The old label links are deleted first, so the posted labels replace them rather than
            // add to them.
            NoteCore.getInstance().getNoteModule().delNoteInfoOrClass(noteInfo.getNote_client_id());
            for (NoteClasslfyInfo info : event.noteClasslfyInfos) {
                NoteInfoOrClass link = new NoteInfoOrClass();
                link.setNote_client_id(noteInfo.getNote_client_id());
                link.setC_client_id(info.getC_client_id());
                links.add(link);
                // Every label gets a link by its client id, but only labels with a positive server
                // id go into categoryIds.
                if (info.getId() > 0) {
                    categoryIds.add(info.getId());
                }
            }
            NoteCore.getInstance().getNoteModule().addNoteInfoOrClass(links);
            noteInfo.setCategoryIds(GsonUtil.getInstance().toJson(categoryIds));
        }
        if (event.initRemind) {
            Calendar calendar = Calendar.getInstance();
            // mMonth is passed straight to Calendar.set, whose months are 0-based (0 is January).
            // Seconds are zeroed, while milliseconds keep the current value.
            calendar.set(event.mYear, event.mMonth, event.mDay, event.mHourOfDay, event.mMinute, 0);
            notePresenter.remindHelper.setRemindForNote(this, noteInfo, calendar, event.mCustomRemind);
        }
        // The note, new or edited, is written back so the caller and saveEditedNote see the same
        // object.
        event.editNoteInfo = noteInfo;
        notePresenter.saveEditedNote(event);
    }

    // ===== AccountPresenter.HomeView =====

    @Override
    public int getFilterType() {
        return filterType;
    }

    @Override
    public boolean isPinnedEnabled() {
        return pinnedEnabled;
    }

    @Override
    public void showNotes(List<NoteInfo> notes) {
        // The list's ad row (993) goes after the notes; the adapter loads and shows its ad.
        if (notes != null && !notes.isEmpty() && AdManager.getInstance().isAdEnabled(isListMode ? 16 : 17, false)) {
            NoteInfo adRow = new NoteInfo();
            adRow.setType(993);
            notes.add(adRow);
        }
        noteAdapter.setNotes(notes);
        showEmptyView();
    }

    @Override
    public void showClassifyList(final List<NoteClasslfyInfo> list) {
        // The label rows are rebuilt from scratch on each call; a null list leaves the menu with
        // none.
        menuLabels.removeAllViews();
        if (list == null) {
            return;
        }
        for (final NoteClasslfyInfo info : list) {
            TextView item = new TextView(this);
            item.setText(info.getName());
            item.setTextColor(getResources().getColor(R.color.text_color_t1));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A label click resets the filter to 0 and selects the label's category, the
                    // reverse of what setFilterClick does.
                    filterType = 0;
                    ConfigMng.setCurrCategoryId(info.getC_client_id());
                    homeTitle.setText(info.getName());
                    mDrawerLayout.closeDrawers();
                    ((AccountPresenter) getPresenter()).refreshData();
                }
            });
            menuLabels.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        }
    }

    @Override
    public void onSyncFinished(int code) {
        // The follow-up work is queued on mHandler, so it runs on the main looper whatever thread
        // reports the end.
        mHandler.post(new MainHomeActivity$44(this));
    }

    // ===== used by the listener classes =====

    /**
     * Shows the empty hint while the list holds no row.
     */
    void showEmptyView() {
        // The ad row counts as a row, but showNotes adds it only next to real notes.
        emptyView.setVisibility(noteAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Home bars on (normal mode) or off (select mode, where the title bar takes their place).
     */
    private void showHomeBars(boolean show) {
        homeBar.setVisibility(show ? View.VISIBLE : View.GONE);
        createBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Clearing the title bar's animation first keeps a running animation from showing it
            // again after it is hidden.
            titleBar.clearAnimation();
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A static entry point for the listener classes in this package, which cannot reach the
     * private method.
     */
    static void setHomeBarsShown(MainHomeActivity activity, boolean show) {
        activity.showHomeBars(show);
    }

    private static void postFunctionEvent(FunctionEvent event) {
        EventManager.getInstance().onEvent(event);
    }

    static void sendFunctionEvent(FunctionEvent event) {
        postFunctionEvent(event);
    }

    void exitSelectMode() {
        noteAdapter.exitSelectMode();
        showHomeBars(true);
        // Paging and pull-to-sync are turned back on when select mode ends.
        notePager.setEnableScroll(true);
        swipeRefreshLayout.setEnabled(true);
    }

    // ===== MainTopSelBarView.SelBarListener =====

    @Override
    public void onSelectAll(boolean selected) {
        noteAdapter.setAllSelected(selected);
        List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        topSelBar.setButtonsEnabled(notes.size() > 0, selected);
        // The title shows the selected count, such as "3", and is blank when nothing is selected.
        titleBar.setTitle(notes.size() > 0 ? String.valueOf(notes.size()) : "");
    }

    @Override
    public void onColorClick() {
        AppController.logEvent("ClickBackground");
        final List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        new DialogSelectNoteItemBg(this, new DialogSelectNoteItemBg.ItemBgSelectListener() {
            @Override
            public void onItemSelected(int pos, long letterId) {
                // A positive letter id applies that letter style; otherwise pos picks a background
                // colour.
                if (letterId > 0L) {
                    notePresenter.applyNotesLetter(notes, letterId);
                } else {
                    notePresenter.applyNotesBgColor(notes, pos);
                }
                exitSelectMode();
            }

            @Override
            public void onDismiss() {
            }
        }, NoteCore.getInstance().getCurrAccountInfo());
    }

    @Override
    public void onShareClick() {
        StringBuilder text = new StringBuilder();
        for (NoteInfo noteInfo : noteAdapter.getSelectedNotes()) {
            // Selected notes are joined with a blank line between them, so three notes give one
            // text with two separators.
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(NotePreviewUtils.getPreviewText(noteInfo, true));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, null));
        exitSelectMode();
    }

    @Override
    public void onRemindClick() {
        AppController.logEvent("ClickReminder");
        // The picker starts at the current time for every selected note, and select mode ends
        // right away.
        notePresenter.remindHelper.pickRemindTime(this, noteAdapter.getSelectedNotes(), Calendar.getInstance());
        exitSelectMode();
    }

    @Override
    public boolean canPin() {
        // Pinning is offered everywhere except the archive filter (type 3).
        return filterType != 3;
    }

    @Override
    public boolean isPinned() {
        // Returns true only when every selected note has a positive pin time and at least one note
        // is selected, so an empty selection gives false.
        for (NoteInfo noteInfo : noteAdapter.getSelectedNotes()) {
            if (noteInfo.getTopTime() == null || noteInfo.getTopTime() <= 0) {
                return false;
            }
        }
        return !noteAdapter.getSelectedNotes().isEmpty();
    }

    @Override
    public boolean isArchived() {
        return filterType == 3;
    }

    @Override
    public boolean isEncrypted() {
        for (NoteInfo noteInfo : noteAdapter.getSelectedNotes()) {
            if (noteInfo.getIsSecret() == null || noteInfo.getIsSecret() != 1) {
                return false;
            }
        }
        return !noteAdapter.getSelectedNotes().isEmpty();
    }

    @Override
    public void onPinToggled(boolean pin) {
        List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        // Pin times are stored in seconds; 0 unpins the note.
        long now = System.currentTimeMillis() / 1000;
        for (NoteInfo noteInfo : notes) {
            noteInfo.setTopTime(pin ? now : 0L);
            // Every note changed here gets isUpload set to 0, as the other local edits in this
            // class do.
            noteInfo.setIsUpload(0);
        }
        NoteCore.getInstance().getNoteModule().saveNoteInfos(notes);
        exitSelectMode();
        ((AccountPresenter) getPresenter()).refreshData();
    }

    @Override
    public void onEncryptToggled(boolean encrypt) {
        final List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        if (encrypt) {
            // As in the editors: a password first (unless one is set), then the notes' hint.
            if (!TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", ""))) {
                showMemoSetDialog(notes);
                return;
            }
            new DialogSetPasswordNote(this, new DialogSetPasswordNote.TokenCallback() {
                @Override
                public void onPasswordSet(String password) {
                    showMemoSetDialog(notes);
                }
            }, NoteCore.getInstance().getCurrAccountInfo()).show();
        } else {
            // Removing the lock also clears each note's memo.
            for (NoteInfo noteInfo : notes) {
                noteInfo.setIsSecret(0);
                noteInfo.setMemo(null);
                noteInfo.setIsUpload(0);
            }
            NoteCore.getInstance().getNoteModule().saveNoteInfos(notes);
            exitSelectMode();
            ((AccountPresenter) getPresenter()).refreshData();
        }
    }

    private void showMemoSetDialog(final List<NoteInfo> notes) {
        new DialogMemoSet(this, new DialogMemoSet.PasswordCallback() {
            @Override
            public void onPasswordResult(String memo) {
                // These settings are committed before the notes are locked with the memo.
                ConfigMng.setNotePwdStatus(true);
                ConfigMng.setLockType(0);
                ConfigMng.getInstance().commitSync();
                notePresenter.setNotesSecret(notes, memo);
                exitSelectMode();
                ((AccountPresenter) getPresenter()).refreshData();
            }
        }, null).show();
    }

    @Override
    public void onDeleteConfirmed() {
        List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        notePresenter.moveNotesToTrash(notes);
        // Rows are removed from the adapter directly, without a reload, and the empty hint is then
        // checked.
        noteAdapter.removeNotes(notes);
        exitSelectMode();
        showEmptyView();
    }

    @Override
    public void setArchive(boolean archive) {
        List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        notePresenter.archiveNotes(archive, notes);
        noteAdapter.removeNotes(notes);
        exitSelectMode();
        showEmptyView();
    }

    @Override
    public void onLabelClick() {
        AppController.logEvent("ClickLabels");
        final List<NoteInfo> notes = noteAdapter.getSelectedNotes();
        // A one-element array lets the presenter's callback, built first, reach the dialog created
        // after it.
        final DialogClasslfy[] dialog = new DialogClasslfy[1];
        final ClassifyPresenter classifyPresenter = new ClassifyPresenter(new ClassifyContract.ClassifyView() {
            @Override
            public void onAddClassifyResult(int code, NoteClasslfyInfo classify, boolean isNew) {
                // 0 adds or updates the label and reloads the data, -2000 goes to onCreateLimit,
                // and any other code removes the label from the dialog.
                if (code == 0) {
                    if (isNew) {
                        dialog[0].addClassify(classify);
                    } else {
                        dialog[0].updateClassify(classify);
                    }
                    ((AccountPresenter) getPresenter()).loadData();
                } else if (code == -2000) {
                    dialog[0].onCreateLimit(classify);
                } else {
                    dialog[0].removeClassify(classify);
                }
            }
        });
        // The dialog starts with an empty list; its labels are loaded after show.
        dialog[0] = new DialogClasslfy(this, new ArrayList<NoteClasslfyInfo>(), new DialogClasslfy.ClassifyListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onAddClassify(String name) {
                classifyPresenter.addClassify(name);
            }

            @Override
            public void onClassifySelected(List<NoteClasslfyInfo> list) {
                // The new labels are applied together with the presenter's current filter group
                // id.
                notePresenter.updateNoteCategories(((AccountPresenter) getPresenter()).getFilterGroupId(), notes, list);
                exitSelectMode();
            }
        }, NoteCore.getInstance().getCurrAccountInfo());
        dialog[0].show();
        dialog[0].setClassifyData(ClassifyPresenter.getClassifyList());
    }
}
