/*
 * Searches notes from the home screen's search page by typing a query and then checking the search
 * adapter's note list by client id. The first test writes notes through the editor, returns to the
 * type buttons and filters by picture. The second saves a note straight into the store and checks
 * that it is both found and shown as a row.
 */
package com.syvitia.android.note.ui.notecontent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;


import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.ImageTextNoteActivityTest.writeNote;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SearchNoteActivityTest {

    /**
     * True when any note in the search adapter's list has the client id; it reads the adapter's
     * data, not the rows on screen.
     */
    static boolean found(SearchNoteActivity search, long id) {
        for (NoteInfo n : search.searchAdapter.noteList) {
            if (n.getNote_client_id() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void findsNotesByWordAndByType() throws Exception {
        signIn();
        MainHomeActivity home = startHome();
        long withPicture = writeNote(home, "Zebra", "stripes<br><img src=\"" + picture("zebra.png") + "\"/>");
        long plain = writeNote(home, "Notes", "zebra crossing");
        long other = writeNote(home, "Other", "nothing here");
        home.findViewById(R.id.btnSearch).performClick();
        SearchNoteActivity search = startNext(home, SearchNoteActivity.class);
        search.searchEdit.setText("zebra");
        // Typing posts delayed work; advancing the main looper by 800 ms runs whatever was
        // scheduled within that time.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The picture note's title "Zebra" matches "zebra" despite the case, while the plain note
        // matches through its body text.
        waitFor(() -> found(search, withPicture) && found(search, plain));
        assertFalse(found(search, other));
        search.findViewById(R.id.title_bar_up).performClick();       // back to the type buttons
        assertEquals("", search.searchEdit.getText().toString());
        search.findViewById(R.id.tv_search_image).performClick();
        // Filtering by picture keeps the note whose body has an img tag and drops the plain one.
        waitFor(() -> found(search, withPicture) && !found(search, plain));
    }

    @Test
    public void aFoundTaskNoteWithATaskWithoutTextIsListed() throws Exception {
        NoteInfo note = new NoteInfo();
        note.setType(4);
        note.setNote_client_id(System.currentTimeMillis());
        note.setUserId(AppUtils.getUserId());
        note.setIsDel(0);
        note.setIsSecret(0);
        note.setConfig("{\"title\":\"Zebra jobs\"}");
        note.setContent("[{\"status\":0}]"); // as a synced task list may hold it
        // The searchable text is built before saving, because this note goes into the store
        // directly rather than through an editor.
        NoteCore.getInstance().getNoteModule().makeNoteContentForSearch(note);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        MainHomeActivity home = startHome();
        // Waiting for the home row makes sure the saved note has been loaded before search opens.
        waitFor(() -> row(home, "Zebra jobs") != null);
        home.findViewById(R.id.btnSearch).performClick();
        SearchNoteActivity search = startNext(home, SearchNoteActivity.class);
        search.searchEdit.setText("zebra");
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> found(search, note.getNote_client_id()));
        assertNotNull(row(search, "Zebra jobs"));
    }
}
