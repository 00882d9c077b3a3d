/*
 * Shares a new text note through the editor's share menu in two ways. As text, the test checks the
 * SEND intent inside the chooser. As an image, it opens ShareImageActivity and waits for the file.
 * Before the share button is clicked, the image path needs a granted storage permission, reported
 * free memory and mounted external storage.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.ui.main.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ShareImageActivityTest {

    /**
     * Opens the share menu from the bottom bar and clicks the list item whose label matches;
     * indexOf gives -1 if no item has that label.
     */
    static void pickShare(ImageTextNoteActivity editor, int label) {
        editor.bottomBar.findViewById(R.id.fl_share).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(editor.getString(label));
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    @Test
    public void noteSharedAsTextAndAsImage() throws Exception {
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewText).performClick();
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        editor.bottomBar.titleEditText.setText("Recipe");
        type(editor.richEditor, "flour<br>eggs");

        pickShare(editor, R.string.notes_share_text);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The chooser carries the actual SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The title comes first, then the body with each <br> turned into a newline: "Recipe" and
        // "flour<br>eggs" give "Recipe\nflour\neggs".
        assertEquals("Recipe\nflour\neggs", send.getStringExtra(Intent.EXTRA_TEXT));

        pickShare(editor, R.string.notes_share_image);
        ShareImageActivity share = startNext(editor, ShareImageActivity.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(share.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 536,870,912 bytes, that is 512 MiB.
        memory.availMem = 512L << 20;                                // the phone has memory to spare
        shadowOf((ActivityManager) share.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.pi_share).performClick();
        // The share file is set and filled later, so the test polls until it is non-null and
        // non-empty.
        waitFor(() -> share.shareFile != null && share.shareFile.length() > 0);
        assertTrue(share.shareFile.getName().endsWith(".jpg"));      // saved as JPEG (ImageFileSaver)
    }
}
