/*
 * Tests drive the editors' menus and dialogs, then check the stored note through NoteCore and
 * scheduled alarms through Robolectric's alarm shadow. The first test adds a new label, locks the
 * note with a password and a hint, then unlocks it and checks the label after upload. The second
 * binds a note to a home-screen widget and expects locking to be refused with a toast. The third
 * pins and unpins a task note, then sets a one-time reminder and clears it. Helpers click text
 * inside a dialog, find the first text field in a view tree and look up a note's alarm.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.desk_widget.DeskWidgetTest;
import com.syvitia.android.note.desk_widget.choose.NoteDetailChooseActivity;
import com.syvitia.android.note.desk_widget.provider.NoteSmallWidgetProvider;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.system.ConfigMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.syvitia.android.note.AppTestSupport.*;
import static com.syvitia.android.note.ui.notecontent.NoteTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editors' top bar: pin, labels, lock and reminder. */
@RunWith(AppTestRunner.class)
public class NoteContentTopSelBarViewTest {

    static NoteInfo stored(long id) {
        return NoteCore.getInstance().getNoteModule().getNoteInfo(id, true);
    }

    /**
     * The view showing the text may sit inside a clickable row, so the loop climbs parents until
     * one has a click listener and clicks that one. idle then runs the work the click queues.
     */
    static void clickIn(Dialog dialog, String text) {
        android.view.View view = text(dialog.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first EditText, or the view itself if it
     * is one. It returns null when the tree has none.
     */
    static EditText edit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether an alarm is set for the note. */
    static boolean alarmSet(long id) {
        // Each scheduled alarm's pending intent is checked for a long extra "NoteInfoStr" equal to
        // the id. Alarms without that extra read as 0, so only a nonzero id tells them apart.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("NoteInfoStr", 0) == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void imageNote_labelledThenLockedWithAHintThenUnlocked() throws Exception {
        signIn();
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", "");   // no app password yet
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewText).performClick();
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        pageReady(editor.richEditor);
        type(editor.richEditor, "bank codes");
        final long id = editor.noteInfo.getNote_client_id();

        menu(editor, R.string.index_btn_sort);
        Dialog labels = ShadowDialog.getLatestDialog();
        // The name is "L" followed by up to five digits taken from nanoTime, so it differs between
        // runs. For example, a nanoTime ending in 31415 gives "L31415".
        final String name = "L" + (System.nanoTime() % 100000);
        edit(labels.getWindow().getDecorView()).setText(name);
        clickIn(labels, editor.getString(R.string.home_btn_label_add));
        // The name's view is cast to CheckBox. The new label counts as added only when it is shown
        // and already checked.
        waitFor(() -> text(labels.getWindow().getDecorView(), name) != null
                && ((CheckBox) text(labels.getWindow().getDecorView(), name)).isChecked());
        // Confirming the labels dialog applies the checked labels to the note being edited.
        clickIn(labels, editor.getString(R.string.index_txt_ok));

        // Locking takes two dialogs in turn: the password typed twice, then the note's hint.
        menu(editor, R.string.index_btn_encrypt);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.et_pwd)).setText("2468");
        ((TextView) password.findViewById(R.id.et_pwd_confirm)).setText("2468");
        password.findViewById(R.id.dialog_btn_ok).performClick();
        idle();
        // The latest dialog is read again because the hint dialog replaces the password dialog as
        // the newest one.
        Dialog hint = ShadowDialog.getLatestDialog();           // then the hint of the note's lock
        ((TextView) hint.findViewById(R.id.et_pwd)).setText("my pet");
        hint.findViewById(R.id.dialog_btn_ok).performClick();
        idle();
        // The lock is stored at once: the secret flag becomes 1 and the hint is kept as the note's
        // memo.
        assertEquals(1, (int) stored(id).getIsSecret());
        assertEquals("my pet", stored(id).getMemo());

        // Unlocking through the menu clears the secret flag immediately, with no waiting.
        menu(editor, R.string.index_btn_cancelencrypt);
        assertEquals(0, (int) stored(id).getIsSecret());

