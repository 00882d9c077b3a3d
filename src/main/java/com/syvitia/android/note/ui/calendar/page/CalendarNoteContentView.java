/*
 * Shows the notes attached to one calendar day and handles note selection and bulk actions on
 * them. bind loads the day's notes by the scheme ids in CalendarInfo, newest first, into a
 * MainNoteAdapter. A long-press selection, reported through onBeforeChange, shows
 * CalendarContentTopView and locks the surrounding pager. The top bar's buttons then act on the
 * adapter's selected notes through NoteContentPresenter, and finishSelection unlocks the pager and
 * hides the bar again. Asynchronous presenter work reports back through onSuccess; create buttons
 * and count changes are published on EventBus for other screens to handle.
 */
package com.syvitia.android.note.ui.calendar.page;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.DensityUtil;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.ui.calendar.listener.CalendarDataListener;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.calendar.model.ContentViewBottomBarClickEvent;
import com.syvitia.android.note.ui.calendar.view.CalendarContentTopView;
import com.syvitia.android.note.ui.calendar.view.CalendarNoDataView;
import com.syvitia.android.note.ui.main.presenter.AccountPresenter;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.dialog.DialogSelectNoteItemBg;
import com.syvitia.android.note.ui.main.dialog.DialogShareNote;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.view.MainControlViewpager;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.ShareImageActivity;
import com.syvitia.android.note.ui.notecontent.TaskNoteActivity;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.ui.widget.AnimationShowUtils;
import com.syvitia.android.note.utils.ListUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalendarNoteContentView extends RelativeLayout implements View.OnClickListener, CalendarDataListener {

    private final String TAG = CalendarNoteContentView.class.getSimpleName();

    private FrameLayout                     menuContainer;
    private TextView                        monthDayText;
    private TextView                        yearText;
    private RecyclerView mRecyclerView;
    private CalendarNoDataView emptyView;

    /**
     * Action bar for selection mode, placed inside menuContainer and kept GONE except while notes
     * are selected.
     */
    public  CalendarContentTopView              topView;

    NoteContentPresenter noteOperator;

    public MainNoteAdapter                  noteAdapter;

    private AccountPresenter                    accountPresenter;
    private String[]                            monthNames;
    /**
     * Day shown by this page; null until bind runs, and passed on to note editors, reminders and
     * bottom-bar events.
     */
    private CalendarInfo calendarInfo;

    /**
     * Tracks the pager's scroll lock: false while a selection is active (onBeforeChange), true
     * again after finishSelection.
     */
    private boolean scrollEnabled = true;

    private MainControlViewpager viewPager;

    public CalendarNoteContentView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the page layout and wires the list, the empty placeholder and the selection bar; no
     * note data is loaded until bind is called.
     */
    public CalendarNoteContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_calendar_note_pager, this);
        menuContainer =  findViewById(R.id.menuView);
        monthNames = getContext().getResources().getStringArray(R.array.month_string_array);
        monthDayText = findViewById(R.id.monthDay);
        yearText = findViewById(R.id.year);

        mRecyclerView = findViewById(R.id.noteList);
        emptyView = findViewById(R.id.emptyView);
        // The empty-state icon is forced to a 60dp square, and the placeholder starts visible so
        // the page shows the empty prompt before any data arrives.
        int iconWidth = DensityUtil.dp2px(60);
        int iconHeight = DensityUtil.dp2px(60);
        ViewGroup.LayoutParams layoutParams = emptyView.iconView.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;
        emptyView.iconView.setLayoutParams(layoutParams);
        String tip = getResources().getString(R.string.index_txt_none);
        Drawable icon = emptyView.getResources().getDrawable(R.drawable.ic_note_prompt_icon);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.iconView.setVisibility(View.VISIBLE);
        if (icon != null) {
            emptyView.iconView.setImageDrawable(icon);
        }
        if (!TextUtils.isEmpty(tip)) {
            emptyView.tipView.setText(tip);
        }

        // One adapter instance serves both the list and topView, so the bar reads the same
        // selection state the list draws.
        noteAdapter = new MainNoteAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(3)));
        mRecyclerView.setAdapter(noteAdapter);

        // The bar starts GONE and appears only when onBeforeChange animates it in.
        topView = new CalendarContentTopView(getContext(), topViewListener, noteAdapter);
        menuContainer.addView(topView);
        topView.setVisibility(View.GONE);

        // Adapter callbacks: every filter hook returns false, so the adapter shows this day's
        // notes without shared, pinned, archive or reminder filtering.
        noteAdapter.listener = new MainNoteAdapter.NoteAdapterListener() {
            // Selection ends automatically once the adapter has no notes left.
            @Override
            public void onEmpty() {
                finishSelection();
            }

            // When every note is selected, the option item and button are disabled after the
            // select state is applied, so they stay off even if setSelectState enabled them.
            @Override
            public void onNotesChanged(boolean selectAll, boolean topEnabled ,int selectedCount, int textCount) {
                topView.setSelectState(selectAll, topEnabled);
                if (noteAdapter.notes.size() == selectedCount) {
                    CalendarContentTopView view = topView;
                    view.setItemEnabled(view.optionItem, false);
                    view.optionButton.setEnabled(false);
                }
                topView.setReminderState(textCount);
            }

            // Fires as selection mode begins: locks pager swipes so the day page cannot change
            // mid-selection, then slides the bar in and clears its earlier state.
            @Override
            public void onBeforeChange() {
                viewPager.setEnableScroll(false);
                scrollEnabled = false;
                AnimationShowUtils.slideDownAndFadeIn(topView, 300);
                topView.reset();
            }

            @Override
            public boolean isSharedFilter() {
                return false;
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
            public boolean isRemindFilter() {
                return false;
            }

            // Routes to an editor by note type: 4 opens the task editor, 2 the voice editor, and
            // every other type the image-text editor. The context is cast to Activity, so the view
            // must live in an Activity.
            @Override
            public void onNoteClick(NoteInfo info) {
                if(info.getType()==4){
                    TaskNoteActivity.startTaskNote((Activity) getContext(), NoteContentEvent.OPER_EDIT, calendarInfo, info.getNote_client_id());
                }else if(info.getType() == 2){
                    VoiceEditActivity.startWithCalendar((Activity) getContext(),
                            NoteContentEvent.OPER_EDIT, calendarInfo, info.getNote_client_id());
                }else {
                    ImageTextNoteActivity.startImageTextNote((Activity) getContext(), NoteContentEvent.OPER_EDIT, calendarInfo, info.getNote_client_id());
                }
            }
        };
        // Enables selection in the adapter and detaches any drag helper, so items can be selected
        // but not reordered.
        noteAdapter.selectable = true;
        noteAdapter.touchHelper = null;

        // All five create buttons share onClick, which forwards only the view id.
        findViewById(R.id.noteCreate).setOnClickListener(this);
        findViewById(R.id.noteCreateTask).setOnClickListener(this);
        findViewById(R.id.noteCreateVoice).setOnClickListener(this);
        findViewById(R.id.noteCreatePhoto).setOnClickListener(this);
        findViewById(R.id.noteCreateImage).setOnClickListener(this);
    }

    /**
     * Must be called before selection or any top-bar action, since finishSelection and the actions
     * dereference viewPager, noteOperator and accountPresenter.
     */
    public void bind(MainControlViewpager viewPager, CalendarInfo calendarInfo, NoteContentPresenter noteOperator, AccountPresenter accountPresenter) {
        this.viewPager = viewPager;
        this.viewPager.setEnableScroll(true);
        this.calendarInfo = calendarInfo;
        this.noteOperator = noteOperator;
        this.accountPresenter = accountPresenter;
        List<CalendarInfo.Scheme> schemes = calendarInfo.schemes;
        // calendarInfo.month is 1-based while the array is 0-based: month 3, day 7 shows the third
        // month name followed by " 7".
        monthDayText.setText(monthNames[calendarInfo.month - 1] + " " + calendarInfo.day);
        yearText.setText(calendarInfo.year + "");
        // Each scheme id is looked up as a note; ids with no stored note are skipped, so the empty
        // view can still appear when schemes exist but none resolve.
        if (schemes != null && schemes.size() > 0) {
            List<NoteInfo> noteInfos = new ArrayList<>();
            for (CalendarInfo.Scheme scheme : schemes) {
                NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(scheme.schemeId);
                if (noteInfo != null) {
                    NoteColorUtil.initNote(noteInfo);
                    noteInfos.add(noteInfo);
                }
            }
            if (ListUtils.isEmpty(noteInfos)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Newest notes first
            Collections.sort(noteInfos, new Comparator<NoteInfo>() {
                @Override
                public int compare(NoteInfo o1, NoteInfo o2) {
                    return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                }
            });
            // The sort compares o2 to o1, so a note with createTime 2000 comes before one with
            // 1000.
            noteAdapter.setNotes(noteInfos);
            updatePasswordState();
        } else {
            //Empty data
            emptyView.setVisibility(View.VISIBLE);
            noteAdapter.setNotes(new ArrayList<NoteInfo>());
            updatePasswordState();
        }
    }

    /**
     * Secret notes are marked only when a non-empty local password is stored and the note-password
     * switch is on; either missing turns the flag off.
     */
    private void updatePasswordState() {
        if (!TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "")) && ConfigMng.getNotePwdStatus()) {
            noteAdapter.secretEnabled = true;
        } else {
            noteAdapter.secretEnabled = false;
        }
    }

    /**
     * The receiver of ContentViewBottomBarClickEvent decides what to create from the clicked view
     * id and the current day.
     */
    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new ContentViewBottomBarClickEvent(view.getId(), calendarInfo));
    }

    /**
     * Handlers for the selection bar; each acts on noteAdapter.getSelectedNotes() at the moment of
     * the click.
     */
    CalendarContentTopView.CalendarTopViewListener topViewListener = new CalendarContentTopView.CalendarTopViewListener() {
        // After select-all, works out a shared reminder state: 3 for a note with calendar time
        // above zero, 0 for one without, -2 once the selected notes disagree.
        @Override
        public void onSelectAllChanged(boolean all) {
            if (noteAdapter != null) {
                noteAdapter.setAllSelected(all);
                topView.setSelectState(all, all);
                if (all) {
                    // -1 marks no note seen yet. Example: notes with calendar times 5, 0 give type
                    // 3 after the first and -2 after the second, and the bar receives each step.
                    int type = -1;
                    for (int i = 0; i < noteAdapter.getSelectedNotes().size(); i++) {
                        NoteInfo noteInfo = noteAdapter.getSelectedNotes().get(i);
                        if (type != -1) {
                            if (type != (noteInfo.getCalendarTime() > 0 ? 3 : 0)) {
                                type = -2;
                            }
                        } else {
                            type = noteInfo.getCalendarTime() > 0 ? 3 : 0;
                        }
                        topView.setReminderState(type);
                    }
                }
            }
        }

        // Opens the background picker and disables the bar's menu until the dialog is dismissed.
        @Override
        public void onBackgroundClick() {
            EventManager.getInstance().onEvent(new TagClick("A00000024"));
            AppController.logEvent("ClickBackground");
            if (noteAdapter.getSelectedNotes().size() == 1) {
                NoteInfo note = noteAdapter.getSelectedNotes().get(0);
                // A single selection opens the picker on that note's current colour (-1 when none
                // is set) and letter id; a multiple selection opens it with no preset.
                int color = note.getBgColor() != null ? note.getBgColor() : -1;
                long letterId = accountPresenter.getLetterId(note);
                new DialogSelectNoteItemBg(getContext(), color, letterId, new DialogSelectNoteItemBg.ItemBgSelectListener() {
                    @Override
                    public void onBgSelected(int color, long letterId) {
                        ((BaseActivity) getContext()).showLoading(true);
                        // A letter id above zero wins over a colour; a colour below zero with no
                        // letter does nothing. This view is the callback, so onSuccess later hides
                        // the loading shown here.
                        if (letterId > 0) {
                            noteOperator.setNotesLetterColor(noteAdapter.getSelectedNotes(), letterId, CalendarNoteContentView.this);
                        } else if (color >= 0) {
                            noteOperator.setNotesBgColor(noteAdapter.getSelectedNotes(), color, CalendarNoteContentView.this);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        topView.setMenuEnabled(true);
                    }
                }, accountPresenter.getCurrAccountInfo());
                topView.setMenuEnabled(false);
            } else {
                // Same selection handling as the single-note branch, without preset colour or
                // letter.
                new DialogSelectNoteItemBg(getContext(), new DialogSelectNoteItemBg.ItemBgSelectListener() {
                    @Override
                    public void onBgSelected(int color, long letterId) {
                        ((BaseActivity) getContext()).showLoading(true);
                        if (letterId > 0) {
                            noteOperator.setNotesLetterColor(noteAdapter.getSelectedNotes(), letterId, CalendarNoteContentView.this);
                        } else if (color >= 0) {
                            noteOperator.setNotesBgColor(noteAdapter.getSelectedNotes(), color, CalendarNoteContentView.this);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        topView.setMenuEnabled(true);
                    }
                }, accountPresenter.getCurrAccountInfo());
                topView.setMenuEnabled(false);
            }
        }

        // More than one selected note is joined into one plain-text share; exactly one opens the
        // share dialog with text, system and image options.
        @Override
        public void onShareClick() {
            EventManager.getInstance().onEvent(new TagClick("A00000023"));
            List<NoteInfo> noteInfos = noteAdapter.getSelectedNotes();
            // Each note contributes its title line, if configured, and its body; types other than
            // 1, 2, 3 and 4 add nothing.
            if (noteInfos.size() > 1) {
                StringBuffer str = new StringBuffer();
                for (NoteInfo selectedNote: noteInfos) {
                    // Notes with isSecret == 1 are left out of the combined text.
                    if(selectedNote.getIsSecret() == 1) {//加密笔记不能分享
                        continue;
                    }
                    // Types 1 and 3 hold ImageTextNote JSON, whose rich text is turned into plain
                    // text before it is appended.
                    if (selectedNote.getType() == 1||selectedNote.getType() == 3) {
                        //图文笔记
                        ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(selectedNote.getContent(), new TypeToken<ImageTextNote>() {
                        }.getType());
                        if (selectedNote.mNoteConfig != null) {
                            str.append(selectedNote.mNoteConfig.getTitle());
                            str.append("\n");
                        }
                        if (imageTextNote != null) {
                            str.append(NoteColorUtil.toPlainText(imageTextNote.getText()));
                            str.append("\n");
                        }
                    } else if (selectedNote.getType() == 2) {
                        //语音笔记
                        List<VoicesNote> voicesNotes = GsonUtil.getInstance().fromJson(selectedNote.getContent(), new TypeToken<List<VoicesNote>>() {
                        }.getType());
                        if (selectedNote.mNoteConfig != null) {
                            str.append(selectedNote.mNoteConfig.getTitle());
                            str.append("\n");
                        }
                        // A voice note's content is a JSON list of VoicesNote; each entry's text
                        // goes on its own line, and unparsable content (null) adds only the title.
                        for (int i = 0; voicesNotes != null && i < voicesNotes.size(); i++) {
                            str.append(voicesNotes.get(i).getText());
                            str.append("\n");
                        }
                    } else if (selectedNote.getType() == 4) {
                        //任务笔记
                        List<NTaskInfo> notes = GsonUtil.getInstance().fromJson(selectedNote.getContent(), new TypeToken<List<NTaskInfo>>() {
                        }.getType());
                        if (selectedNote.mNoteConfig != null) {
                            str.append(selectedNote.mNoteConfig.getTitle());
                            str.append("\n");
                        }
                        // Task lines are prefixed with a checked box for status 1 and an empty box
                        // for any other status.
                        for (int i = 0; notes != null && i < notes.size(); i++) {
                            NTaskInfo nTaskInfo = notes.get(i);
                            if (nTaskInfo.getStatus() == 1) {
                                str.append("☑ ");
                                str.append(nTaskInfo.getText());
                                str.append("\n");
                            } else {
                                str.append("☐ ");
                                str.append(nTaskInfo.getText());
                                str.append("\n");
                            }
                        }
                    }
                }
                // Selection ends right after the combined share, unlike the single-note path,
                // which leaves selection open while its dialog is up.
                TextShareHelper.shareTextToApps(getContext(), str.toString());
                finishSelection();
            } else {
                String shareText= "";
                // Single-note path: the text is built from the first selected note with the same
                // per-type rules, except the image-text body gets no trailing newline.
                NoteInfo noteInfo = noteInfos.get(0);
                if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
                    ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>() {
                    }.getType());
                    StringBuffer str = new StringBuffer();
                    if (noteInfo.mNoteConfig != null) {
                        str.append(noteInfo.mNoteConfig.getTitle());
                        str.append("\n");
                    }
                    if (imageTextNote != null) {
                        str.append(NoteColorUtil.toPlainText(imageTextNote.getText()));
                    }
                    shareText = str.toString();
                } else if (noteInfo.getType() == 2) {
                    //语音笔记
                    List<VoicesNote> voicesNotes = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<VoicesNote>>() {
                    }.getType());
                    StringBuffer str = new StringBuffer();
                    if (noteInfo.mNoteConfig != null) {
                        str.append(noteInfo.mNoteConfig.getTitle());
                        str.append("\n");
                    }
                    if (voicesNotes != null) {
                        for (VoicesNote voicesNote: voicesNotes) {
                            str.append(voicesNote.getText());
                            str.append("\n");
                        }
                    }
                    shareText = str.toString();
                } else if (noteInfo.getType() == 4) {
                    //任务笔记
                    List<NTaskInfo> notes = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {
                    }.getType());
                    StringBuffer str = new StringBuffer();
                    if (noteInfo.mNoteConfig != null) {
                        str.append(noteInfo.mNoteConfig.getTitle());
                        str.append("\n");
                    }
                    if (notes != null) {
                        for (NTaskInfo taskInfo: notes) {
                            if (taskInfo.getStatus() == 1) {
                                str.append("☑ ");
                                str.append(taskInfo.getText());
                                str.append("\n");
                            } else {
                                str.append("☐ ");
                                str.append(taskInfo.getText());
                                str.append("\n");
                            }
                        }
                    }
                    shareText = str.toString();
                }
                // Copied into a final local so the dialog's anonymous listener can capture it.
                final String finalShareText = shareText;
                // Only the share callbacks act; the copy, delete and lock callbacks of the dialog
                // do nothing here.
                DialogShareNote shareNote = new DialogShareNote(getContext(), new DialogShareNote.ShareNoteListener() {
                    @Override
                    public void onTextShare() {
                        TextShareHelper.shareTextToApps(getContext(), finalShareText);
                    }

                    @Override
                    public void onSystemShare() {
                        ShareUtil.shareText(getContext(), finalShareText);
                        ToastUtil.show(getContext().getResources().getString(R.string.index_txt_operate));
                    }

                    @Override
                    public void onImageShare() {
                        // Image sharing passes only the note's client id, so the image screen
                        // loads the note itself.
                        ShareImageActivity.startByClientId((Activity) getContext(), noteInfo.getNote_client_id());
                    }

                    @Override
                    public void onNoteCopy(NoteInfo note) {}

                    @Override
                    public void onNoteDelete(NoteInfo note) {}

                    @Override
                    public void onNoteLock(NoteInfo note) {}
                }, accountPresenter.getCurrAccountInfo(), noteInfo.getNote_client_id(), false);
                shareNote.show();
            }
        }

        // Sets reminders for the selected notes, starting the time picker on this page's day.
        @Override
        public void onReminderClick() {
            EventManager.getInstance().onEvent(new TagClick("A00000019"));
            AppController.logEvent("ClickReminder");
            // Month is shifted to Calendar's 0-based months: calendarInfo.month 12 becomes
            // Calendar.MONTH 11. Hour and minute stay at the current time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, CalendarNoteContentView.this.calendarInfo.year);
            calendar.set(Calendar.MONTH, CalendarNoteContentView.this.calendarInfo.month - 1);
            calendar.set(Calendar.DATE, CalendarNoteContentView.this.calendarInfo.day);
            NoteContentPresenter presenter = noteOperator;
            List<NoteInfo> selectedNotes = noteAdapter.getSelectedNotes();
            // Selection ends right after the picker is launched, not when a time is picked.
            presenter.remindHelper.pickRemindTime((Activity) getContext(), selectedNotes, calendar);
            finishSelection();
        }

        // Moves the selected notes to trash, drops them from the list, ends selection, and posts a
        // recount event carrying no day or notes.
        @Override
        public void onDeleteClick() {
            noteOperator.moveNotesToTrash(noteAdapter.getSelectedNotes());
            noteAdapter.removeNotes(noteAdapter.getSelectedNotes());
            finishSelection();
            EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, null, null));
        }

        @Override
        public void onCancelClick() {
            finishSelection();
        }

        // Lets the user move the selected notes to another date; the picker opens five minutes
        // ahead of now.
        @Override
        public void onDateClick() {
            Calendar calendar = Calendar.getInstance();
            // Past days are blocked: at 23:58 the +5 minutes rolls to tomorrow, so both the
            // initial date and the minimum date become tomorrow.
            calendar.add(Calendar.MINUTE, 5);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    List<NoteInfo> selectedNotes = noteAdapter.getSelectedNotes();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DATE, dayOfMonth);
                    noteOperator.moveNotesToDate(selectedNotes, calendar);
                    finishSelection();

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            // today keeps the current time of day but takes the date of the shifted calendar, and
            // that instant becomes the picker's minimum.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            today.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            today.set(Calendar.DATE, calendar.get(Calendar.DATE));
            // The chosen year, month and day are applied to the current time, and the notes are
            // moved there before selection ends.
            datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
            datePickerDialog.show();
        }
    };


    /**
     * Returned to through CalendarDataListener when the presenter finishes a colour or letter
     * change started from onBackgroundClick.
     */
    @Override
    public void onSuccess() {
        // This runs when a presenter operation reports success. The selection is cleared before
        // the list is redrawn, and the loading shown when the change started is hidden.
        ((BaseActivity) getContext()).showLoading(false);
        noteAdapter.clearSelection();
        finishSelection();
        noteAdapter.notifyDataSetChanged();
        // The recount event is sent 500 ms later with the day and the adapter's selection at that
        // moment.
        topView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, calendarInfo, noteAdapter.getSelectedNotes()));
            }
        }, 500);
    }

    /**
     * Ends selection mode: unlocks the pager, clears adapter selection and bar state, and hides
     * the bar. Requires bind to have run, since viewPager is used directly.
     */
    void finishSelection() {
        viewPager.setEnableScroll(true);
        scrollEnabled = true;
        // The bar is first animated in and then out over the same 300 ms, and the delayed task
        // below hides it once that time has passed.
        AnimationShowUtils.slideUpAndFadeIn(topView, 300);
        if (noteAdapter != null) {
            noteAdapter.exitSelectMode();
            topView.reset();
            AnimationShowUtils.slideUpAndFadeOut(topView, 300);
            // clearAnimation runs before GONE so a finished fade does not keep the bar drawn.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topView.clearAnimation();
                    topView.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    /**
     * Puts a fixed gap above every list item; the constructor gives it 3dp.
     */
    final
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the top offset is set, so each row, the first included, gets the gap above it
            // and none below.
            outRect.top = spacing;
        }
    }
}
