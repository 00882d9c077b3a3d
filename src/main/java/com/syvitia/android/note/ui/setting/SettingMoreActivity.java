/*
 * Builds one settings group, chosen by the section extra, out of SettingActivity's row builders.
 * Every change the user makes is written to ConfigMng and committed at once. Switch rows write on
 * each checked change. Choice rows open a SettingChooseDialog; on a pick they save the id, commit,
 * update the row's value text and dismiss the dialog. The lock group holds the most state: its
 * switches compare the new state with the stored one first, so code that resets a switch with
 * setChecked writes nothing, and onResume resyncs the group after the password page. Some choices
 * also reach other parts of the app: the UI state, the floating sidebar, the foreground service
 * and a calendar event.
 */
package com.syvitia.android.note.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.biometric.BiometricHelper;
import com.syvitia.android.note.desk_float.FloatWindowManager;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.service.NoteForegroundService;
import com.syvitia.android.note.ui.calendar.model.CalendarStartWeekUpdateEvent;
import com.syvitia.android.note.ui.setting.dialog.ConfirmDialog;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.FunctionEvent;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 更多设置: the rows of one setting group. Each row reads its value from ConfigMng and writes the
 * user's change back at once.
 */
public class SettingMoreActivity extends BaseActivity {
    /**
     * Key of the section id that launch writes and onCreate reads.
     */
    private static final String EXTRA_SECTION = "extra_section";

    /** 密码与应用锁 */
    static final int SECTION_LOCK = 1;
    /** 外观 */
    static final int SECTION_DISPLAY = 2;
    /** 侧边栏 */
    static final int SECTION_SIDEBAR = 3;
    /** 同步与下载 */
    static final int SECTION_SYNC = 4;
    /** 编辑 */
    static final int SECTION_EDIT = 5;
    /** 日历看板 */
    static final int SECTION_CALENDAR = 6;

    /**
     * Set once in onCreate; onResume uses it so that it touches the lock rows only when they were
     * built.
     */
    private int section;
    private ViewGroup content;
    /**
     * pwdValue and appLockSwitch are built only for the lock section and stay null in every other
     * section; biometricSwitch also needs a device that can authenticate.
     */
    private TextView pwdValue;
    private SwitchCompat appLockSwitch;
    private SwitchCompat biometricSwitch;

    public static void launch(Context context, int section) {
        Intent intent = new Intent(context, SettingMoreActivity.class);
        intent.putExtra(EXTRA_SECTION, section);
        // As in SettingActivity.start, NEW_TASK allows a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the top settings layout; only its ll_setting_content container is filled here.
        setContentView(R.layout.activity_setting);
        titleBar.setBackClickFinish(this);
        content = findViewById(R.id.ll_setting_content);

        // A missing extra, or any id outside 1 to 6, ends in the display group: 0 and 9 both build
        // the appearance rows.
        section = getIntent().getIntExtra(EXTRA_SECTION, SECTION_DISPLAY);
        switch (section) {
            case SECTION_LOCK:
                setTitle(getString(R.string.settings_txt_section_lock));
                buildLockRows();
                break;
            case SECTION_SIDEBAR:
                setTitle(getString(R.string.settings_txt_section_sidebar));
                buildSidebarRows();
                break;
            case SECTION_SYNC:
                setTitle(getString(R.string.settings_txt_section_sync));
                buildSyncRows();
                break;
            case SECTION_EDIT:
                setTitle(getString(R.string.settings_txt_section_edit));
                buildEditRows();
                break;
            case SECTION_CALENDAR:
                setTitle(getString(R.string.settings_txt_section_calendar));
                buildCalendarRows();
                break;
            case SECTION_DISPLAY:
            default:
                setTitle(getString(R.string.settings_txt_section_display));
                buildDisplayRows();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock group has pwdValue and appLockSwitch, so other sections skip the refresh.
        if (section == SECTION_LOCK) {
            // The password page may have set or cleared the password (and with it the app lock).
            refreshLockRows();
        }
    }

    /**
     * Each ConfigMng write in this class is followed by this call, so every change is committed
     * right after it is made.
     */
    private static void commit() {
        ConfigMng.getInstance().commitSync();
    }

    // ---------------------------------------------------------------- password and app lock

    private void buildLockRows() {
        // The value starts empty; refreshLockRows fills it in onResume, which runs after onCreate.
        View pwdRow = SettingActivity.addRow(content, R.string.settings_txt_note_pwd, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdSettingActivity.start(SettingMoreActivity.this);
            }
        });
        pwdValue = pwdRow.findViewById(R.id.tv_row_value);

