/*
 * Lists the saved versions of one note under two tabs and returns the chosen version to the
 * editor. onCreate reads the note ids and type from the intent, wires the adapter callbacks and
 * opens the local tab. switchMode empties the list and asks NoteHistoryPresenter to load the tab,
 * which answers through showHistoryList. A clear answers through onHistoryDeleteResult, which
 * reloads the same tab when it succeeds. The field mode is shared by the tabs, the adapter and
 * every presenter call, so loads and deletes act on the tab shown at the time of the call.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.model.NoteTaskDisplayModel;
import com.syvitia.android.note.ui.notecontent.adapter.HistoryNoteAdapter;
import com.syvitia.android.note.ui.notecontent.contract.NoteHistoryView;
import com.syvitia.android.note.ui.notecontent.operation.NoteHistoryPresenter;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;

/**
 * The saved versions of one note: the edits kept on this device (mode 1) or the versions synced
 * to the server (mode 2). "Use" hands the chosen version back to the editor (request 7878) with
 * its content and title.
 */
public class HistoryNoteActivity extends BaseActivity implements NoteHistoryView.NoteHistoryListener,
        View.OnClickListener {

    /**
     * Tab values. The same number is set on the adapter as its mode and is passed to every
     * presenter call.
     */
    private static final int MODE_LOCAL = 1;
    private static final int MODE_SERVER = 2;

    /**
     * Read once from the intent and 0 when an extra is missing. A server id above 0 is what makes
     * the server tab visible.
     */
    private long noteClientId;
    private long noteServerId;
    /**
     * Type of the note open in the editor. useHistory compares each version's type with it.
     */
    private int noteType;
    private int mode = MODE_LOCAL;

    private HistoryNoteAdapter adapter;
    private TextView localTab;
    private TextView serverTab;
    private TextView emptyView;

    /**
     * Starts the screen for a result under request code 7878. The editor's onActivityResult reads
     * the restored version only under that code.
     */
    public static void start(Activity activity, long noteClientId, long noteServerId, int noteType) {
        Intent intent = new Intent(activity, HistoryNoteActivity.class);
        intent.putExtra("oper_note_clientid", noteClientId);
        intent.putExtra("oper_note_serverid", noteServerId);
        intent.putExtra("oper_note_type", noteType);
        activity.startActivityForResult(intent, 7878);
    }

    @Override
    public IPresenter createPresenter() {
        return new NoteHistoryPresenter(this);
    }

    private NoteHistoryPresenter presenter() {
        return (NoteHistoryPresenter) getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_note);
        noteClientId = getIntent().getLongExtra("oper_note_clientid", 0);
        noteServerId = getIntent().getLongExtra("oper_note_serverid", 0);
        // A missing type falls back to 1, which useHistory treats as matching versions of type 1
        // or 3.
        noteType = getIntent().getIntExtra("oper_note_type", 1);

        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle(getString(R.string.index_txt_history));
        titleBar.setBackClickFinish(this);

        localTab = findViewById(R.id.tv_history_local);
        serverTab = findViewById(R.id.tv_history_server);
        emptyView = findViewById(R.id.tv_history_empty);
        localTab.setOnClickListener(this);
        serverTab.setOnClickListener(this);
        // Without a server id the note was never synced, so only local history exists.
        serverTab.setVisibility(noteServerId > 0 ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryNoteAdapter(this);
        // Use on a row restores at once. Clear asks for confirmation first. Tapping a row opens a
        // preview dialog that also offers Use.
        adapter.listener = new HistoryNoteAdapter.OnHistoryActionListener() {
            @Override
            public void onUseClick(NoteInfoHistory history) {
                useHistory(history);
            }

            @Override
            public void onClearClick() {
                new AlertDialog.Builder(HistoryNoteActivity.this)
                        .setMessage(R.string.notes_history_clear_confirm)
                        .setPositiveButton(R.string.index_txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Loading stays visible until onHistoryDeleteResult hides it. mode
                                // is read when OK is pressed, so the tab shown at that moment is
                                // the one cleared.
                                showLoading(R.string.msg_waiting, false);
                                presenter().deleteHistory(noteClientId, noteServerId, mode);
                            }
                        })
                        .setNegativeButton(R.string.index_txt_cancel, null)
                        .show();
            }

            @Override
            public void onItemClick(final NoteInfoHistory history) {
                // The message comes from displayObject, filled in showHistoryList. A row whose
                // content did not parse shows an empty message.
                new AlertDialog.Builder(HistoryNoteActivity.this)
                        .setTitle(TextUtils.isEmpty(history.getTitle()) ? "" : history.getTitle())
                        .setMessage(previewText(history))
                        .setPositiveButton(R.string.notes_history_use, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                useHistory(history);
                            }
                        })
                        .setNegativeButton(R.string.index_txt_cancel, null)
                        .show();
            }
        };
        recyclerView.setAdapter(adapter);
        // The local tab is always the first one loaded, even when the server tab is visible.
        switchMode(MODE_LOCAL);
    }

    /**
     * The list is emptied before loading so the old tab's rows never appear under the new tab.
     * Only the server load shows a blocking loading view, and showHistoryList hides it.
     */
    private void switchMode(int newMode) {
        mode = newMode;
        localTab.setSelected(mode == MODE_LOCAL);
        serverTab.setSelected(mode == MODE_SERVER);
        adapter.mode = mode;
        adapter.noteList.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        if (mode == MODE_SERVER) {
            showLoading(R.string.msg_waiting, true);
        }
        presenter().loadHistory(noteClientId, noteServerId, mode);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing, so it never triggers a second
        // load.
        if (v.getId() == R.id.tv_history_local && mode != MODE_LOCAL) {
            switchMode(MODE_LOCAL);
        } else if (v.getId() == R.id.tv_history_server && mode != MODE_SERVER) {
            switchMode(MODE_SERVER);
        }
    }

    @Override
    public void showHistoryList(List<NoteInfoHistory> notes) {
        // Hides any loading view, whether it came from a server load or from a delete.
        showLoading("", false, true);
        // Rows with itemType 3 are left without a display object. Every other row is parsed before
        // the adapter sees it.
        for (NoteInfoHistory history : notes) {
            if (history.itemType != 3) {
                fillDisplayObject(history);
            }
        }
        adapter.noteList.clear();
        adapter.noteList.addAll(notes);
        adapter.notifyDataSetChanged();
        // The empty text follows the list returned. An empty list still replaces the rows.
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHistoryDeleteResult(int result) {
        showLoading("", false, true);
        // A result of 0 reloads the current tab so the list matches what the presenter now holds.
        // Any other code only shows its error text.
        if (result == 0) {
            presenter().loadHistory(noteClientId, noteServerId, mode);
        } else {
            ToastUtil.showToast(ErrorCodeUtil.getMessage(result));
        }
    }

    /**
     * Parses the stored content into the model the list rows count characters from.
     */
    private static void fillDisplayObject(NoteInfoHistory history) {
        // Types 1 and 3 hold one ImageTextNote and type 2 holds a list of VoicesNote. Type 4 holds
        // a list of NTaskInfo, which is wrapped in a NoteTaskDisplayModel with its unfinished
        // count. Other types leave displayObject unchanged.
        String content = history.getContent();
        // Empty content or a null type returns before parsing and leaves displayObject as it was.
        if (TextUtils.isEmpty(content) || history.getType() == null) {
            return;
        }
        try {
            switch (history.getType()) {
                case 1:
                case 3:
                    history.displayObject = GsonUtil.getInstance().fromJson(content, ImageTextNote.class);
                    break;
                case 2:
                    history.displayObject = GsonUtil.getInstance().fromJson(content, new TypeToken<List<VoicesNote>>() {
                    }.getType());
                    break;
                case 4:
                    NoteTaskDisplayModel model = new NoteTaskDisplayModel();
                    model.displayTaskInfos = GsonUtil.getInstance().fromJson(content, new TypeToken<List<NTaskInfo>>() {
                    }.getType());
                    // A null task list, such as JSON null, leaves displayObject unset instead of
                    // storing an empty model.
                    if (model.displayTaskInfos != null) {
                        for (NTaskInfo task : model.displayTaskInfos) {
                            // Only status 1 counts as finished. For statuses 1, 0 and 2 the loop
                            // gives an unfinishCount of 2.
                            if (task.getStatus() != 1) {
                                model.unfinishCount++;
                            }
                        }
                        history.displayObject = model;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any parse error clears the object, so previewText returns an empty string for this
            // row.
            history.displayObject = null;
        }
    }

    /**
     * ImageTextNote gives its plain text. A task model gives one line per task, with a ticked box
     * for status 1 and an empty box otherwise. A list gives one line per voice item that has text.
     * A null or any other object gives an empty string.
     */
    private static String previewText(NoteInfoHistory history) {
        Object display = history.displayObject;
        StringBuilder builder = new StringBuilder();
        if (display instanceof ImageTextNote) {
            builder.append(NoteColorUtil.toPlainText(((ImageTextNote) display).getText()));
        } else if (display instanceof NoteTaskDisplayModel) {
            for (NTaskInfo task : ((NoteTaskDisplayModel) display).displayTaskInfos) {
                builder.append(task.getStatus() == 1 ? "\u2611 " : "\u2610 ").append(task.getText()).append("\n");
            }
        } else if (display instanceof List) {
            // This case covers the voice lists parsed for type 2. Items that are not VoicesNote,
            // or that have null text, are skipped.
            for (Object item : (List) display) {
                if (item instanceof VoicesNote && ((VoicesNote) item).getText() != null) {
                    builder.append(((VoicesNote) item).getText()).append("\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns the version to the editor. A version of another kind than the open note asks the
     * editor to start a new note of that kind instead.
     */
    private void useHistory(NoteInfoHistory history) {
        Intent data = new Intent();
        data.putExtra("oper_note_info_content", history.getContent());
        data.putExtra("oper_note_info_title", history.getTitle());
        // A version with no type counts as the open note's type, so it is restored in place.
        int type = history.getType() == null ? noteType : history.getType();
        // Types 1 and 3 count as one kind. With an open note of type 1, a type 3 version sends 0
        // and is restored in place. A type 2 version sends 2, and the editor then opens a new note
        // instead.
        boolean sameKind = type == noteType || (type == 3 && noteType == 1) || (type == 1 && noteType == 3);
        data.putExtra("oper_note_gotoaddtype", sameKind ? 0 : type);
        setResult(RESULT_OK, data);
        finish();
    }
}
