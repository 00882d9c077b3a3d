/*
 * Seeds the note store with picture notes, opens the home screen and checks, by reading one pixel
 * of the shown bitmap, that a note's picture loads both from a local PNG file and from the server
 * of AppTestRunner.server(). It also checks that a letter paper picked in the note editor is drawn
 * behind the note and saved on it. Each test builds notes with imageNote and opens the home with
 * home(), which lays out the list so row() can find the row holding a given note. It then polls
 * with AppTestSupport.waitFor until pixel() of the target view gives the expected colour.
 */
package com.syvitia.imageshow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.app.framework.wl.ui.widget.AvatarImageView;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Note pictures and letter papers, loaded through the app's Glide module from the app's start. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShowTest {
    /**
     * Starts from the clock and is bumped by imageNote before each use, so notes made in one run
     * get distinct client ids; the first test also uses the current value to name its PNG file.
     */
    private static long nextId = System.currentTimeMillis();

    @Before
    public void clean() {
        // Deletes every stored note before each test, so lists and row lookups see only the notes
        // that test saves; it then puts two ConfigMng settings at fixed values so they do not
        // depend on what an earlier test left.
        List<Long> ids = new ArrayList<>();
        for (NoteInfo n : NoteCore.getInstance().getNoteModule().getAllNoteInfo()) {
            ids.add(n.getNote_client_id());
        }
        NoteCore.getInstance().getNoteModule().delNoteInfos(ids);
        ConfigMng.setIsFirstLaunch(false);
        ConfigMng.setCurrCategoryId(-1L);
    }

    /**
     * Saves a type-1 note whose JSON content holds one image path or URL, with every flag at 0,
     * and returns it so a test can find its row by client id.
     */
    static NoteInfo imageNote(String image) {
        NoteInfo n = new NoteInfo();
        n.setType(1);
        n.setNote_client_id(++nextId);
        n.setUserId(AppUtils.getUserId());
        // The creation time is the id divided by 1000, so an id of 1234567 gives 1234; because ids
        // only grow, a later note never gets an earlier time.
        n.setCreateTime(nextId / 1000);
        n.setIsDel(0);
        n.setIsUpload(0);
        n.setIsArchive(0);
        n.setIsSecret(0);
        n.setTopTime(0L);
        ImageTextNote content = new ImageTextNote();
        content.setText("picture");
        content.setImages(Collections.singletonList(image));
        n.setContent(GsonUtil.getInstance().toJson(content));
        NoteCore.getInstance().getNoteModule().saveNoteInfo(n);
        return n;
    }

    /** The home's note list. */
    static RecyclerView list(View view) {
        // Searches depth-first, so the first RecyclerView whose adapter is a MainNoteAdapter wins;
        // null comes back when the tree holds none.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MainNoteAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView.ViewHolder row(MainHomeActivity home, NoteInfo note) {
        RecyclerView list = list(home.getWindow().getDecorView());
        MainNoteAdapter adapter = (MainNoteAdapter) list.getAdapter();
        // Only attached child rows are searched, so the note must be laid out on screen; home()
        // gives the list a tall layout for that.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // A holder with NO_POSITION (-1), such as one pending removal, is skipped rather than
            // used as an index into adapter.notes.
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && note.getNote_client_id().equals(adapter.notes.get(pos).getNote_client_id())) {
                return holder;
            }
        }
        throw new AssertionError("no row for note " + note.getNote_client_id());
    }

    static ImageView rowImage(MainHomeActivity home, NoteInfo note) {
        return row(home, note).itemView.findViewById(R.id.pi_img);
    }

    /** The colour at the top-left inside the picture the view shows, or 0 while it shows none. */
    static int pixel(ImageView view) {
        Drawable d = view.getDrawable();
        // A placeholder, a drawable that is not a BitmapDrawable, or no drawable gives 0, which no
        // expected colour equals because Color.RED and served() both carry full alpha, so waitFor
        // keeps polling.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads pixel (1,1), so the bitmap must be at least 2x2 or getPixel throws.
        return b.getPixel(1, 1);
    }

    /** The colour the stand-in server paints the picture of the name with. */
    static int served(String name) {
        int hash = name.hashCode();
        // Each channel is 0x80 plus the low 7 bits of one byte of the hash, so every channel lies
        // in 128..255; for "a", whose hashCode is 97 (0x61), this gives rgb(0xE1, 0x80, 0x80).
        // Green is never below 0x80, so the result can never equal Color.RED and the two waits of
        // the first test cannot pass on each other's picture.
        return Color.rgb(0x80 | (hash & 0x7f), 0x80 | ((hash >> 8) & 0x7f), 0x80 | ((hash >> 16) & 0x7f));
    }

    static MainHomeActivity home() throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        RecyclerView list = list(home.getWindow().getDecorView());
        // Waits until the adapter has items, then measures and lays out the list at exactly
        // 1080x4000 so the RecyclerView creates its child rows; without this, row() finds no
        // children.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return home;
    }

    @Test
    public void notePicturesLoadFromALocalFileAndFromTheServer() throws Exception {
        // A 40x40 PNG filled with Color.RED goes into the app's files dir; PNG is lossless, so the
        // decoded pixel is exactly RED.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + nextId + ".png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NoteInfo local = imageNote(file.getAbsolutePath());
        // The second note points at a URL on the server, so the two rows cover a file path and a
        // network path.
        NoteInfo remote = imageNote(AppTestRunner.server().getBaseUrl() + "img/photo_a.png");

        MainHomeActivity home = home();

        AppTestSupport.waitFor(() -> pixel(rowImage(home, local)) == Color.RED);
        AppTestSupport.waitFor(() -> pixel(rowImage(home, remote)) == served("photo_a.png"));
    }

    /** Letter papers are made for 480 dpi (the density the editors load them at), drawn on a screen of another. */
    @Test
    public void aLetterPaperFromTheServerDrawsBehindTheNote() throws Exception {
        NoteInfo note = imageNote(AppTestRunner.server().getBaseUrl() + "img/photo_b.png");
        MainHomeActivity home = home();
        ((BaseHomeViewHolder) row(home, note)).contentView.performClick();
        ImageTextNoteActivity editor = AppTestSupport.startNext(home, ImageTextNoteActivity.class);

        // The picker fetches the server's letter papers when it opens.
        editor.findViewById(R.id.fl_setcolor).performClick();
        List<View> letters = new ArrayList<>();
        AppTestSupport.waitFor(() -> {
            // The list is cleared on each poll so it holds only the latest scan of the newest
            // dialog; the wait ends once any AvatarImageView appears.
            letters.clear();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AvatarImageView.class, letters);
            return !letters.isEmpty();
        });
        letters.get(0).performClick(); // letter paper 1, free

        ImageView background = editor.findViewById(R.id.iv_bg);
        // Passes once the background view shows the bitmap served for letter_1_detail.png; the
        // note is then read back from the store, so the letter id 1 must have been saved, not only
        // shown.
        AppTestSupport.waitFor(() -> pixel(background) == served("letter_1_detail.png"));
        assertEquals(1L, NoteCore.getInstance().getNoteLetterModule().getLetterId(
                NoteCore.getInstance().getNoteModule().getNoteInfo(note.getNote_client_id())));
    }

    /**
     * Adds the view and each descendant that is an instance of type, parent before its children,
     * in child order.
     */
    static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