        appLockSwitch = SettingActivity.addSwitchRow(content, R.string.settings_txt_app_lock, ConfigMng.getIsAppLock(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Equal states mean code has just set the switch to what is already
                        // stored, through setAppLock, the hint's cancel, refreshLockRows or the
                        // biometric callbacks' pattern, so nothing is written. For example,
                        // setAppLock(true) without a password unchecks the switch; the listener
                        // sees false, the stored flag is still false, and it returns here.
                        if (isChecked == ConfigMng.getIsAppLock()) {
                            return;
                        }
                        // Until the hint is answered, the switch shows checked while nothing is
                        // stored; the dialog's answer settles it.
                        if (isChecked && !ConfigMng.getLockAppHint()) {
                            // The first time, the app lock is explained before it is turned on.
                            showAppLockHint();
                            return;
                        }
                        setAppLock(isChecked);
                    }
                });

        // If creation throws, the helper stays null and the biometric row is left out.
        BiometricHelper biometricHelper = null;
        try {
            biometricHelper = BiometricHelper.create(this);
        } catch (Exception e) {
        }
        if (biometricHelper != null && biometricHelper.canAuthenticate()) {
            // A final copy, so the anonymous listener below can use it.
            final BiometricHelper helper = biometricHelper;
            biometricSwitch = SettingActivity.addSwitchRow(content, R.string.settings_txt_biometric, ConfigMng.getBiometricStatus(),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == ConfigMng.getBiometricStatus()) {
                                return;
                            }
                            // Turning biometrics off needs no check and is stored at once.
                            if (!isChecked) {
                                ConfigMng.setBiometricStatus(false);
                                commit();
                                return;
                            }
                            // Turned on only after a fingerprint has matched once.
                            helper.authenticate(new BiometricHelper.AuthCallback() {
                                @Override
                                public void onSucceeded() {
                                    ConfigMng.setBiometricStatus(true);
                                    commit();
                                }

                                // A failed match changes nothing here: the switch stays on and
                                // nothing is stored.
                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // Unchecking fires the listener with false, which equals the
                                    // still-false stored status, so it returns without writing;
                                    // the same holds for onCancel.
                                    biometricSwitch.setChecked(false);
                                }

                                @Override
                                public void onCancel() {
                                    biometricSwitch.setChecked(false);
                                }
                            });
                        }
                    });
        }

        // Both answers mark this hint as shown, so it appears only on the first visit, whichever
        // button is pressed.
        if (!ConfigMng.getLockNoteHint()) {
            // The first visit explains what the note password locks.
            ConfirmDialog dialog = ConfirmDialog.show(this);
            dialog.setContent(getString(R.string.settings_txt_lock_note_hint));
            dialog.listener = new ConfirmDialog.Listener() {
                @Override
                public void confirm() {
                    ConfigMng.setLockNoteHint(true);
                    commit();
                }

                @Override
                public void cancel() {
                    ConfigMng.setLockNoteHint(true);
                    commit();
                }
            };
        }
    }

    /**
     * Shown the first time the app lock is switched on. Confirming records the hint and goes on to
     * setAppLock(true). Cancelling only unchecks the switch; the hint flag stays unset, so the
     * hint shows again on the next attempt.
     */
    private void showAppLockHint() {
        ConfirmDialog dialog = ConfirmDialog.show(this);
        dialog.setContent(getString(R.string.settings_txt_lock_app_hint));
        dialog.listener = new ConfirmDialog.Listener() {
            @Override
            public void confirm() {
                ConfigMng.setLockAppHint(true);
                commit();
                setAppLock(true);
            }

            @Override
            public void cancel() {
                // The listener then sees false against a stored false and returns without writing.
                appLockSwitch.setChecked(false);
            }
        };
    }

    /**
     * Lock type 1 is the app lock. Without a password the password page opens first; it turns the
     * app lock on once the password is saved.
     */
    private void setAppLock(boolean open) {
        // Turning on stores lock type 1 first, even when the password check below then sends the
        // user to the password page instead.
        if (open) {
            ConfigMng.setLockType(1);
            commit();
            // An empty stored password means the lock has nothing to check against. The switch is
            // reset and the password page opens; when this page resumes, refreshLockRows shows
            // whatever lock state the password page left.
            if (TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", ""))) {
                appLockSwitch.setChecked(false);
                PwdSettingActivity.start(this);
                return;
            }
            // The user is inside the app already, so this session stays unlocked.
            isUnlocked = true;
            ConfigMng.setIsAppLock(true);
            commit();
            // The event carries 1 when the lock is turned on and -1 when it is turned off.
            EventManager.getInstance().onEvent(new FunctionEvent(6, 1));
        } else {
            ConfigMng.setIsAppLock(false);
            commit();
            EventManager.getInstance().onEvent(new FunctionEvent(6, -1));
        }
    }

    private void refreshLockRows() {
        // Reads the same password key that setAppLock checks, so the row text and the lock rule
        // agree.
        boolean hasPwd = !TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", ""));
        pwdValue.setText(hasPwd ? R.string.settings_txt_pwd_set : R.string.settings_txt_pwd_not_set);
        // Only a mismatch is corrected. The listener that setChecked fires then finds the new
        // state equal to the stored one and writes nothing.
        if (appLockSwitch.isChecked() != ConfigMng.getIsAppLock()) {
            appLockSwitch.setChecked(ConfigMng.getIsAppLock());
        }
    }

    // ---------------------------------------------------------------- appearance

    private void buildDisplayRows() {
        // Created without a listener, then given one, because the click handler needs themeValue
        // from this row.
        View themeRow = SettingActivity.addRow(content, R.string.settings_txt_note_theme, getThemeName(ConfigMng.getNoteThemeType()), null);
        final TextView themeValue = themeRow.findViewById(R.id.tv_row_value);
        themeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SettingChooseInfo> list = new ArrayList<>();
                // Following the system works only where the platform has a night mode.
                if (AppUtils.isDarkThemeSupportFollowSystem()) {
                    // Id -1 means follow the system. getThemeName maps 1 to the dark name and
                    // every other id to the light one.
                    list.add(new SettingChooseInfo(-1, getThemeName(-1), null));
                }
                list.add(new SettingChooseInfo(0, getThemeName(0), null));
                list.add(new SettingChooseInfo(1, getThemeName(1), null));
                final SettingChooseDialog dialog = SettingChooseDialog.create(SettingMoreActivity.this);
                dialog.setData(list);
                dialog.chooseListener = new SettingChooseDialog.ChooseListener() {
                    @Override
                    public void onChoose(SettingChooseInfo chooseInfo) {
                        // The chosen id is stored as the theme type, and AppController.initUiState
                        // is called only after it has been committed.
                        ConfigMng.setNoteThemeType(chooseInfo.id);
                        commit();
                        AppController.initUiState(SettingMoreActivity.this);
                        // Only after that does the row show the chosen name, taken from the list
                        // entry rather than looked up again.
                        themeValue.setText(chooseInfo.text);
                        dialog.dismiss();
                    }
                };
            }
        });

        // Writes the dark theme flag only; unlike the theme choice, it calls no UI update here.
        SettingActivity.addSwitchRow(content, R.string.settings_txt_dark_theme, ConfigMng.getDarkThemeStatus(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setDarkThemeStatus(isChecked);
                        commit();
                    }
                });

        // Ids 0 and 1 double as indexes into this array.
        final int[] dataTypeNames = {R.string.settings_txt_data_type_all, R.string.settings_txt_data_type_no_category};
        View dataTypeRow = SettingActivity.addRow(content, R.string.settings_txt_data_type,
                getString(dataTypeNames[ConfigMng.getMainDataType() == 1 ? 1 : 0]), null);
        final TextView dataTypeValue = dataTypeRow.findViewById(R.id.tv_row_value);
        dataTypeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SettingChooseInfo> list = new ArrayList<>();
                list.add(new SettingChooseInfo(0, getString(dataTypeNames[0]), null));
                list.add(new SettingChooseInfo(1, getString(dataTypeNames[1]), null));
                final SettingChooseDialog dialog = SettingChooseDialog.create(SettingMoreActivity.this);
                dialog.setData(list);
                dialog.chooseListener = new SettingChooseDialog.ChooseListener() {
                    @Override
                    public void onChoose(SettingChooseInfo chooseInfo) {
                        ConfigMng.setMainDataType(chooseInfo.id);
                        commit();
                        dataTypeValue.setText(chooseInfo.text);
                        dialog.dismiss();
                    }
                };
            }
        });
    }

    private String getThemeName(int type) {
        if (type == -1) {
            return getString(R.string.settings_txt_theme_system);
        }
        return getString(type == 1 ? R.string.settings_txt_theme_dark : R.string.settings_txt_theme_light);
    }

    // ---------------------------------------------------------------- sidebar

    private void buildSidebarRows() {
        // Each sidebar switch writes its own flag and commits on every change, with no other
        // effect here.
        SettingActivity.addSwitchRow(content, R.string.settings_txt_sidebar_hide, ConfigMng.getSidebarHideStatus(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setSidebarHideStatus(isChecked);
                        commit();
                    }
                });
        SettingActivity.addSwitchRow(content, R.string.settings_txt_sidebar_lock, ConfigMng.getSidebarLockPos(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setSidebarLockPos(isChecked);
                        commit();
                    }
                });
        SettingActivity.addSwitchRow(content, R.string.settings_txt_sidebar_show_way, ConfigMng.getSidebarShowWay(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setSidebarShowWay(isChecked);
                        commit();
                    }
                });

        // true puts the sidebar on the left edge, false (the default) on the right.
        final int[] sideNames = {R.string.settings_txt_sidebar_right, R.string.settings_txt_sidebar_left};
        View positionRow = SettingActivity.addRow(content, R.string.settings_txt_sidebar_position,
                getString(sideNames[ConfigMng.getSidebarPosition() ? 1 : 0]), null);
        final TextView positionValue = positionRow.findViewById(R.id.tv_row_value);
        positionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SettingChooseInfo> list = new ArrayList<>();
                // The left option, id 1, is listed first. The id, not the list position, decides
                // what is stored: 1 stores true and 0 stores false.
                list.add(new SettingChooseInfo(1, getString(sideNames[1]), null));
                list.add(new SettingChooseInfo(0, getString(sideNames[0]), null));
                final SettingChooseDialog dialog = SettingChooseDialog.create(SettingMoreActivity.this);
                dialog.setData(list);
                dialog.chooseListener = new SettingChooseDialog.ChooseListener() {
                    @Override
                    public void onChoose(SettingChooseInfo chooseInfo) {
                        ConfigMng.setSidebarPosition(chooseInfo.id == 1);
                        commit();
                        positionValue.setText(chooseInfo.text);
                        dialog.dismiss();
                        // A shown sidebar moves to the new edge.
                        if (ConfigMng.getMenuSidebarFloatStatus()) {
                            // The floating window is closed and shown again only after the new
                            // position is committed and the dialog dismissed.
                            FloatWindowManager.getInstance().close();
                            FloatWindowManager.getInstance().show(true);
                        }
                    }
                };
            }
        });
    }

    // ---------------------------------------------------------------- sync and download

    private void buildSyncRows() {
        // The position of each name is the stored mode value, so reordering these arrays changes
        // what each stored value means.
        final int[] syncNames = {R.string.settings_txt_sync_all, R.string.settings_txt_sync_wifi, R.string.settings_txt_sync_manual};
        addChoiceRow(R.string.settings_txt_sync_mode, syncNames, ConfigMng.getSyncAutoMode(), new ChoiceSaver() {
            @Override
            public void save(int id) {
                ConfigMng.setSyncAutoMode(id);
            }
        });
        final int[] downloadNames = {R.string.settings_txt_download_all, R.string.settings_txt_download_wifi, R.string.settings_txt_download_open};
        addChoiceRow(R.string.settings_txt_download_mode, downloadNames, ConfigMng.getDownLoadMode(), new ChoiceSaver() {
            @Override
            public void save(int id) {
                ConfigMng.setDownLoadMode(id);
            }
        });
    }

    /**
     * Lets addChoiceRow store a pick without knowing which setting it writes; addChoiceRow commits
     * after save, so savers do not commit themselves.
     */
    private interface ChoiceSaver {
        void save(int id);
    }

    /**
     * A row whose value is one of names; the choice id is the index in names.
     */
    private void addChoiceRow(int titleRes, final int[] names, int current, final ChoiceSaver saver) {
        // A stored value outside the array only affects what is shown: with three names, a stored
        // 5 displays names[0], and nothing is written until the user picks.
        int index = current >= 0 && current < names.length ? current : 0;
        View row = SettingActivity.addRow(content, titleRes, getString(names[index]), null);
        final TextView valueText = row.findViewById(R.id.tv_row_value);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SettingChooseInfo> list = new ArrayList<>();
                // Ids are list positions, matching the index rule above, so the saver receives 0
                // to names.length - 1.
                for (int i = 0; i < names.length; i++) {
                    list.add(new SettingChooseInfo(i, getString(names[i]), null));
                }
                final SettingChooseDialog dialog = SettingChooseDialog.create(SettingMoreActivity.this);
                dialog.setData(list);
                dialog.chooseListener = new SettingChooseDialog.ChooseListener() {
                    @Override
                    public void onChoose(SettingChooseInfo chooseInfo) {
                        // The saver writes, this commit persists the value, and only then does the
                        // row show the chosen text.
                        saver.save(chooseInfo.id);
                        commit();
                        valueText.setText(chooseInfo.text);
                        dialog.dismiss();
                    }
                };
            }
        });
    }

    // ---------------------------------------------------------------- editing

    private void buildEditRows() {
        // Each edit switch writes its flag and commits on every change; only the notification
        // switch does more.
        SettingActivity.addSwitchRow(content, R.string.settings_txt_clip, ConfigMng.getClipEnable(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setClipEnable(isChecked);
                        commit();
                    }
                });
        SettingActivity.addSwitchRow(content, R.string.settings_txt_wave_btn, ConfigMng.getShowWaveBtn(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setShowWaveBtn(isChecked);
                        commit();
                    }
                });
        SettingActivity.addSwitchRow(content, R.string.settings_txt_menu_notification, ConfigMng.getMenuNotificationStatus(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ConfigMng.setMenuNotificationStatus(isChecked);
                        commit();
                        // The notification bar entry is the foreground service's notification.
                        Intent intent = new Intent(SettingMoreActivity.this, NoteForegroundService.class);
                        // The service is started or stopped only after the new flag has been
                        // committed.
                        if (isChecked) {
                            startService(intent);
                        } else {
                            stopService(intent);
                        }
                    }
                });
    }

    // ---------------------------------------------------------------- calendar

    private void buildCalendarRows() {
        // Stored values: 0 = the platform default, 1 = Sunday, 2 = Monday, 7 = Saturday.
        final int[] ids = {0, 1, 2, 7};
        final int[] names = {R.string.settings_txt_week_default, R.string.settings_txt_week_sunday,
                R.string.settings_txt_week_monday, R.string.settings_txt_week_saturday};
        // The stored value is matched against ids, not used as an index: a stored 7 picks index 3,
        // the Saturday name. A value not in ids leaves index 0, the default label. The loop has no
        // break, but ids holds no duplicates, so at most one index matches.
        int current = ConfigMng.getCalendarStartWeek();
        int index = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == current) {
                index = i;
            }
        }
        View row = SettingActivity.addRow(content, R.string.settings_txt_start_week, getString(names[index]), null);
        final TextView valueText = row.findViewById(R.id.tv_row_value);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SettingChooseInfo> list = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    // The list carries the stored ids, so chooseInfo.id can be written back as is.
                    list.add(new SettingChooseInfo(ids[i], getString(names[i]), null));
                }
                final SettingChooseDialog dialog = SettingChooseDialog.create(SettingMoreActivity.this);
                dialog.setData(list);
                dialog.chooseListener = new SettingChooseDialog.ChooseListener() {
                    @Override
                    public void onChoose(SettingChooseInfo chooseInfo) {
                        ConfigMng.setCalendarStartWeek(chooseInfo.id);
                        commit();
                        // Posted after the commit, so the event is sent once the new start day is
                        // stored.
                        EventBus.getDefault().post(new CalendarStartWeekUpdateEvent());
                        valueText.setText(chooseInfo.text);
                        dialog.dismiss();
                    }
                };
            }
        });
    }
}