        back(editor);
        back(editor);
        // Both back presses close the editor, and the test waits for the upload flag before
        // checking labels.
        waitFor(() -> stored(id).getIsUpload() == 1);
        NoteInfo note = stored(id);
        // The label list is reset before it is read. The flag becomes true if any label on the
        // note has the new name.
        note.resetNoteClasslfyInfoList();
        boolean labelled = false;
        for (NoteClasslfyInfo label : note.getNoteClasslfyInfoList()) {
            labelled |= name.equals(label.getName());
        }
        assertTrue("note carries the new label", labelled);
    }

    @Test
    public void noteShownInAHomeScreenWidget_isNotLocked() throws Exception {
        MainHomeActivity home = startHome();
        // the home's first load (an empty list) ends first: ending later, it would replace the list without the note
        waitFor(() -> home.findViewById(R.id.emptyView).getVisibility() == android.view.View.VISIBLE);
        String text = "on the desk " + System.nanoTime();
        // A note is created, then the widget shadow makes a small widget. The configure intent
        // carries that widget's id to the chooser, where clicking the note binds it to the widget.
        NoteInfo note = DeskWidgetTest.postTextNote(text);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(NoteSmallWidgetProvider.class, R.layout.view_note_thumbnail_desk_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), NoteDetailChooseActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        NoteDetailChooseActivity chooser = Robolectric.buildActivity(NoteDetailChooseActivity.class, configure).setup().get();
        DeskWidgetTest.clickNote((RecyclerView) chooser.findViewById(R.id.chooseRecyclerView), note);

        // The note reaches the home list asynchronously, so the row is polled before it is
        // clicked.
        waitFor(() -> row(home, text) != null);
        clickRow(home, text);
        ImageTextNoteActivity editor = startNext(home, ImageTextNoteActivity.class);
        menu(editor, R.string.index_btn_encrypt);
        // Locking a note shown in a widget is refused with the tips toast, and the stored secret
        // flag stays 0.
        assertEquals(editor.getString(R.string.index_txt_tips9), ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) stored(note.getNote_client_id()).getIsSecret());
    }

    @Test
    public void taskNote_pinnedAndUnpinned_reminderSetThenCleared() throws Exception {
        MainHomeActivity home = startHome();
        home.findViewById(R.id.btnNewTask).performClick();
        TaskNoteActivity editor = startNext(home, TaskNoteActivity.class);
        final long id = editor.noteInfo.getNote_client_id();

        menu(editor, R.string.index_btn_topping);
        // Pinning stores a positive top time, and unpinning resets it to 0.
        assertTrue(stored(id).getTopTime() > 0);
        menu(editor, R.string.index_txt_unpin);
        assertEquals(0L, (long) stored(id).getTopTime());

        Calendar at = Calendar.getInstance();
        // The reminder is two days ahead, so it lies in the future. Across a month end the
        // calendar rolls over, for example the 30th of a 31-day month plus 2 gives the 1st, and
        // the expected day is read back from the same calendar.
        at.add(Calendar.DAY_OF_MONTH, 2);
        editor.findViewById(R.id.fl_remind).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date opens the time picker. Confirming 9:30 then opens a repeat choice,
        // where "once" is picked.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        clickIn(ShadowDialog.getLatestDialog(), editor.getString(R.string.remind_txt_once));
        NoteInfo reminded = stored(id);
        // The stored remind flag, day and hour must match what was picked, and an alarm carrying
        // the note's id must be scheduled.
        assertEquals(1, (int) reminded.getIsRemind());
        assertEquals(at.get(Calendar.DAY_OF_MONTH), (int) reminded.getDayRemind());
        assertEquals(9, (int) reminded.getHourRemind());
        assertTrue(alarmSet(id));

        editor.findViewById(R.id.fl_remind).performClick();   // a set reminder is cleared
        // Clearing takes effect at once: the remind flag goes back to 0 and no alarm for the note
        // remains.
        assertEquals(0, (int) stored(id).getIsRemind());
        assertFalse(alarmSet(id));
    }
}
