package com.syvitia.android.note.ui.lockScreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.lockScreen.presenter.LockScreenView;
import com.syvitia.android.note.ui.lockScreen.wallpaper.LockScreenPresenter;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.NoteWallpaperModule;
import com.syvitia.note.core.module.system.RedCntModule;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import java.util.List;

/**
 * 锁屏便签: shown over the keyguard each time the screen goes off while lock-screen notes are on.
 * It lists the notes of the current category on the chosen wallpaper and takes a quick text note.
 * A sideways swipe closes it and leaves the system keyguard.
 */
public class LockScreenActivity extends BaseActivity implements LockScreenView.LockScreenViewCallback {

    /**
     * Touches of the note list go through here (LockScreenTouchDelegate); true consumes them.
     */
    public interface ShowNotificationCallback {
        boolean onTouched(View view, MotionEvent motionEvent);
    }

    private static ScreenOffReceiver screenOffReceiver;

    private View rootView;
    private View contentView;
    private ImageView wallpaperView;
    private View wallpaperDot;
    private EditText noteInput;
    private MainNoteAdapter noteAdapter;

    private float downX;
    private float downY;
    private boolean dragging;
    private int touchSlop;

    private final ShowNotificationCallback showNotificationCallback = new ShowNotificationCallback() {
        @Override
        public boolean onTouched(View view, MotionEvent motionEvent) {
            // The list keeps its own scrolling; only a sideways drag is taken from it.
            boolean wasDragging = dragging;
            boolean handled = handleTouch(view, motionEvent);
            return handled && (dragging || wasDragging);
        }
    };

    /**
     * SCREEN_OFF reaches only receivers registered at run time, so this is registered once on the
     * application context; it opens the screen whenever the switch of lock-screen notes is on.
     */
    public static void registerScreenOffReceiver(Context context) {
        if (screenOffReceiver != null) {
            return;
        }
        screenOffReceiver = new ScreenOffReceiver();
        context.getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    static final class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && ConfigMng.isEnableLockScreen()) {
                start(context);
            }
        }
    }

    @Override
    public IPresenter createPresenter() {
        return new LockScreenPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shown above the keyguard: setShowWhenLocked exists from API 27, older releases use the
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        rootView = findViewById(R.id.lock_root);
        contentView = findViewById(R.id.lock_content);
        wallpaperView = findViewById(R.id.lock_wallpaper);
        wallpaperDot = findViewById(R.id.lock_wallpaper_dot);
        noteInput = findViewById(R.id.lock_note_input);

        RecyclerView noteList = findViewById(R.id.lock_note_list);
        noteList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        noteAdapter = new MainNoteAdapter(this);
        noteAdapter.accountInfo = NoteCore.getInstance().getCurrAccountInfo();
        // Secret notes stay hidden, and rows cannot be selected here.
        noteAdapter.secretEnabled = true;
        noteAdapter.selectable = false;
        noteAdapter.listener = new MainNoteAdapter.NoteAdapterListener() {
            @Override
            public void onBeforeChange() {
            }

            @Override
            public void onNotesChanged(boolean selected, boolean selectedAll, int secretCount, int flag) {
            }

            @Override
            public void onNoteClick(NoteInfo noteInfo) {
                openNote(noteInfo);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public boolean isPinnedEnabled() {
                return false;
            }

            @Override
            public boolean isArchiveFilter() {
                return false;
            }

            @Override
            public boolean isSharedFilter() {
                return false;
            }

            @Override
            public boolean isRemindFilter() {
                return false;
            }
        };
        noteList.setAdapter(noteAdapter);

        rootView.setOnTouchListener(new LockScreenTouchListener(this));
        noteList.setOnTouchListener(new LockScreenTouchDelegate(showNotificationCallback));

        findViewById(R.id.lock_note_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = noteInput.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                noteInput.setText("");
                ((LockScreenView) getPresenter()).createNote(text);
            }
        });
        findViewById(R.id.lock_wallpaper_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallPapers();
            }
        });

        ((LockScreenView) getPresenter()).loadNotes();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opened again at the next screen-off: show the notes as they are now.
        contentView.setTranslationX(0);
        contentView.setAlpha(1f);
        ((LockScreenView) getPresenter()).loadNotes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWallPaper();
        wallpaperDot.setVisibility(NoteCore.getInstance().getRedCntModule()
                .getDeviceRedcnt(RedCntModule.RD_KEY_CHANGE_LOCK_PAGE) ? View.VISIBLE : View.GONE);
    }

    /**
     * The chosen wallpaper is a server image (a URL, shown from the image cache) or a local
     * cropped picture (a file path). With none the plain background stays.
     */
    private void showWallPaper() {
        String selected = SharePreferenceUtils.getStringPreference(this,
                NoteWallpaperModule.KEY_NOTE_SELECT_WALLPAPER + AppUtils.getUserId(), null);
        if (TextUtils.isEmpty(selected)) {
            wallpaperView.setImageDrawable(null);
        } else if (selected.startsWith("http")) {
            ImageShow.getInstance().displayImage(this, selected, wallpaperView);
        } else {
            ImageShow.getInstance().displayImageLocal(this, selected, wallpaperView);
        }
    }

    /**
     * The wallpaper screen is not shown over the keyguard, so the keyguard is dismissed first
     * (the user unlocks the phone), then the screen opens and this one closes.
     */
    private void openWallPapers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    WallPaperActivity.start(LockScreenActivity.this);
                    finish();
                }
            });
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            WallPaperActivity.start(this);
            finish();
        }
    }

    /**
     * A tapped note opens in the app (as a desktop widget's note does) once the keyguard is
     * dismissed, and this screen closes.
     */
    private void openNote(NoteInfo note) {
        final Intent intent = new Intent(this, MainHomeActivity.class).setAction("action_widget_note_data")
                .putExtra("intent_jump_to_type", note.getType())
                .putExtra("intent_jump_to_note_info", note.getNote_client_id());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A sideways drag moves the screen with the finger; let go beyond a third of the width and
     * it closes, otherwise it slides back.
     */
    boolean handleTouch(View view, MotionEvent motionEvent) {
        boolean fromRoot = view == rootView;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                dragging = false;
                return fromRoot;
            case MotionEvent.ACTION_MOVE: {
                float dx = motionEvent.getRawX() - downX;
                float dy = motionEvent.getRawY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                if (dragging) {
                    contentView.setTranslationX(dx);
                    contentView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / contentView.getWidth()));
                    return true;
                }
                return fromRoot;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!dragging) {
                    return fromRoot;
                }
                dragging = false;
                float dx = motionEvent.getRawX() - downX;
                int width = contentView.getWidth();
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > width / 3f) {
                    contentView.animate().translationX(dx > 0 ? width : -width).alpha(0f).setDuration(150)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }).start();
                } else {
                    contentView.animate().translationX(0).alpha(1f).setDuration(150).start();
                }
                return true;
            }
            default:
                return fromRoot || dragging;
        }
    }

    @Override
    public void showNotes(List<NoteInfo> list) {
        if (isFinishing()) {
            return;
        }
        noteAdapter.setNotes(list);
    }

    /**
     * Called once when the note is saved here and again when the server took it; the list is read
     * again each time so its title rows stay right.
     */
    @Override
    public void onNoteUpdated(NoteInfo note, boolean create) {
        if (isFinishing()) {
            return;
        }
        ((LockScreenView) getPresenter()).loadNotes();
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.transparent;
    }
}
