/*
 * Exercises voice notes end to end through Robolectric: recording from the home's new-voice
 * button, playback, transcript edits and reordering, export to a folder, speech to text without a
 * recognizer, and a refused microphone. setUp grants permissions, binds the speech service and
 * installs a fake microphone. The microphone counts the chunks it hands out in the shared static
 * counter, and stopRecording waits on that counter. storeVoiceNote writes notes with tiny WAV
 * files straight into the note module, and openFromHome opens them through the home list. tearDown
 * removes the microphone and marks every stored note deleted so tests don't see each other's
 * notes. The remaining helpers read a note's voices from its JSON content or find and click views
 * by text.
 */
package com.syvitia.android.note.ui.voice;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.recorder.SpeechService;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice notes from the home screen: record, play, edit, export, speech to text, permission. */
@RunWith(AppTestRunner.class)
public class VoiceEditActivityTest {
    /** Chunks the microphone has handed out. */
    private static final AtomicInteger chunks = new AtomicInteger();
    /**
     * Robolectric's application for this test, used for permissions, files and popup lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. It installs the microphone, turns off the first-use guides and sets
     * the save reminder hint and record type. Each media file reports 300 ms of audio with no
     * preparation delay.
     */
    @Before
    public void setUp() {
        prepareMicrophone();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ConfigMng.setIsFirstRecordGuide(false);
        ConfigMng.setIsFirstEditGuide(false);
        ConfigMng.setIsFirstRecordProGuide(false);
        ConfigMng.setFirstSaveRemindHint(true);
        ConfigMng.setRecordType(1);
    }

