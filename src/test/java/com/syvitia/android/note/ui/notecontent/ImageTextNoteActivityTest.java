/*
 * Robolectric tests of the image-and-text editor with a signed-in user. writeNote creates a note
 * from the home screen, fills in its title and body, leaves the editor and waits until the stored
 * note's upload flag is 1, then returns the note's client id. The tests then check the stored
 * fields, or reopen the note from the home list and expect the edited text to be saved and
 * uploaded again. The other note tests reuse writeNote and stored.
 */
package com.syvitia.android.note.ui.notecontent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class ImageTextNoteActivityTest {

    static NoteInfo stored(long id) {
        return NoteCore.getInstance().getNoteModule().getNoteInfo(id, true);
    }

    /** Writes a note from the home's "new note" button and leaves the editor; returns its id. */
    static long writeNote(MainHomeActivity home, String title, String html) throws Exception {
        home.findViewById(R.id.btnNewText).performClick();
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        editor.bottomBar.titleEditText.setText(title);
        type(editor.richEditor, html);
        back(editor);
        // The editor must be finishing after both back presses. The client id is read only after
        // that.
        back(editor);
        assertTrue(editor.isFinishing());
        final long id = editor.noteInfo.getNote_client_id();
        // Stored notes are re-read until the upload flag becomes 1, so callers get an id whose
        // note is already marked as uploaded.
        waitFor(() -> stored(id).getIsUpload() == 1);
        return id;
    }

    @Test
    public void newNoteWithTitleTextAndPicture_isSavedAndUploaded() throws Exception {
        signIn();
        String pic = picture("trip.png");
        long id = writeNote(startHome(), "Trip plan", "Pack the tent<br><img src=\"" + pic + "\"/>");
        NoteInfo note = stored(id);
        // A positive note id, and the title inside getConfig, are what the test checks on the
        // saved note.
        assertTrue(note.getNoteId() > 0);
        assertTrue(note.getConfig().contains("Trip plan"));
        assertTrue(note.getContent().contains("Pack the tent"));
        assertTrue(note.getContent().contains("trip.png"));
        // The image list is reset before it is read, and its first image is then expected to carry
        // a server URL.
        note.resetNoteInfoImageList();
        assertNotNull(note.getNoteInfoImageList().get(0).getImageServerUrl());
    }

    @Test
    public void noteOpenedFromHomeList_isEditedAndUploadedAgain() throws Exception {
        signIn();
        MainHomeActivity home = startHome();
        long id = writeNote(home, "Groceries", "milk");
        clickRow(home, "Groceries");
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        // The reopened editor must show the exact stored body and title before the new edit.
        assertEquals("milk", editor.richEditor.getHtml());
        assertEquals("Groceries", editor.bottomBar.getTitle());
        type(editor.richEditor, "milk and bread");
        back(editor);
        assertTrue(editor.isFinishing());
        waitFor(() -> stored(id).getContent().contains("milk and bread") && stored(id).getIsUpload() == 1);
    }
}
