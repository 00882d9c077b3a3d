/*
 * Drives the floating window through the home screen. The first test turns the home's float switch
 * on and checks that the ball is attached. It then swipes the ball so it expands into its note
 * list and taps a note there. The tap's intent goes through the home to the editor, reusing the
 * note and navigation helpers of DeskWidgetTest. The second test sends phone-state broadcasts and
 * checks that the record and end panels appear only after the phone record switch is turned on.
 * Both reach the panels through the FloatWindowManager singleton.
 */
package com.syvitia.android.note.desk_float;

import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.desk_float.ui.FloatLogoController;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.note.core.dao.model.NoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static com.syvitia.android.note.desk_widget.DeskWidgetTest.clickNote;
import static com.syvitia.android.note.desk_widget.DeskWidgetTest.openedFromHome;
import static com.syvitia.android.note.desk_widget.DeskWidgetTest.postTextNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FloatWindowTest {

    /**
     * Each event uses the current uptime as both its down time and event time and a fixed y of
     * 300, so only x differs between calls. It goes straight to the ball's view.
     */
    private static void touch(FloatLogoController sidebar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        sidebar.dotView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void homeSwitchShowsTheBallWhoseSwipeListsTheNotesAndOpensOne() throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        NoteInfo note = postTextNote("float note " + System.nanoTime());
        CompoundButton floatSwitch = (CompoundButton) home.findViewById(R.id.floatSwitch);
        // Forced off first, so the click below always turns it on, whatever state the screen
        // started with.
        floatSwitch.setChecked(false);
        // Marks the button pressed as a real finger would, for handlers that check isPressed
        // during the click.
        floatSwitch.setPressed(true);
        floatSwitch.performClick();
        AppTestSupport.idle();

        FloatLogoController sidebar = FloatWindowManager.getInstance().sidebar;
        assertTrue(FloatWindowManager.getInstance().isShow());
        assertTrue(sidebar.dotView.isAttachedToWindow());

        // Down at x 300, move and up at x 200: a 100-pixel leftward swipe, which the assertion
        // below requires to expand the ball.
        touch(sidebar, MotionEvent.ACTION_DOWN, 300);
        touch(sidebar, MotionEvent.ACTION_MOVE, 200);
        touch(sidebar, MotionEvent.ACTION_UP, 200);
        AppTestSupport.idle();
        assertTrue(sidebar.isExpanded);
        // The side field picks the expanded panel; 0 selects the left one, anything else the
        // right.
        RecyclerView list = (RecyclerView) (sidebar.side == 0 ? sidebar.leftScreenView : sidebar.rightScreenView)
                .findViewById(R.id.floatNoteList);
        assertTrue(list.isAttachedToWindow());

        // Earlier recorded starts are dropped, so the next started activity is the one the tap
        // produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickNote(list, note);
        // The tap starts the home; openedFromHome runs that home and returns the editor intent it
        // started in turn.
        Intent opened = openedFromHome(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ImageTextNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) note.getNote_client_id(), opened.getLongExtra("oper_note_clientid", 0));
    }

    /**
     * Broadcasts a phone-state change carrying the given state, then idles the main looper so
     * receivers have handled it before the caller checks.
     */
    private static void call(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        AppTestSupport.idle();
    }

    @Test
    public void callsShowTheRecordThenTheEndPanelOnlyWithThePhoneRecordSwitchOn() throws Exception {
        // The overlay permission is granted up front, so only the phone record switch decides
        // whether the panels show.
        ShadowSettings.setCanDrawOverlays(true);
        MainHomeActivity home = AppTestSupport.startHome();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        FloatLogoController sidebar = FloatWindowManager.getInstance().sidebar;
        // With the switch off, a ringing call that ends leaves either no sidebar or one with
        // neither panel.
        assertTrue(sidebar == null || sidebar.recordView == null && sidebar.endView == null);

        CompoundButton phoneRecordSwitch = (CompoundButton) home.findViewById(R.id.phoneRecordSwitch);
        phoneRecordSwitch.setPressed(true);
        phoneRecordSwitch.performClick();
        // Off-hook attaches the record view. The idle that follows clears that field to null and
        // attaches the end panel instead.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        sidebar = FloatWindowManager.getInstance().sidebar;
        assertTrue(sidebar.recordView.isAttachedToWindow());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(sidebar.recordView);
        assertTrue(sidebar.endView.isAttachedToWindow());
    }
}
