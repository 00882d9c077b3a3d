/*
 * Exercises the home screen with Robolectric: the note list, opening notes, selection actions,
 * side-menu filters and switches, sync and the ad row. Before each test clean empties the note
 * store and resets the launch and category settings. After each test signOut waits for syncs and
 * HTTP calls to end, then signs out. Tests store notes with note(), start the screen with home()
 * and find on-screen rows with row(). They select with select() and use the select bar's menu with
 * more(). Assertions read both the adapter's rows and the stored records through stored(). nextId
 * is shared by every helper as a source of new ids and names, and rises across all tests in the
 * run.
 */
package com.syvitia.android.note.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.guide.view.GuideView;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.ui.notecontent.TaskNoteActivity;
import com.syvitia.android.note.ui.setting.help.PermissionRequestDialogActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeDiffActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivityTest;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.note.utils.AdManagerTest;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import bolts.Task;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs from the app's start: the list of the stored notes, opening a note and
 * the actions on selected notes.
 */
@RunWith(AppTestRunner.class)
public class MainHomeActivityTest {
    /**
     * Seeded from the clock and only ever incremented, so note ids, account names and label names
     * stay distinct across every test in the run.
     */
    private static long nextId = System.currentTimeMillis();

    @After
    public void signOut() throws Exception {
        // A sync or upload still under way would answer "please sign in" in the next test, and
        // that answer signs the next test's account out: they end first.
        OkHttpClient client = NoteCore.getInstance().getHttpRequestModule().getUseCaseRepository().getHttpClient();
        // Both conditions must hold together: no sync flagged by NoteContentEvent and no call
        // running on the client's dispatcher. Only then is it safe to sign out.
        AppTestSupport.waitFor(() -> !NoteContentEvent.isSyncing && client.dispatcher().runningCallsCount() == 0);
        NoteCore.getInstance().getUserModule().loginOut();
    }

    /** Signs in a new account (a Google sign-in) on the stand-in server; it becomes the current one. */
    static void signIn() throws Exception {
        // Starts at 1 so the wait cannot pass before the callback writes errCode. An array is used
        // because the anonymous callback can only change the contents of a final variable. A
        // non-zero errCode leaves the wait unsatisfied.
        final int[] code = {1};
        NoteCore.getInstance().getLoginModule().loginThird(3, "home" + (++nextId), "token",
                new HttpApiCallBack<LoginInfo>(null) {
                    @Override
                    public void onResult(int errCode, String msg, LoginInfo data) {
                        code[0] = errCode;
                    }
                });
        AppTestSupport.waitFor(() -> code[0] == 0);
    }

    @Before
    public void clean() {
        // Collects the client id of every stored note and deletes them in one call, so each test's
        // list holds only the notes it stores itself.
        List<Long> ids = new ArrayList<>();
        for (NoteInfo n : NoteCore.getInstance().getNoteModule().getAllNoteInfo()) {
            ids.add(n.getNote_client_id());
        }
        NoteCore.getInstance().getNoteModule().delNoteInfos(ids);
        // Turns the first-launch state off so the guide stays away, except in the guide test,
        // which sets it back to true.
        ConfigMng.setIsFirstLaunch(false);
        ConfigMng.setCurrCategoryId(-1L);
    }

    /** Stores a note of the type with the text, pinned or not, as the editors leave it. */
    static NoteInfo note(int type, String text, boolean pinned) {
        NoteInfo n = new NoteInfo();
        n.setType(type);
        // The client id comes from ++nextId, and createTime and a pin's topTime are that id
        // divided by 1000. For example, nextId 5000123 gives 5000, and an unpinned note keeps
        // topTime 0.
        n.setNote_client_id(++nextId);
        n.setUserId(AppUtils.getUserId());
        n.setCreateTime(nextId / 1000);
        n.setIsDel(0);
        n.setIsUpload(0);
        n.setIsArchive(0);
        n.setIsSecret(0);
        n.setTopTime(pinned ? nextId / 1000 : 0L);
        ImageTextNote content = new ImageTextNote();
        content.setText(text);
        content.setDescription(text);
        // Types 4 and 2 get an empty JSON array as content; every other type gets the
        // ImageTextNote as JSON, with text and description both set to the given text.
        n.setContent(type == 4 || type == 2 ? "[]" : GsonUtil.getInstance().toJson(content));
        // The note is saved before it is returned, so a test that changes its fields afterwards
        // must save it again.
        NoteCore.getInstance().getNoteModule().saveNoteInfo(n);
        return n;
    }

