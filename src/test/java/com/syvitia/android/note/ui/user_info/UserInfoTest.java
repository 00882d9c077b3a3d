/*
 * Covers the user info dialog opened from the home menu's user head: the account name and cloud
 * space, logout, the trash bin's restore and permanent delete, and sync from the dialog's row.
 * Each test signs up a fresh account through NoteCoreTest. It then drives the app's screens and
 * checks the server's view through serverNotes and the home list through row. tap lays the trash
 * list out before finding a view holder, and syncFromUserInfo waits on the app's syncing flag, so
 * the order of calls in each test matters.
 */
package com.syvitia.android.note.ui.user_info;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.user_info.trash_bin.TrashBinActivity;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.NoteCoreTest;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user info opened from the home's menu head: account and cloud space, logout, trash bin.
 */
@RunWith(AppTestRunner.class)
public class UserInfoTest {

    /**
     * Taps the home's user entry, lets the main looper run and returns the newest dialog, which is
     * the user info.
     */
    static Dialog openUserInfo(MainHomeActivity home) {
        home.findViewById(R.id.menuUser).performClick();
        AppTestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The server's list of the account's notes: status 0 live, 1 trash. */
    static List<Long> serverNotes(int status) throws Exception {
        // The helper returns the callback's arguments as an array. Element 2 is the answer's data,
        // whose list gives each note's client id.
        Object[] r = NoteCoreTest.<NoteInfoRs>call(cb -> NoteCore.getInstance().getNoteModule().getNoteInfoList(status, 0, 100, cb));
        List<Long> ids = new ArrayList<>();
        for (NoteInfos n : ((NoteInfoRs) r[2]).getList()) {
            ids.add(n.getClient_id());
        }
        return ids;
    }

    /**
     * Scans the adapter for the note's client id and returns its position, or -1 if it isn't
     * there. equals is used because the ids are boxed.
     */
    static int row(MainNoteAdapter adapter, NoteInfo note) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (note.getNote_client_id().equals(adapter.getNote(i).getNote_client_id())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the trash bin's row of the note (which selects it). */
    static void tap(RecyclerView list, NoteInfo note) {
        // Measures and lays the list out at 1080 by 1920 so its rows get view holders.
        // findViewHolderForAdapterPosition finds only rows that have been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int i = row((MainNoteAdapter) list.getAdapter(), note);
        ((BaseHomeViewHolder) list.findViewHolderForAdapterPosition(i)).contentView.performClick();
    }

    /** Taps the sync row of a newly opened user info and waits for the pass to end. */
    static void syncFromUserInfo(MainHomeActivity home) throws Exception {
        Dialog info = openUserInfo(home);
        info.findViewById(R.id.userInfoSyncLy).performClick();
        // Waits until the app clears its syncing flag, then closes the dialog so the next call
        // opens a fresh one.
        AppTestSupport.waitFor(() -> !NoteContentEvent.isSyncing);
        info.dismiss();
    }

    @Test
    public void showsNameAndCloudSpace() throws Exception {
        String email = NoteCoreTest.signUp();
        MainHomeActivity home = AppTestSupport.startHome();
        Dialog info = openUserInfo(home);
        assertEquals(email, text(info, R.id.userName));
        // The total is formatted with the app's own file-size formatter, so the text matches 100
        // MB exactly as the dialog shows it.
        String total = FileUtils.formatFileSize(100 * 1024 * 1024L);
        // Only the total is checked, through the text's ending. The used part loads later and can
        // vary, so the test waits for it.
        AppTestSupport.waitFor(() -> text(info, R.id.usedCloudNum).endsWith("/" + total));
    }

    @Test
    public void logoutClearsSession() throws Exception {
        NoteCoreTest.signUp();
        MainHomeActivity home = AppTestSupport.startHome();
        Dialog info = openUserInfo(home);
        info.findViewById(R.id.btnLogout).performClick();
        // Confirms the logout in the confirm dialog that opens next.
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutConfirmBtn).performClick();
        AppTestSupport.waitFor(() -> NoteCore.getInstance().getCurrAccountInfo() == null);
        // After logout both the home menu head and the still-open dialog show the login label
        // instead of the name.
        assertEquals(home.getString(R.string.index_btn_login), ((TextView) home.findViewById(R.id.menuUser)).getText().toString());
        assertEquals(home.getString(R.string.index_btn_login), text(info, R.id.userName));
    }

    @Test
    public void trashBinRestoresOneAndDeletesOneForever() throws Exception {
        NoteCoreTest.signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo kept = NoteCoreTest.newNote("restore me");
        NoteInfo gone = NoteCoreTest.newNote("delete me");
        notes.saveNoteInfos(Arrays.asList(kept, gone));
        // Syncs both notes to the server. sync returns 0 on success.
        assertEquals(0, NoteCoreTest.sync());
        // Moves both notes to the trash locally, and the next sync sends that to the server.
        notes.prepareDeleteNoteInfos(Arrays.asList(notes.getNoteInfo(kept.getNote_client_id()),
                notes.getNoteInfo(gone.getNote_client_id())), new ArrayList<>(), new ArrayList<>());
        assertEquals(0, NoteCoreTest.sync());

        MainHomeActivity home = AppTestSupport.startHome();
        openUserInfo(home).findViewById(R.id.userInfoTrashBinLy).performClick();
        TrashBinActivity trash = AppTestSupport.startNext(home, TrashBinActivity.class);
        RecyclerView list = trash.findViewById(R.id.recyclerView);
        // The trash list loads later; it should hold exactly the two trashed notes.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        tap(list, kept);
        trash.findViewById(R.id.fl_restore).performClick();
        // Restoring must reach the server's live list (status 0) and then the home list.
        AppTestSupport.waitFor(() -> serverNotes(0).contains(kept.getNote_client_id()));
        MainNoteAdapter homeList = (MainNoteAdapter) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
        AppTestSupport.waitFor(() -> row(homeList, kept) >= 0);

        tap(list, gone);
        trash.findViewById(R.id.fl_recycler).performClick();
        // Permanent delete must empty the server's trash (status 1).
        AppTestSupport.waitFor(() -> serverNotes(1).isEmpty());
        // The device drops its copy when the app hears the server's answer, which may come after
        // the server has already emptied the trash.
        AppTestSupport.waitFor(() -> notes.getNoteInfo(gone.getNote_client_id()) == null);
        assertNull(notes.getNoteInfo(gone.getNote_client_id()));
        // The deleted note must not come back as a live note on the server.
        assertTrue(!serverNotes(0).contains(gone.getNote_client_id()));
    }

    @Test
    public void secondSyncFromTheRowBringsANoteMadeElsewhere() throws Exception {
        NoteCoreTest.signUp();
        MainHomeActivity home = AppTestSupport.startHome();
        // Waits for the sync started by opening the home, so the first sync from the row does not
        // overlap it.
        AppTestSupport.waitFor(() -> !NoteContentEvent.isSyncing);
        syncFromUserInfo(home);
        NoteInfo other = NoteCoreTest.newNote("made elsewhere");
        ImageTextNote content = new ImageTextNote();
        content.setText("made elsewhere");
        content.setImages(new ArrayList<>());
        // Submits a note to the server directly through the note module, like a note made on
        // another device. The error code at index 0 must be 0.
        assertEquals(0, NoteCoreTest.<NoteInfoRs>call(cb -> NoteCore.getInstance().getNoteModule()
                .noteSubmit(1, other.getNote_client_id(), "[]", content, null, null, 0, cb))[0]);
        // The second sync from the row must bring that note into the home list.
        syncFromUserInfo(home);
        MainNoteAdapter homeList = (MainNoteAdapter) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
        AppTestSupport.waitFor(() -> row(homeList, other) >= 0);
    }
}
