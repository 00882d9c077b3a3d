/*
 * Exercises the task-list editor: items are split, added, checked, deleted and dragged, a letter
 * paper from the server list is applied, and a failing share link is reported. Rows are reached
 * through the RecyclerView's view holders, so each lookup lays out the window first. Drags go
 * straight to the ItemTouchHelper's callback, which is read by reflection, because no real gesture
 * runs. The tests then read the stored note back by client id to check what was kept.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import com.syvitia.note.core.dao.model.NoteLetterInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TaskNoteActivityTest {

    /**
     * The decor view is measured and laid out at 1080×1920 so the RecyclerView binds its view
     * holders; without this, findViewHolderForAdapterPosition finds nothing.
     */
    static void layout(TaskNoteActivity editor) {
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Lays out first, then returns the row view for the adapter position.
     */
    static View row(TaskNoteActivity editor, int i) {
        layout(editor);
        return editor.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    static EditText text(TaskNoteActivity editor, int i) {
        return row(editor, i).findViewById(R.id.edittext);
    }

    @Test
    public void taskNote_itemsAddedCheckedDeletedSplitReordered_savedAndListedOnHome() throws Exception {
        signIn();
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewTask).performClick();
        TaskNoteActivity editor = startNext(home, TaskNoteActivity.class);
        editor.topSelBar.titleEditText.setText("Packing");
        assertEquals(1, editor.taskAdapter.dataList.size());   // a new list starts with an empty item
        EditText first = text(editor, 0);
        first.requestFocus();
        first.setText("socks shoes");
        first.setSelection(6);
        // Inserting a newline at offset 6 of "socks shoes" splits it into "socks " and "shoes", as
        // the asserts below check.
        first.getText().replace(6, 6, "\n");          // Enter splits the item at the cursor
        idle();
        assertEquals(2, editor.taskAdapter.dataList.size());
        assertEquals("socks ", editor.taskAdapter.dataList.get(0).getText());
        assertEquals("shoes", editor.taskAdapter.dataList.get(1).getText());
        EditText second = text(editor, 1);
        second.requestFocus();
        // With the second item focused, the add button appends a third item at position 2, which
        // then gets the text "hat".
        editor.findViewById(R.id.ll_addtask).performClick();
        text(editor, 2).requestFocus();
        text(editor, 2).setText("hat");
        CheckBox check = row(editor, 1).findViewById(R.id.checkbox);
        // The checkbox is set pressed before the click, as a finger would leave it; the click then
        // sets the item's status to 1.
        check.setPressed(true);
        check.performClick();
        assertEquals(1, editor.taskAdapter.dataList.get(1).getStatus());
        // Deleting "socks " leaves "shoes" (checked) and "hat"; the drag below then moves "shoes"
        // under "hat".
        row(editor, 0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(2, editor.taskAdapter.dataList.size());
        // drag the first row (being edited) below the second
        text(editor, 0).requestFocus();
        // ItemTouchHelper keeps its callback in the private field mCallback, read here so the drag
        // can be driven directly.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(editor.taskAdapter.itemTouchHelper);
        layout(editor);
        RecyclerView rv = editor.recyclerView;
        RecyclerView.ViewHolder moved = rv.findViewHolderForAdapterPosition(0);
        // The calls follow a real drag: select the row for dragging, move it over the next row,
        // release to idle, then clear the view.
        drag.onSelectedChanged(moved, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(rv, moved, rv.findViewHolderForAdapterPosition(1));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        drag.clearView(rv, moved);
        idle();
        back(editor);
        back(editor);
        assertTrue(editor.isFinishing());
        long id = editor.noteInfo.getNote_client_id();
        // A signed-in account's note is uploaded after the editor closes, so the test polls the
        // stored flag.
        waitFor(() -> NoteCore.getInstance().getNoteModule().getNoteInfo(id, true).getIsUpload() == 1);
        NoteInfo note = NoteCore.getInstance().getNoteModule().getNoteInfo(id, true);
        assertTrue(note.getConfig().contains("\"Packing\""));
        // The stored order is "hat" (status 0) before "shoes" (status 1), which shows that both
        // the drag and the check were kept.
        assertTrue(note.getContent().matches(".*\"hat\",\"status\":0.*\"shoes\",\"status\":1.*"));
        assertNotNull(NoteTests.row(home, "hat"));
    }

    @Test
    public void letterPaperFromServerList_isAppliedAndKept() throws Exception {
        signIn();
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewTask).performClick();
        TaskNoteActivity editor = startNext(home, TaskNoteActivity.class);
        text(editor, 0).setText("stamps");
        editor.findViewById(R.id.fl_setcolor).performClick();
        // The colour button loads the letter papers; the test waits until the local list has at
        // least one.
        waitFor(() -> !NoteCore.getInstance().getNoteLetterModule().getNoteLetterListLocal().isEmpty());
        idle();
        NoteLetterInfo letter = null;
        for (NoteLetterInfo l : NoteCore.getInstance().getNoteLetterModule().getNoteLetterListLocal()) {
            // Picks the first letter whose is_pro is null or 0.
            if (letter == null && (l.getIs_pro() == null || l.getIs_pro() == 0)) {
                letter = l;
            }
        }
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The letter's position in the local list is used as the thumb's position in the dialog's
        // depth-first order.
        clickThumb(dialog, NoteCore.getInstance().getNoteLetterModule().getNoteLetterListLocal().indexOf(letter));
        final long letterId = letter.getId();
        assertEquals(letterId, editor.letterInfo.getId().longValue());
        back(editor);
        back(editor);
        long id = editor.noteInfo.getNote_client_id();
        assertEquals(letterId, NoteCore.getInstance().getNoteLetterModule().getLetterId(
                NoteCore.getInstance().getNoteModule().getNoteInfo(id, true)));
    }

    @Test
    public void shareLinkFailing_offersToTryAgain() throws Exception {
        signIn();
        NoteInfo note = new NoteInfo();
        note.setType(4);
        note.setNote_client_id(System.currentTimeMillis());
        note.setUserId(com.syvitia.note.core.utils.AppUtils.getUserId());
        // The client id is in milliseconds, so dividing by 1000 gives the creation time in
        // seconds.
        note.setCreateTime(note.getNote_client_id() / 1000);
        note.setIsDel(0);
        note.setIsUpload(1);
        note.setNoteId(987654321L);                     // uploaded, but the server no longer has it
        note.setContent("[{\"text\":\"milk\",\"status\":0}]");
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        MainHomeActivity home = startHome();
        waitFor(() -> NoteTests.row(home, "milk") != null);
        clickRow(home, "milk");
        TaskNoteActivity editor = startNext(home, TaskNoteActivity.class);
        editor.topSelBar.findViewById(R.id.fl_share).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the menu item whose label is the create-link string.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(editor.getString(R.string.notes_share_create_link)));
        String failed = editor.getString(R.string.notes_share_rs_failed);
        // Polls until the latest alert dialog shows the failure message.
        waitFor(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Counts the thumbs clickThumb has visited across its recursion.
     */
    private static int seen;

    /**
     * Walks the view tree depth-first and clicks the AvatarImageView whose visit count equals the
     * index; other view groups are only descended into.
     */
    private static void clickThumb(View view, int index) {
        if (view instanceof com.syvitia.app.framework.wl.ui.widget.AvatarImageView) {
            if (seen++ == index) {
                view.performClick();
                idle();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickThumb(((ViewGroup) view).getChildAt(i), index);
            }
        }
    }
}
