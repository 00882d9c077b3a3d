/*
 * Checks the home-screen widgets end to end. Each widget is created through the shadow
 * AppWidgetManager, and its RemoteViews are read as real views. Notes are added by posting the
 * same EventBus event an editor posts, and a subscriber fills in the saved note. A widget tap is
 * followed through the home activity to whatever that home starts, so every test starts the home
 * first. The list widget is read through its RemoteViewsService factory, driven as a host would
 * drive it. The static helpers postTextNote, clickNote and openedFromHome are shared with
 * FloatWindowTest.
 */
package com.syvitia.android.note.desk_widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.desk_widget.choose.NoteDetailChooseActivity;
import com.syvitia.android.note.desk_widget.provider.NoteDetailWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteListViewWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteSmallWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.QuickFuncWidgetProvider;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.desk_float.adapter.FloatListItemAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.system.ConfigMng;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeskWidgetTest {

    /**
     * Taken per test instance, so each test sees the new Application that the runner gives it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void forgetEarlierWidgets() {
        // Widget ids start over in each test while the binding store lives on; saving it drops
        // the bindings of widgets that are not placed, and none is placed yet.
        NoteWidgetManager.getInstance().unbindWidget(AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /** Saves a text note as an editor hands it to the home. */
    public static NoteInfo postTextNote(String text) throws Exception {
        // A text-only note: empty title, no images, and the text also used as the description.
        ImageTextNote content = new ImageTextNote();
        content.setTitle("");
        content.setImages(new ArrayList<String>());
        content.setText(text);
        content.setDescription(text);
        NoteContentEvent event = new NoteContentEvent();
        event.operType = NoteContentEvent.OPER_ADD;
        event.type = 1;
        event.fontSize = 16;
        event.imageTextNote = content;
        // Idling after the post runs any subscriber work queued on the main looper. The returned
        // note is what a subscriber wrote into the event, so it is null if nothing handled it.
        EventBus.getDefault().post(event);
        AppTestSupport.idle();
        return event.editNoteInfo;
    }

    /**
     * The id must name a TextView in the tree, or the cast or the lookup fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row texts the list widget's service hands the launcher. */
    private String listRows(int widgetId) {
        // Carries the widget id the same way the launcher's bind intent does.
        Intent bind = new Intent(app, NoteListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(NoteListWidgetService.class).onGetViewFactory(bind);
        // Called in a host's order: onCreate, then onDataSetChanged, before getCount and getViewAt
        // are read.
        factory.onCreate();
        factory.onDataSetChanged();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Null rows are skipped, and each kept title is followed by a bar; rows titled a and b
            // give "a|b|".
            if (row != null) {
                rows.append(text(row.apply(app, new FrameLayout(app)), R.id.tv_title)).append('|');
            }
        }
        return rows.toString();
    }

    /** Taps the row of the note in a list of notes, as the user does. */
    public static void clickNote(RecyclerView list, NoteInfo note) {
        // Position becomes the first row whose note has the same client id. The loop has no bound,
        // so the note must already be in the adapter.
        FloatListItemAdapter adapter = (FloatListItemAdapter) list.getAdapter();
        int position = 0;
        while (!note.getNote_client_id().equals(adapter.getNoteAt(position).getNote_client_id())) {
            position++;
        }
        // Scrolling and laying the list out at full-screen size makes the row's view holder exist,
        // since findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idle();
    }

    /** The activity the app started last, taken off the record. */
    private Intent nextStarted() {
        // Each call takes the intent off the record, so a call whose result is ignored discards a
        // start.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Chooses the note in the widget's configure screen, as the launcher starts it. */
    private void choose(int widgetId, NoteInfo note) {
        // The same action and widget-id extra that the launcher sends when a widget needing setup
        // is placed.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, NoteDetailChooseActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        NoteDetailChooseActivity chooser = Robolectric.buildActivity(NoteDetailChooseActivity.class, configure).setup().get();
        clickNote((RecyclerView) chooser.findViewById(R.id.chooseRecyclerView), note);
        // A configure activity must return RESULT_OK and finish for the launcher to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }

    /** Opens the home as the tapped widget's intent does and returns what the home opened. */
    public static Intent openedFromHome(Intent fromWidget) {
        // The home is built with the widget's intent and settled; the intent it then started is
        // returned, or null if it started none.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, fromWidget).setup().get();
        AppTestSupport.idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void detailWidgetShowsTheChosenNoteAndOpensItOnTap() throws Exception {
        AppTestSupport.startHome();
        String text = "widget detail " + System.nanoTime();
        NoteInfo note = postTextNote(text);
        int id = widgets.createWidget(NoteDetailWidgetProvider.class, R.layout.view_note_detail_desk_widget);
        // Before any note is chosen, the detail widget shows the placeholder tip string.
        assertEquals(app.getString(R.string.index_txt_tips21), text(widgets.getViewFor(id), R.id.content));

        choose(id, note);

        View widget = widgets.getViewFor(id);
        assertEquals(text, text(widget, R.id.content));
        // Drops the start already on record, so the next call returns the one caused by the tap.
        nextStarted();
        widget.findViewById(R.id.content).performClick();
        Intent opened = openedFromHome(nextStarted());
        assertEquals(ImageTextNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) note.getNote_client_id(), opened.getLongExtra("oper_note_clientid", 0));
    }

    @Test
    public void detailWidgetMasksTheNoteWhileTheAppLockIsOn() throws Exception {
        AppTestSupport.startHome();
        // Two characters, so the locked widget is expected to show two asterisks.
        NoteInfo note = postTextNote("ab");
        int id = widgets.createWidget(NoteDetailWidgetProvider.class, R.layout.view_note_detail_desk_widget);
        ConfigMng.setIsAppLock(true);
        try {
            choose(id, note);
            assertEquals("**", text(widgets.getViewFor(id), R.id.content));
        } finally {
            ConfigMng.setIsAppLock(false);
        }
    }

    @Test
    public void quickFunctionWidgetOpensANewNoteOfEachType() throws Exception {
        AppTestSupport.startHome();
        int id = widgets.createWidget(QuickFuncWidgetProvider.class, R.layout.view_note_quick_func_widget);
        View widget = widgets.getViewFor(id);
        // Parallel arrays: the click on buttons[i] must end in editors[i], for example
        // noteCreateVoice in VoiceEditActivity, each opened as a new note with OPER_ADD.
        int[] buttons = {R.id.noteCreate, R.id.noteCreateVoice};
        Class<?>[] editors = {ImageTextNoteActivity.class, VoiceEditActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            Intent opened = openedFromHome(nextStarted());
            assertEquals(editors[i].getName(), opened.getComponent().getClassName());
            assertEquals(NoteContentEvent.OPER_ADD, opened.getIntExtra("oper_type", 0));
        }
    }

    @Test
    public void quickFunctionWidgetsPhotoNoteStartsANoteWithThePickedPicture() throws Exception {
        AppTestSupport.startHome();
        int id = widgets.createWidget(QuickFuncWidgetProvider.class, R.layout.view_note_quick_func_widget);
        widgets.getViewFor(id).findViewById(R.id.noteCreatePhoto).performClick();
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, nextStarted()).setup().get();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = new File(app.getFilesDir(), "picked.png");
        // The content only has to survive the copy byte for byte, so a few bytes are enough.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The editor start is not recorded at once when the result arrives, so this polls with
        // peek, which leaves the intent on the record for the get below.
        AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageTextNoteActivity.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("oper_note_image_path"));
        // The editor receives a copy at a new path, which must hold exactly the picked bytes.
        assertFalse(copy.equals(picture));
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void removingASmallWidgetForgetsItsNote() throws Exception {
        AppTestSupport.startHome();
        String text = "widget small " + System.nanoTime();
        NoteInfo note = postTextNote(text);
        int id = widgets.createWidget(NoteSmallWidgetProvider.class, R.layout.view_note_thumbnail_desk_widget);
        choose(id, note);
        assertEquals(text, text(widgets.getViewFor(id), R.id.content));
        assertTrue(NoteWidgetManager.getInstance().hasWidgetForNote(note.getNote_client_id()));

        // The deletion broadcast is handed straight to the provider's onReceive, as the system
        // sends it when a widget is removed.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        // 0 is what the manager reports for a widget with no note bound.
        assertEquals(0, NoteWidgetManager.getInstance().getNoteIdByWidget(id));
        assertFalse(NoteWidgetManager.getInstance().hasWidgetForNote(note.getNote_client_id()));
    }

    @Test
    public void listWidgetShowsNotesAndRedrawsWhenANoteChanges() throws Exception {
        AppTestSupport.startHome();
        // With the current category set to -1, the header must show the "all" string.
        ConfigMng.setCurrCategoryId(-1L);
        int id = widgets.createWidget(NoteListViewWidgetProvider.class, R.layout.view_desk_top_list_widget);
        TextView header = (TextView) widgets.getViewFor(id).findViewById(R.id.typeChoose);
        assertEquals(app.getString(R.string.index_txt_all), header.getText().toString());
        // The header is blanked so the check after posting proves the widget was redrawn, not just
        // left unchanged.
        header.setText("");

        String note = "widget list " + System.nanoTime();
        postTextNote(note);

        assertEquals(app.getString(R.string.index_txt_all), header.getText().toString());
        // The trailing bar means the row's whole title must equal the text, not merely start with
        // it.
        assertTrue(listRows(id).contains(note + "|"));
    }
}
