/*
 * Robolectric tests of the note history screen. Each test saves versions of a text or task note
 * from its editor and opens the history screen from the editor's menu. It picks the older version
 * by the row whose character count matches it, then hands the history screen's result back to the
 * editor. The test then expects the editor to show the older content and the stored note to end up
 * holding it. The helpers lay out the list so its rows exist, find a row by its count label, and
 * read the note and its version list through NoteCore.
 */
package com.syvitia.android.note.ui.notecontent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HistoryNoteActivityTest {

    /**
     * Measures and lays out the recycler view at a fixed 1080 by 4000 pixels. Until a layout pass
     * runs, the view attaches no rows, getChildCount is zero and rowCounting could never match.
     */
    static RecyclerView list(HistoryNoteActivity history) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The history row whose character count reads count. */
    static View rowCounting(HistoryNoteActivity history, int count) {
        RecyclerView list = list(history);
        // The expected label is formatted from the character-count string resource with the count
        // as text, so the comparison is against the whole shown string, not just the number.
        String text = history.getString(R.string.index_txt_character, String.valueOf(count));
        // Only rows attached by the layout above are scanned, and rows without a count label are
        // skipped. Null means no match yet, which callers poll on through waitFor.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView counted = list.getChildAt(i).findViewById(R.id.tv_count);
            if (counted != null && text.equals(counted.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Hands the history screen's result back to the editor, as Android does when it closes. */
    static void returnTo(android.app.Activity editor, HistoryNoteActivity history) {
        ShadowActivity shadow = shadowOf(history);
        // The tap on a row's use button must already have made the history screen finish before
        // its result is forwarded.
        assertTrue(history.isFinishing());
        // The result code and intent are delivered to the editor keyed by the intent that started
        // the history screen, and idle then runs the work this queues.
        shadowOf(editor).receiveResult(history.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    static String content(long id) {
        return NoteCore.getInstance().getNoteModule().getNoteInfo(id, true).getContent();
    }

    /** How many versions of the note the device keeps (they are written in the background). */
    static int kept(long id) {
        // The number of versions is the size of the note's history list.
        return NoteCore.getInstance().getNoteModule().getNoteInfoHistory(id).size();
    }

    @Test
    public void editsKeptOnTheDevice_olderOneRestoredIntoTheEditor() throws Exception {
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewText).performClick();
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        editor.bottomBar.titleEditText.setText("Plan");
        type(editor.richEditor, "old");
        // The client id is read while the editor is open and is used afterwards to query the
        // stored note and its versions.
        final long id = editor.noteInfo.getNote_client_id();
        back(editor);                                   // leaving the edit keeps a version
        // Versions are written in the background, so the count is polled rather than read once.
        waitFor(() -> kept(id) == 1);
        type(editor.richEditor, "newer text");
        menu(editor, R.string.index_txt_history);       // the current text is kept too
        waitFor(() -> kept(id) == 2);

        HistoryNoteActivity history = startNext(editor, HistoryNoteActivity.class);
        assertEquals(View.GONE, history.findViewById(R.id.tv_history_server).getVisibility());   // never synced
        // Rows are told apart by title plus body length: "Plan" plus "old" gives 4 + 3 = 7, while
        // the newer version gives 4 + 10 = 14, so 7 matches only the older row.
        waitFor(() -> rowCounting(history, "Plan".length() + "old".length()) != null);
        rowCounting(history, "Plan".length() + "old".length()).findViewById(R.id.tv_use).performClick();
        returnTo(editor, history);

        // After the result is handled, both the body and the title must show the restored version.
        assertEquals("old", editor.richEditor.getHtml());
        assertEquals("Plan", editor.bottomBar.getTitle());
        // The quotes require "old" to appear as a whole quoted value in the stored content, not as
        // part of a longer string.
        waitFor(() -> content(id).contains("\"old\""));
    }

    @Test
    public void taskNote_olderListRestored() throws Exception {
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewTask).performClick();
        TaskNoteActivity editor = startNext(home, TaskNoteActivity.class);
        TaskNoteActivityTest.text(editor, 0).requestFocus();
        TaskNoteActivityTest.text(editor, 0).setText("eggs");
        final long id = editor.noteInfo.getNote_client_id();
        back(editor);                                   // leaving the edit keeps a version
        waitFor(() -> kept(id) == 1);
        TaskNoteActivityTest.text(editor, 0).setText("eggs and ham");
        menu(editor, R.string.index_txt_history);

        HistoryNoteActivity history = startNext(editor, HistoryNoteActivity.class);
        // For a task note the count is the item text alone: "eggs" is 4, while "eggs and ham" is
        // 12.
        waitFor(() -> rowCounting(history, "eggs".length()) != null);
        rowCounting(history, "eggs".length()).findViewById(R.id.tv_use).performClick();
        returnTo(editor, history);

        // Restoring replaces the task list with the single item of the older version.
        assertEquals(1, editor.taskAdapter.dataList.size());
        assertEquals("eggs", TaskNoteActivityTest.text(editor, 0).getText().toString());
        // Both checks together show the stored content now holds the older item and no longer
        // holds the newer one.
        waitFor(() -> content(id).contains("\"eggs\"") && !content(id).contains("ham"));
    }

    @Test
    public void versionsKeptOnTheServer_listedAndRestored() throws Exception {
        signIn();
        MainHomeActivity home = startHome();
        long id = ImageTextNoteActivityTest.writeNote(home, "Menu", "soup");
        clickRow(home, "Menu");
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        type(editor.richEditor, "soup and salad");
        back(editor);
        // The second save must reach the server (upload flag 1) before the history screen can list
        // the first upload there.
        waitFor(() -> content(id).contains("salad") && ImageTextNoteActivityTest.stored(id).getIsUpload() == 1);

        clickRow(home, "Menu");
        editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        // Earlier edits already kept some versions, so the count is captured here and the menu
        // action is expected to add exactly one.
        final int before = kept(id);
        menu(editor, R.string.index_txt_history);
        waitFor(() -> kept(id) == before + 1);
        HistoryNoteActivity history = startNext(editor, HistoryNoteActivity.class);
        // Tapping the server tab switches the list to versions kept on the server.
        history.findViewById(R.id.tv_history_server).performClick();
        // "Menu" plus "soup" is 4 + 4 = 8, while the later upload "Menu" plus "soup and salad" is
        // 4 + 14 = 18.
        waitFor(() -> rowCounting(history, "Menu".length() + "soup".length()) != null);   // the first upload
        rowCounting(history, "Menu".length() + "soup".length()).findViewById(R.id.tv_use).performClick();
        returnTo(editor, history);
        assertEquals("soup", editor.richEditor.getHtml());
        waitFor(() -> content(id).contains("\"soup\""));
    }
}