    /** Row types, the ad row (993) left out. */
    static List<Integer> rowTypes(MainHomeActivity home) {
        List<Integer> types = new ArrayList<>();
        // Heading rows 991 and 992 are kept, so counts include them. For example, two pinned notes
        // and four others give 991, 99, 99, 992 and four more: 8 types.
        for (NoteInfo n : home.noteAdapter.notes) {
            if (n.getType() != 993) {
                types.add(n.getType());
            }
        }
        return types;
    }

    /** The on-screen row of the note. */
    static BaseHomeViewHolder row(MainHomeActivity home, NoteInfo note) {
        RecyclerView list = home.recyclerView;
        // Only the rows layout has attached are searched, so the note must be on screen; layout()
        // makes sure of that.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Each holder is mapped through its adapter position to the adapter's note, and the
            // client ids are compared with equals because they are Long objects.
            if (holder instanceof BaseHomeViewHolder && note.getNote_client_id().equals(
                    home.noteAdapter.notes.get(holder.getAdapterPosition()).getNote_client_id())) {
                return (BaseHomeViewHolder) holder;
            }
        }
        // Fails the test by name when the note is not among the attached rows.
        throw new AssertionError("no row for note " + note.getNote_client_id());
    }

    static MainHomeActivity home() throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        // Either a filled adapter or a visible empty view means the first list load has ended; the
        // rows are then laid out so row() can find them.
        AppTestSupport.waitFor(() -> home.noteAdapter.getItemCount() > 0 || home.emptyView.getVisibility() == View.VISIBLE);
        layout(home);
        return home;
    }

    /** Lays the list out, binding its rows. */
    static void layout(MainHomeActivity home) {
        // A fixed 1080 by 4000 size with EXACTLY specs is tall enough to bind every row of the
        // small lists these tests use.
        home.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        home.recyclerView.layout(0, 0, 1080, 4000);
    }

    /** The listener a pull on the list calls. */
    static SwipeRefreshLayout.OnRefreshListener pullListener(MainHomeActivity home) throws Exception {
        // Reads SwipeRefreshLayout's private listener by its field name. Calling onRefresh on it
        // runs what a pull runs, without a gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(home.swipeRefreshLayout);
    }

    static NoteInfo stored(NoteInfo n) {
        // Reads the record back from the store, so assertions see what was saved, not the test's
        // own object; deleted notes still come back here with isDel 1.
        return NoteCore.getInstance().getNoteModule().getNoteInfo(n.getNote_client_id(), true);
    }

    @Test
    public void listShowsStoredNotesOfEveryTypeUnderPinnedAndOthersTitles() throws Exception {
        note(1, "image text", false);
        note(2, "voice", false);
        note(3, "ocr", false);
        note(4, "task", false);
        NoteInfo text = note(99, "plain text", true);
        NoteInfo secret = note(99, "hidden", true);
        // Marked secret after the first save and saved again, since note() has already stored it.
        secret.setIsSecret(1);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(secret);

        MainHomeActivity home = home();

        List<Integer> types = rowTypes(home);
        // Expected order: the 991 heading, the two pinned type-99 notes, the 992 heading, then the
        // four other types in any order, for 8 in all.
        assertEquals(Integer.valueOf(991), types.get(0));
        assertEquals(Arrays.asList(99, 99, 992), types.subList(1, 4));
        assertTrue(types.subList(4, types.size()).containsAll(Arrays.asList(1, 2, 3, 4)));
        assertEquals(8, types.size());
        assertEquals(View.GONE, home.emptyView.getVisibility());
        TextView content = (TextView) row(home, text).itemView.findViewById(R.id.tv_content);
        assertEquals("plain text", content.getText().toString());
        // The secret note's row hides its text as six asterisks, while the plain pinned one shows
        // it.
        assertEquals("******", ((TextView) row(home, secret).itemView.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void clickingANoteOpensTheEditorOfItsType() throws Exception {
        NoteInfo task = note(4, "task", false);
        NoteInfo voice = note(2, "voice", false);
        NoteInfo text = note(99, "text", false);
        MainHomeActivity home = home();

        // Each click records a started intent, and getNextStartedActivity takes it off the queue,
        // so each check sees the intent of the click just made.
        row(home, task).contentView.performClick();
        assertEquals(TaskNoteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(home, voice).contentView.performClick();
        assertEquals(VoiceEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(home, text).contentView.performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageTextNoteActivity.class.getName(), editor.getComponent().getClassName());
        // The text editor gets the note's client id in the "oper_note_clientid" extra; -1 is
        // returned only if the extra is missing.
        assertEquals(text.getNote_client_id().longValue(), editor.getLongExtra("oper_note_clientid", -1L));
    }

    /** Long-presses the first note and taps the others, as a user selects notes. */
    static void select(MainHomeActivity home, NoteInfo... notes) {
        // A long press enters select mode with the first note selected; the later plain clicks add
        // the others instead of opening them.
        row(home, notes[0]).contentView.performLongClick();
        for (int i = 1; i < notes.length; i++) {
            row(home, notes[i]).contentView.performClick();
        }
        AppTestSupport.idle();
    }

    /** Opens the select bar's "more" menu and taps the entry with the text. */
    static void more(MainHomeActivity home, int textRes) {
        home.topSelBar.moreContainer.performClick();
        // The menu is taken as the latest popup the application shadow recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(menu.getContentView(), home.getString(textRes));
        AppTestSupport.idle();
    }

    static boolean clickText(View view, String text) {
        // Matches the whole visible text exactly. The click then goes to the nearest view, from
        // the TextView upward, that has a click listener, since the text itself may not be
        // clickable.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        // Searches the children depth first and stops at the first match that a click handled; it
        // returns false when no view matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void selectedNotesAreDeletedAfterConfirming() throws Exception {
        NoteInfo a = note(99, "a", false);
        NoteInfo b = note(1, "b", false);
        NoteInfo kept = note(99, "kept", false);
        MainHomeActivity home = home();
        select(home, a, b);
        // While in select mode, the title bar shows how many notes are selected.
        assertEquals("2", ((TextView) home.titleBar.findViewById(R.id.title_bar_title)).getText().toString());

        more(home, R.string.index_btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        // Deleted notes are marked with isDel 1 rather than removed from the store, and the
        // untouched note keeps 0.
        assertEquals(1, (int) stored(a).getIsDel());
        assertEquals(1, (int) stored(b).getIsDel());
        assertEquals(0, (int) stored(kept).getIsDel());
        assertEquals(Collections.singletonList(99), rowTypes(home));
        // The title bar hides once the action ends select mode.
        assertEquals(View.GONE, home.titleBar.getVisibility());
    }

    @Test
    public void selectedNotesArePinnedThenUnpinned() throws Exception {
        NoteInfo a = note(99, "a", false);
        NoteInfo b = note(99, "b", false);
        MainHomeActivity home = home();
        select(home, b);
        // The pin button acts on the selection. The 991 heading appearing at the top marks the
        // reload, with b right under it at position 1.
        home.findViewById(R.id.fl_top).performClick();
        AppTestSupport.waitFor(() -> rowTypes(home).get(0) == 991);
        assertTrue(stored(b).getTopTime() > 0);
        assertEquals(b.getNote_client_id(), home.noteAdapter.notes.get(1).getNote_client_id());

        select(home, b);
        more(home, R.string.index_txt_unpin);
        // After unpinning, no note is pinned, so the list no longer starts with the heading, and
        // topTime is back to 0.
        AppTestSupport.waitFor(() -> rowTypes(home).get(0) != 991);
        assertEquals(0L, (long) stored(b).getTopTime());
    }

    @Test
    public void selectedNotesAreArchivedAndShownUnderTheArchiveFilter() throws Exception {
        NoteInfo a = note(99, "a", false);
        NoteInfo other = note(99, "other", false);
        MainHomeActivity home = home();
        select(home, a);
        more(home, R.string.index_txt_archive);
        // Only the lowest bit of isArchive is checked.
        assertEquals(1, stored(a).getIsArchive() & 1);
        // The archived note leaves the main list, so one of the two rows remains.
        assertEquals(1, rowTypes(home).size());

        home.findViewById(R.id.menuArchive).performClick();
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 1
                && a.getNote_client_id().equals(home.noteAdapter.notes.get(0).getNote_client_id()));
        // Under the archive filter, the screen title becomes the archive string.
        assertEquals(home.getString(R.string.index_txt_archive), home.homeTitle.getText().toString());

        select(home, a);
        more(home, R.string.index_txt_unarchive);
        assertEquals(0, stored(a).getIsArchive() & 1);
        home.findViewById(R.id.menuAll).performClick();
        // Back under All, both notes are listed again.
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 2);
    }

    @Test
    public void selectedNotesTakeTheChosenColour() throws Exception {
        NoteInfo a = note(99, "a", false);
        NoteInfo b = note(4, "b", false);
        MainHomeActivity home = home();
        select(home, a, b);
        home.findViewById(R.id.fl_setcolor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reaches the swatches by child indices inside the dialog's content view, so any change to
        // the dialog's layout breaks this path.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        ((ViewGroup) ((ViewGroup) swatches).getChildAt(0)).getChildAt(4).performClick();
        AppTestSupport.idle();
        assertEquals(3, (int) stored(a).getBgColor());
        assertEquals(3, (int) stored(b).getBgColor());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void lockedNotesAskForThePasswordBeforeOpening() throws Exception {
        NoteInfo a = note(99, "secret", false);
        MainHomeActivity home = home();
        select(home, a);
        more(home, R.string.index_btn_encrypt);
        Dialog setPwd = ShadowDialog.getLatestDialog();
        ((TextView) setPwd.findViewById(R.id.et_pwd)).setText("1234");
        ((TextView) setPwd.findViewById(R.id.et_pwd_confirm)).setText("1234");
        // The password must be typed twice and match before the dialog goes on to the next one.
        setPwd.findViewById(R.id.dialog_btn_ok).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();          // then the notes' hint, not the password
        ((TextView) hint.findViewById(R.id.et_pwd)).setText("my hint");
        hint.findViewById(R.id.dialog_btn_ok).performClick();
        AppTestSupport.waitFor(() -> stored(a).getIsSecret() == 1);
        // The hint is stored as the note's memo.
        assertEquals("my hint", stored(a).getMemo());

        // Clears the static flag so the next opening has to ask for the password again.
        BaseActivity.isPasswordVerified = false;
        // Waits until the adapter's copy shows the note as secret, since the click path reads the
        // listed note.
        AppTestSupport.waitFor(() -> home.noteAdapter.notes.get(0).getIsSecret() == 1);
        row(home, a).contentView.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, input.findViewById(R.id.num_lock).getVisibility());
        ((TextView) input.findViewById(R.id.et_pwd)).setText("9999");
        input.findViewById(R.id.dialog_btn_ok).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ((TextView) input.findViewById(R.id.et_pwd)).setText("1234");
        input.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals(ImageTextNoteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggingANoteSavesTheNewOrder() throws Exception {
        NoteInfo a = note(99, "a", false);
        NoteInfo b = note(99, "b", false);
        NoteInfo c = note(99, "c", false);
        MainHomeActivity home = home();
        List<Long> before = new ArrayList<>();
        for (NoteInfo n : home.noteAdapter.notes) {
            if (n.getType() != 993) {
                before.add(n.getNote_client_id());
            }
        }
        // Reads ItemTouchHelper's private callback by its field name to drive a drag without touch
        // events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(home.noteAdapter.touchHelper);
        assertTrue(drag.isLongPressDragEnabled());
        // With no pinned note there are no heading rows, so positions 0 and 1 are the first two
        // notes.
        RecyclerView.ViewHolder first = home.recyclerView.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = home.recyclerView.findViewHolderForAdapterPosition(1);
        assertTrue(drag.onMove(home.recyclerView, first, second));
        // Action state 0 is ItemTouchHelper's idle state, which a drop reports; the new order is
        // then expected to be in the store.
        drag.onSelectedChanged(null, 0);
        AppTestSupport.idle();

        // The stored order must equal the listed order, without the ad row, with its first two
        // entries swapped.
        List<Long> expected = new ArrayList<>(before);
        Collections.swap(expected, 0, 1);
        List<Long> shown = new ArrayList<>();
        for (NoteInfo n : NoteCore.getInstance().getNoteModule().getNoteInfo()) {
            shown.add(n.getNote_client_id());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void sideMenuFiltersShowRemindedAndSharedNotes() throws Exception {
        NoteInfo plain = note(99, "plain", false);
        NoteInfo reminded = note(99, "reminded", false);
        // Set after note() saved them, so both are saved again together.
        reminded.setIsRemind(1);
        NoteInfo shared = note(4, "shared", false);
        shared.setIsShare(1);
        shared.setShareId("s1");
        NoteCore.getInstance().getNoteModule().saveNoteInfos(Arrays.asList(reminded, shared));
        MainHomeActivity home = home();
        assertEquals(3, rowTypes(home).size());

        home.findViewById(R.id.menuRemind).performClick();
        // The reminder filter keeps only the note with isRemind 1.
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 1);
        assertEquals(reminded.getNote_client_id(), home.noteAdapter.notes.get(0).getNote_client_id());
        home.findViewById(R.id.menuShared).performClick();
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 1
                && shared.getNote_client_id().equals(home.noteAdapter.notes.get(0).getNote_client_id()));
        // Its task editor stops the link and closes: the shared filter lets it go at once.
        layout(home);
        row(home, shared).contentView.performClick();
        // The task editor is built from the intent the click recorded and run through setup while
        // it is open.
        ActivityController<TaskNoteActivity> editor = Robolectric.buildActivity(TaskNoteActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The share is ended in the store while the editor is open; closing the editor through
        // pause, stop and destroy must leave the shared filter empty.
        shared.setShareId(null);
        shared.setIsShare(0);
        NoteCore.getInstance().getNoteModule().saveNoteInfo(shared);
        editor.pause().stop().destroy();
        AppTestSupport.waitFor(() -> rowTypes(home).isEmpty());
        home.findViewById(R.id.menuAll).performClick();
        // All three notes come back under All.
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 3);
    }

    @Test
    public void copiedTextOffersANewNote() throws Exception {
        // Clip hints are enabled, and the clip text carries nextId so it differs from any earlier
        // one.
        ConfigMng.setClipEnable(true);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", "copied words " + nextId));
        MainHomeActivity home = home();
        assertEquals(View.VISIBLE, home.clipHintView.getVisibility());

        // The hint's create button opens the image-text editor with the copied text somewhere in
        // its extras, and hides the hint.
        home.clipHintView.findViewById(R.id.clipCreateNote).performClick();
        AppTestSupport.idle();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageTextNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getExtras().toString().contains("copied words " + nextId));
        assertEquals(View.GONE, home.clipHintView.getVisibility());
    }

    @Test
    public void firstRunGuideShowsOnceAndATapClosesIt() throws Exception {
        ConfigMng.setIsFirstLaunch(true);
        MainHomeActivity home = home();
        GuideView guide = home.guideView;
        // The guide is attached to the drawer layout and visible; a tap removes it from its
        // parent.
        assertEquals(home.mDrawerLayout, guide.getParent());
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertNull(guide.getParent());
        // The back press is made after the guide is gone and must finish the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A second home has no guide at all, so it is not built again after the first showing.
        assertNull(home().guideView);
    }

    @Test
    public void sideMenuSwitchesTurnFunctionsOnAndOff() throws Exception {
        ConfigMng.setEnableLockScreen(false);
        ConfigMng.setSidebarPhoneRecordStatus(true);
        MainHomeActivity home = home();
        // Marked pressed before the click, as a touch would leave it.
        home.lockScreenSwitch.setPressed(true);
        home.lockScreenSwitch.performClick();
        assertTrue(ConfigMng.isEnableLockScreen());

        home.phoneRecordSwitch.setPressed(true);
        home.phoneRecordSwitch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(!ConfigMng.getSidebarPhoneRecordStatus());

        // Clicking the lock-screen switch again shows a dialog, and its positive button keeps the
        // switch checked and the setting on.
        home.lockScreenSwitch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(home.lockScreenSwitch.isChecked());
        assertTrue(ConfigMng.isEnableLockScreen());

        home.floatSwitch.setPressed(true);
        // The float switch turns on without a dialog. A second click asks first, and cancelling
        // that dialog leaves it on.
        home.floatSwitch.performClick();
        assertTrue(ConfigMng.getMenuSidebarFloatStatus());
        home.floatSwitch.performClick();
        ShadowDialog.getLatestDialog().cancel();
        AppTestSupport.idle();
        assertTrue(home.floatSwitch.isChecked());
        assertTrue(ConfigMng.getMenuSidebarFloatStatus());

        // Granting the lock screen's permissions turns it on: the switch follows, the hint shows once.
        ConfigMng.setEnableLockScreen(false);
        // With overlay drawing allowed, the permission screen started with these arguments can
        // report the lock screen's permissions as granted.
        ShadowSettings.setCanDrawOverlays(true);
        PermissionRequestDialogActivity.start(home, 6, 1);
        AppTestSupport.startNext(home, PermissionRequestDialogActivity.class);
        // Both must hold at once: the switch is checked and the latest dialog shows its confirm
        // content.
        assertTrue(home.lockScreenSwitch.isChecked() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_content).isShown());
    }

    @Test
    public void selectedNotesGetANewLabelThatFiltersTheList() throws Exception {
        signIn();
        NoteInfo a = note(99, "labelled", false);
        NoteInfo b = note(99, "labelled later", false);
        note(99, "other", false);
        MainHomeActivity home = home();
        select(home, a);
        home.findViewById(R.id.fl_label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // nextId makes the label name new, so the side menu gains a label that did not exist
        // before.
        String name = "work" + nextId;
        EditText input = findFirst(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(name);
        // The add button is found by its text; the wait that follows passes once the side menu
        // lists a label.
        clickText(dialog.getWindow().getDecorView(), home.getString(R.string.home_btn_label_add));
        AppTestSupport.waitFor(() -> home.menuLabels.getChildCount() > 0);
        clickText(dialog.getWindow().getDecorView(), home.getString(R.string.index_txt_ok));
        AppTestSupport.idle();
        // Given to a note that has it and one that has not, the label reaches the second too.
        select(home, a, b);
        home.findViewById(R.id.fl_label).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The first CheckBox in the dialog is expected to be the new label's.
        findFirst(again.getWindow().getDecorView(), CheckBox.class).performClick();
        clickText(again.getWindow().getDecorView(), home.getString(R.string.index_txt_ok));
        AppTestSupport.idle();

        // Tapping the label in the side menu filters the list to both labelled notes and puts the
        // label name in the title.
        clickText(home.menuLabels, name);
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 2);
        List<Long> shown = new ArrayList<>();
        for (NoteInfo n : home.noteAdapter.notes) {
            shown.add(n.getNote_client_id());
        }
        assertTrue(shown.containsAll(Arrays.asList(a.getNote_client_id(), b.getNote_client_id())));
        assertEquals(name, home.homeTitle.getText().toString());
    }

    @Test
    public void anOlderListLoadThatEndsLastDoesNotReplaceTheNewerOne() throws Exception {
        signIn();
        note(99, "not a reminder", false);
        MainHomeActivity home = home();
        // Reads NoteModule's private archiveType field and locks on its value. While the lock is
        // held, the All load that needs it cannot go on.
        Field field = NoteModule.class.getDeclaredField("archiveType");
        field.setAccessible(true);
        synchronized (field.get(NoteCore.getInstance().getNoteModule())) {
            // The "All" load waits on this lock while the newer "Reminders" load (none) is shown.
            home.findViewById(R.id.menuAll).performClick();
            home.findViewById(R.id.menuRemind).performClick();
            AppTestSupport.waitFor(() -> rowTypes(home).isEmpty());
        }
        // Waits until Bolts' background pool has no active task, so the older All load has ended
        // before the check.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        AppTestSupport.waitFor(() -> background.getActiveCount() == 0);
        AppTestSupport.idle();
        // The list still shows the Reminders result, empty, after the older load has finished.
        assertEquals(Collections.emptyList(), rowTypes(home));
    }

    /**
     * Returns the first match in depth-first order, the view itself first, or null when nothing
     * matches.
     */
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pullToRefreshPushesAndPullsNotes() throws Exception {
        signIn();
        NoteInfo a = note(1, "synced", false);
        MainHomeActivity home = home();
        SwipeRefreshLayout.OnRefreshListener pull = pullListener(home);
        // The first pull uploads the note: the server's id is then above 0 and isUpload is 1.
        pull.onRefresh();
        AppTestSupport.waitFor(() -> !NoteContentEvent.isSyncing);
        long serverId = stored(a).getNoteId();
        assertTrue(serverId > 0);
        assertEquals(1, (int) stored(a).getIsUpload());

        // As on a new device: no local copy and no sync time.
        NoteCore.getInstance().getNoteModule().delNoteInfo(a.getNote_client_id());
        SharePreferenceUtils.setEntryPreferenceByUser(home, NoteModule.KEY_NOTE_SYNC_KEY, 0L);
        pull.onRefresh();
        // The second pull must bring the note back with the same server id.
        AppTestSupport.waitFor(() -> stored(a) != null && rowTypes(home).size() == 1);
        assertEquals(serverId, (long) stored(a).getNoteId());
    }

    @Test
    public void listEndsWithAnAdRowThatShowsTheSelfAdOnceLoaded() throws Exception {
        signIn();
        note(99, "with an ad", false);
        MainHomeActivity home = home();
        // The ad row is the last entry in the adapter.
        assertEquals(Integer.valueOf(993), home.noteAdapter.notes.get(home.noteAdapter.notes.size() - 1).getType());
        SwipeRefreshLayout.OnRefreshListener pull = pullListener(home);
        // The bound ad row asks for its ad; a later refresh binds it again and shows the ad.
        AppTestSupport.waitFor(() -> {
            // Starts a new refresh only when none is running, and relays out each round so the ad
            // row is bound again.
            if (!NoteContentEvent.isSyncing) {
                pull.onRefresh();
            }
            layout(home);
            // The ad text must appear among the list's texts before the ad's show event is looked
            // for.
            return SubscribeProActivityTest.texts(home.recyclerView).contains("Note Pro 16");
        });
        AppTestSupport.waitFor(() -> AdManagerTest.hasAdEvent("showEvent", "self16"));
    }

    @Test
    public void aProUserGetsNoAdRow() throws Exception {
        SubscribeProActivityTest.login();
        // The server is told to accept the next purchase before one is recorded. The token carries
        // the nanosecond time so it is new on each run.
        AppTestRunner.server().acceptNextPurchase();
        BillingClient.recordPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"pro_year\","
                + "\"purchaseToken\":\"tok-" + System.nanoTime() + "\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        SubscribeProActivityTest.openPro(SubscribeProActivityTest.openVoice());
        AppTestSupport.waitFor(NoteColorUtil::isProUser);
        MainHomeActivity home = home();
        assertTrue(home.noteAdapter.getItemCount() > 0);
        // Equal counts mean no 993 row is in the adapter.
        assertEquals(home.noteAdapter.getItemCount(), rowTypes(home).size());
    }

    @Test
    public void aSubscriptionConfirmedOnTheComparisonClosesTheProScreensAndTheAdRow() throws Exception {
        SubscribeProActivityTest.login();
        note(99, "soon pro", false);
        MainHomeActivity home = home();
        // Before the purchase, the adapter holds one more row than rowTypes counts: the ad row.
        assertTrue(home.noteAdapter.getItemCount() > rowTypes(home).size());
        home.findViewById(R.id.menuUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getProIcon).performClick();
        SubscribeProActivity pro = AppTestSupport.startNext(home, SubscribeProActivity.class);
        AppTestSupport.waitFor(() -> ((RecyclerView) pro.findViewById(R.id.rv_aditems)).getChildCount() > 0);
        Thread.sleep(300); // the Pro screen's own look for unfinished purchases ends first
        AppTestSupport.idle();
        AppTestRunner.server().acceptNextPurchase();
        BillingClient.recordPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"pro_month\","
                + "\"purchaseToken\":\"tok-" + System.nanoTime() + "\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        // The purchase is confirmed from the comparison screen. The wait passes only when both
        // subscription screens are finishing and the ad row has left the list.
        pro.findViewById(R.id.diffProIcon).performClick();
        SubscribeDiffActivity diff = AppTestSupport.startNext(pro, SubscribeDiffActivity.class);
        AppTestSupport.waitFor(() -> diff.isFinishing() && pro.isFinishing() && rowTypes(home).size() == home.noteAdapter.getItemCount());
    }

    @Test
    public void aNotePostedByAnEditorIsStoredListedAndUploaded() throws Exception {
        signIn();
        MainHomeActivity home = home();
        // The new-text button only starts the editor; the event posted below plays the editor's
        // part.
        home.findViewById(R.id.btnNewText).performClick();
        assertEquals(ImageTextNoteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        NoteContentEvent event = new NoteContentEvent();
        event.operType = NoteContentEvent.OPER_ADD;
        event.type = 1;
        event.imageTextNote = new ImageTextNote();
        event.imageTextNote.setText("from the editor");
        event.imageTextNote.setDescription("from the editor");
        // An OPER_ADD event of type 1 posted on the default EventBus is expected to be stored and
        // listed by the home screen.
        EventBus.getDefault().post(event);
        AppTestSupport.waitFor(() -> rowTypes(home).size() == 1);
        NoteInfo listed = home.noteAdapter.notes.get(0);
        // A server id above 0 marks the upload; the stored content must contain the text from the
        // event.
        AppTestSupport.waitFor(() -> stored(listed) != null && stored(listed).getNoteId() > 0);
        assertTrue(stored(listed).getContent().contains("from the editor"));
    }

    @Test
    public void selectingEveryNoteChecksSelectAllAndSelectAllSkipsTitles() throws Exception {
        // One pinned note makes the list show heading rows, so select-all has something to skip.
        NoteInfo a = note(99, "a", true);
        NoteInfo b = note(99, "b", false);
        NoteInfo c = note(4, "c", false);
        MainHomeActivity home = home();
        select(home, a, b);
        assertTrue(!home.topSelBar.selectAllCheckBox.isChecked());
        row(home, c).contentView.performClick();
        // Select-all becomes checked only once every note, c included, is selected.
        assertTrue(home.topSelBar.selectAllCheckBox.isChecked());

        // With all selected, the first tap clears the selection; the second selects the 3 notes
        // and none of the headings.
        home.findViewById(R.id.fl_cb).performClick();
        assertEquals(0, home.noteAdapter.getSelectedNotes().size());
        home.findViewById(R.id.fl_cb).performClick();
        assertEquals(3, home.noteAdapter.getSelectedNotes().size());
        assertEquals("3", ((TextView) home.titleBar.findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void deletingASharedNoteWarnsThatItsLinkStops() throws Exception {
        NoteInfo shared = note(99, "shared", false);
        // Only shareId is set, and that is enough for the delete to warn about the share link.
        shared.setShareId("s2");
        NoteCore.getInstance().getNoteModule().saveNoteInfo(shared);
        MainHomeActivity home = home();
        select(home, shared);
        more(home, R.string.index_btn_delete);
        assertEquals(home.getString(R.string.delete_txt_share_delete),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals(0, (int) stored(shared).getIsDel());
    }

    @Test
    public void aPullDoesNotSyncInSelectModeAndAFailedSyncStopsTheSpinner() throws Exception {
        NoteInfo a = note(1, "guest", false);
        MainHomeActivity home = home();
        SwipeRefreshLayout.OnRefreshListener pull = pullListener(home);
        // In select mode a pull stops the spinner at once and starts no sync.
        select(home, a);
        home.swipeRefreshLayout.setRefreshing(true);
        pull.onRefresh();
        assertTrue(!home.swipeRefreshLayout.isRefreshing());
        assertTrue(!NoteContentEvent.isSyncing);

        // Back leaves select mode. With no account signed in here, the sync fails, the spinner
        // stops, and the note stays with isUpload 0.
        home.onBackPressed();
        home.swipeRefreshLayout.setRefreshing(true);
        pull.onRefresh();
        AppTestSupport.waitFor(() -> !NoteContentEvent.isSyncing
                && !home.swipeRefreshLayout.isRefreshing());
        assertEquals(0, (int) stored(a).getIsUpload());
    }
}
