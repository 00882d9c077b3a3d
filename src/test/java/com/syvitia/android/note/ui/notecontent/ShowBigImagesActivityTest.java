/*
 * Opens a note's picture full screen and works the viewer's "more" options for deleting and
 * saving. tapPicture stands in for a tap in the editor page: it sends the touch, then the bridge's
 * onImage report with the body and the picture index. more clicks one option in the latest dialog.
 * After each step the test checks the page counter, the editor's HTML and the stored content.
 */
package com.syvitia.android.note.ui.notecontent;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class ShowBigImagesActivityTest {

    /** The user taps the index-th picture of the body: the touch, then the page's report. */
    static void tapPicture(ImageTextNoteActivity editor, String html, int index) throws Exception {
        // Both events share one time stamp and the point (5,5), which makes a tap with no
        // movement.
        long t = SystemClock.uptimeMillis();
        editor.richEditor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        editor.richEditor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The page reports which picture was tapped through the same "bridge" interface, here
        // passing the HTML and a zero-based index.
        Object bridge = org.robolectric.Shadows.shadowOf(editor.richEditor).getJavascriptInterface("bridge");
        Method onImage = bridge.getClass().getMethod("onImage", String.class, int.class);
        onImage.setAccessible(true);
        onImage.invoke(bridge, html, index);
        idle();
    }

    static void more(ShowBigImagesActivity viewer, int option) {
        viewer.findViewById(R.id.fl_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Reads the note back from the store by client id, so the check sees what was saved rather
     * than the editor's copy.
     */
    static String content(long id) {
        return NoteCore.getInstance().getNoteModule().getNoteInfo(id, true).getContent();
    }

    @Test
    public void notePicture_opensFullScreen_deletedPicturesLeaveTheNote() throws Exception {
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewText).performClick();
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        String first = picture("big1.png");
        String second = picture("big2.png");
        String html = "sea<img src=\"" + first + "\">sky<img src=\"" + second + "\">";
        type(editor.richEditor, html);

        // Index 1 is the second picture, so the counter reads page 2 of 2.
        tapPicture(editor, html, 1);
        ShowBigImagesActivity viewer = startNext(editor, ShowBigImagesActivity.class);
        assertEquals(viewer.getString(R.string.note_txt_page, "2", "2"), viewer.countText.getText().toString());

        more(viewer, R.id.tv_image_delete);
        // Only the second img tag is removed; the text around it stays.
        assertEquals("sea<img src=\"" + first + "\">sky", editor.richEditor.getHtml());
        assertEquals(viewer.getString(R.string.note_txt_page, "1", "1"), viewer.countText.getText().toString());
        assertFalse(viewer.isFinishing());
        final long id = editor.noteInfo.getNote_client_id();
        // The deletion reaches the store later, so the test polls until big2.png is gone and
        // big1.png remains.
        waitFor(() -> content(id).contains("big1.png") && !content(id).contains("big2.png"));

        more(viewer, R.id.tv_image_save);          // a copy named after the note and the page
        // The copy is named after the note's client id and the page index, which is 0 here because
        // only one picture is left.
        File copy = new File(StorageUtils.getRootPath() + "/PlanPad/image/" + CallUtils.getUserId() + "/" + id + "_0.png");
        waitFor(copy::exists);

        more(viewer, R.id.tv_image_delete);       // the last picture gone, the viewer closes
        assertTrue(viewer.isFinishing());
        assertEquals("seasky", editor.richEditor.getHtml());
        waitFor(() -> !editor.noteInfo.getContent().contains("big1.png"));
    }
}