    /**
     * Grants the permissions, hands Robolectric the manifest's SpeechService for binding (Android
     * does that itself) and gives a microphone that delivers a short chunk every few ms, so
     * recordings stay tiny.
     */
    public static void prepareMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Builds and creates the service and registers what its onBind returns for the service's
        // component name. A later bindService from the app is then connected to it.
        SpeechService service = Robolectric.buildService(SpeechService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeechService.class), service.onBind(null));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                chunks.incrementAndGet();
                return Math.min(size, 64);
            }
        });
    }

    /** Stops the recording once it holds audio: a recording stopped before any is dropped. */
    public static void stopRecording(VoiceEditActivity voice) throws Exception {
        // Needs at least two chunks beyond the count at entry, for example going from 10 to 12, so
        // the recording holds audio before the wave view is tapped to stop it.
        int start = chunks.get();
        AppTestSupport.waitFor(() -> chunks.get() > start + 1);
        voice.findViewById(R.id.waveView).performClick();
    }

    @After
    public void tearDown() {
        // Removes the fake microphone and marks the stored notes deleted, so the next test starts
        // with an empty list.
        ShadowAudioRecord.clearSource();
        clearNotes();
    }

    /** Moves every stored note out of the lists and drops the saved order, as before these tests. */
    public static void clearNotes() {
        // The note list is copied before the calendar notes are added, so addAll does not change
        // the list the module returned. Each note is then flagged deleted and saved, and a null
        // sort list drops the saved order.
        List<NoteInfo> all = new ArrayList<>(NoteCore.getInstance().getNoteModule().getNoteInfo());
        all.addAll(NoteCore.getInstance().getNoteModule().getNoteInfoCalendar());
        for (NoteInfo note : all) {
            note.setIsDel(1);
            NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        }
        NoteCore.getInstance().getNoteModule().saveSortList(null);
    }

    @Test
    public void recordNewVoiceNote_savesItsFileAndShowsInTheHomeList() throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.btnNewVoice).performClick();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        // The recording layout is visible right after opening, so recording starts without a tap.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.recordingLayout).getVisibility());
        stopRecording(voice);
        AppTestSupport.waitFor(() -> voice.voiceAdapter.getNoteCount() == 1);
        String path = voice.voiceAdapter.getData().get(0).getVoices();
        // 44 bytes is the size of a plain WAV header, so a longer file holds recorded samples.
        assertTrue(new File(path).length() > 44);
        voice.findViewById(TitleBarView.ID_BACK).performClick();
        long id = voice.noteInfo.getNote_client_id();
        // After back, the home list must show the note with the recording's path in its content,
        // and the stored note's first voice must point at the same file.
        AppTestSupport.waitFor(() -> homeNote(home, id) != null && homeNote(home, id).getContent().contains(path));
        assertEquals(path, voices(NoteCore.getInstance().getNoteModule().getNoteInfo(id, true)).get(0).getVoices());
    }

    @Test
    public void backWhileStillRecordingANewVoiceNote_savesTheRecording() throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.btnNewVoice).performClick();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        int start = chunks.get();
        // Waits for two chunks and presses back without stopping the recording. The unfinished
        // recording must still be saved as one voice.
        AppTestSupport.waitFor(() -> chunks.get() > start + 1);
        voice.findViewById(TitleBarView.ID_BACK).performClick();
        long id = voice.noteInfo.getNote_client_id();
        AppTestSupport.waitFor(() -> homeNote(home, id) != null);
        assertEquals(1, voices(NoteCore.getInstance().getNoteModule().getNoteInfo(id, true)).size());
    }

    @Test
    public void openVoiceNote_playsARecordingToItsEnd() throws Exception {
        NoteInfo note = storeVoiceNote("one");
        VoiceEditActivity voice = openFromHome(note);
        RecyclerView list = voice.findViewById(R.id.recyclerView);
        // The open call has laid out the list, so row 0's view holder exists.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.btnPlay).performClick();
        AppTestSupport.waitFor(() -> voice.voiceAdapter.player.exoPlayer.getPlaybackState() == 3);
        assertTrue(voice.voiceAdapter.getData().get(0).isPlayStatus());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pause).getVisibility());
        // Moves the main looper one second ahead, past the 300 ms length set in setUp, so playback
        // reaches its end. The play flag then clears and the play button comes back.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppTestSupport.waitFor(() -> voice.voiceAdapter.player.exoPlayer.getPlaybackState() == 4);
        assertFalse(voice.voiceAdapter.getData().get(0).isPlayStatus());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void player_followsItsVoiceWhenRowsAreDeleted_andAnUnplayableVoiceGoesBackToStart() throws Exception {
        NoteInfo note = storeVoiceNote("p", "q", "r");
        String broken = voices(note).get(1).getVoices();
        // A 60-second length keeps the third voice playing through the rest of the test. The
        // second voice's file is made to fail with an IOException when the player loads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(app, android.net.Uri.parse(broken)),
                new java.io.IOException("unreadable"));
        VoiceEditActivity voice = openFromHome(note);
        RecyclerView list = voice.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnPlay).performClick();
        AppTestSupport.waitFor(() -> voice.voiceAdapter.player.exoPlayer.getPlaybackState() == 3);
        // Deleting row 0 while row 2 plays shifts the playing voice to position 1, and the
        // player's position follows it from 2 to 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(1, voice.voiceAdapter.player.getPosition());
        assertTrue(voice.voiceAdapter.getData().get(1).isPlayStatus());
        // Row 0 now holds the broken voice. Playing it stops the other voice, and the load error
        // sends the player back: no current uri, no play flag and the play button visible.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlay).performClick();
        assertFalse(voice.voiceAdapter.getData().get(1).isPlayStatus());
        AppTestSupport.waitFor(() -> voice.voiceAdapter.player.currentUri == null);
        assertFalse(voice.voiceAdapter.getData().get(0).isPlayStatus());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void editTranscriptReorderAndDelete_areSaved() throws Exception {
        NoteInfo note = storeVoiceNote("a", "b", "c");
        VoiceEditActivity voice = openFromHome(note);
        RecyclerView list = voice.findViewById(R.id.recyclerView);
        EditText text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voiceContent);
        text.requestFocus();
        // Sets the first transcript to "a2". Moving item 1 to 2 makes the order a2, c, b, and
        // deleting row 2 removes b, so the saved texts must be a2 and c.
        text.setText("a2");
        voice.voiceAdapter.moveItem(1, 2);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        voice.findViewById(TitleBarView.ID_BACK).performClick();
        // Back is pressed twice before the save is awaited.
        voice.findViewById(TitleBarView.ID_BACK).performClick();
        long id = note.getNote_client_id();
        AppTestSupport.waitFor(() -> texts(NoteCore.getInstance().getNoteModule().getNoteInfo(id, true)).equals(list("a2", "c")));
    }

    @Test
    public void exportVoices_copiesTheFilesToTheFolder() throws Exception {
        NoteInfo note = storeVoiceNote("x", "y");
        VoiceEditActivity voice = openFromHome(note);
        saveToPhone(voice);
        // Exported files land in the cache folder under PlanPad/voice/<user id>/ as <note
        // id>_<index>.wav. Each one must be the size of its source.
        String dir = Constant.getCachePathFolder() + "/PlanPad/voice/" + CallUtils.getUserId() + "/";
        for (int i = 0; i < 2; i++) {
            File file = new File(dir + note.getNote_client_id() + "_" + i + ".wav");
            assertEquals(new File(voices(note).get(i).getVoices()).length(), file.length());
        }
    }

    @Test
    public void exportVoices_withAFileGone_saysSaveFailed() throws Exception {
        NoteInfo note = storeVoiceNote("x", "y");
        VoiceEditActivity voice = openFromHome(note);
        // Removes the second voice's file before the export, so the copy cannot complete.
        assertTrue(new File(voices(note).get(1).getVoices()).delete());
        saveToPhone(voice);
        // Advances the looper two seconds so the editor's hint toast view shows the failure text.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(find(voice.hintToast, voice.getString(R.string.save_txt_fail)));
    }

    @Test
    public void speechToText_withoutAService_showsTheNetworkHint() throws Exception {
        ConfigMng.setRecordType(0);
        // Resets toasts so the latest toast can only come from this test.
        ShadowToast.reset();
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.btnNewVoice).performClick();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        // The first recording starts before the service is bound and runs without recognition.
        stopRecording(voice);
        AppTestSupport.waitFor(() -> voice.voiceAdapter.getNoteCount() == 1);
        // The second recording starts with the service bound. With no recognizer available it
        // shows the network hint, yet stopping still adds a second voice.
        voice.findViewById(R.id.btnRecord).performClick();
        String hint = voice.getString(R.string.index_txt_tips10);
        AppTestSupport.waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
        stopRecording(voice);
        AppTestSupport.waitFor(() -> voice.voiceAdapter.getNoteCount() == 2);
    }

    @Test
    public void refusingTheMicrophone_leavesNoNoteBehind() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.btnNewVoice).performClick();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        // Answers the editor's own permission request with its request code and permissions,
        // marked denied.
        String[] asked = shadowOf(voice).getLastRequestedPermission().requestedPermissions;
        voice.onRequestPermissionsResult(shadowOf(voice).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(voice.isFinishing());
        AppTestSupport.idle();
        assertEquals(0, voice.voiceAdapter.getNoteCount());
        // The refused editor finishes, leaving the stored note with an empty JSON array as content
        // and no row on the home.
        assertEquals("[]", NoteCore.getInstance().getNoteModule().getNoteInfo(voice.noteInfo.getNote_client_id()).getContent());
        assertNull(homeNote(home, voice.noteInfo.getNote_client_id()));
    }

    // ===== helpers =====

    /** Stores a voice note with a tiny WAV file and a transcript for each text, as the editor saves it. */
    private NoteInfo storeVoiceNote(String... texts) throws Exception {
        // The current time in ms is both the note id and part of each file name. Create and update
        // times are in seconds, so an id of 5000 gives 5.
        long id = System.currentTimeMillis();
        List<VoicesNote> list = new ArrayList<>();
        for (String text : texts) {
            File file = new File(app.getFilesDir(), "v" + id + text + ".wav");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is 44 + 320 zero bytes: a header-sized block plus a little data.
                out.write(new byte[44 + 320]);
            }
            VoicesNote v = new VoicesNote();
            v.setVoices(file.getAbsolutePath());
            v.setText(text);
            list.add(v);
        }
        NoteInfo note = new NoteInfo();
        note.setType(2);
        note.setNote_client_id(id);
        note.setUserId(com.syvitia.note.core.utils.AppUtils.getUserId());
        note.setCreateTime(id / 1000);
        note.setUpdateTime(id / 1000);
        note.setIsDel(0);
        note.setIsUpload(0);
        note.setContent(GsonUtil.getInstance().toJson(list));
        note.setConfig(GsonUtil.getInstance().toJson(new NoteConfig()));
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        // Adds the id to the saved sort order so the home list shows the note.
        NoteCore.getInstance().getNoteModule().addSortItem(Collections.singletonList(id));
        return note;
    }

    private static VoiceEditActivity openFromHome(NoteInfo note) throws Exception {
        MainHomeActivity home = AppTestSupport.startHome();
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> homeNote(home, note.getNote_client_id()) != null);
        // Finds the note's position, scrolls to it and lets the looper run so its row has a view
        // holder. The click goes to the row's content view if it has one, else the row itself.
        int pos = ((MainNoteAdapter) rv.getAdapter()).notes.indexOf(homeNote(home, note.getNote_client_id()));
        rv.scrollToPosition(pos);
        AppTestSupport.idle();
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        View content = row.findViewById(R.id.ll_note_item);
        (content != null ? content : row).performClick();
        VoiceEditActivity voice = AppTestSupport.startNext(home, VoiceEditActivity.class);
        // Returns only once the editor has loaded at least one voice.
        AppTestSupport.waitFor(() -> voice.voiceAdapter.getNoteCount() > 0);
        return voice;
    }

    private static NoteInfo homeNote(MainHomeActivity home, long id) {
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        for (NoteInfo n : ((MainNoteAdapter) rv.getAdapter()).notes) {
            // The null check comes first, because comparing a null Long with == id would unbox it
            // and throw.
            if (n.getNote_client_id() != null && n.getNote_client_id() == id) {
                return n;
            }
        }
        return null;
    }

    private static List<VoicesNote> voices(NoteInfo note) {
        // The anonymous TypeToken subclass keeps the generic List<VoicesNote> type for Gson to
        // read the note's JSON content.
        return GsonUtil.getInstance().fromJson(note.getContent(),
                new com.google.gson.reflect.TypeToken<List<VoicesNote>>() {
                }.getType());
    }

    private static List<String> texts(NoteInfo note) {
        List<String> out = new ArrayList<>();
        for (VoicesNote v : voices(note)) {
            out.add(v.getText());
        }
        return out;
    }

    private static List<String> list(String... s) {
        List<String> out = new ArrayList<>();
        Collections.addAll(out, s);
        return out;
    }

    /** "Save" in the more menu, confirmed. */
    private void saveToPhone(VoiceEditActivity voice) {
        // Opens the more menu and clicks the entry showing the save text in the newest popup. It
        // then confirms the dialog and lets the looper run so the export starts.
        voice.findViewById(R.id.fl_more).performClick();
        clickText(shadowOf(app).getLatestPopupWindow().getContentView(), voice.getString(R.string.note_btn_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** Clicks the nearest clickable view around the text. */
    private static void clickText(View root, String text) {
        // Finds the view holding the text, failing with the text as the message if none does. It
        // then climbs parents until it reaches a clickable one and clicks that.
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first TextView whose text equals the string.
        // contentEquals compares characters, so styled text matches too. Returns null when nothing
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
