/*
 * Exercises the note core's modules through NoteCore against the server of AppTestRunner: saving,
 * editing and deleting notes, syncing notes and categories, history, search and the trash bin.
 * Most core calls answer through callbacks, so call() and sync() wrap them: the first answer goes
 * into an AtomicReference, and AppTestSupport.waitFor polls until it is set. signUp() puts a fresh
 * account in place, and newNote() builds an unsaved note for the current user id, so a test that
 * runs signUp first owns all the notes it sees. The public static helpers are also used by
 * HttpSubscriberTest.
 */
package com.syvitia.note.core;

import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.LoginModule;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.note.model.NoteInfoRs;

import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.module.note.ClasslfyModule;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.ClasslfyRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.utils.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The core layer's jobs through NoteCore, as the started app joins it, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class NoteCoreTest {

    /** A core request taking its callback. */
    public interface Request<T> {
        void send(HttpApiCallBack<T> callBack) throws Exception;
    }

    /** Runs a request through the core and waits for its result: {code, msg, data}. */
    public static <T> Object[] call(Request<T> request) throws Exception {
        // The callback fills result with {code, msg, data}, and the method returns as soon as it
        // is set, so a later second answer is never seen; data is untyped, so callers cast it, as
        // in (NoteInfoRs) list[2].
        AtomicReference<Object[]> result = new AtomicReference<>();
        request.send(new HttpApiCallBack<T>(null) {
            @Override
            public void onResult(int code, String msg, T data) {
                result.set(new Object[]{code, msg, data});
            }
        });
        AppTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** The code /user/sendCode mails to the address (the stand-in hands it back as its data). */
    public static String mailedCode(String email) throws Exception {
        // The explicit type argument fixes T as VerifyCodeInfo, so the data can be cast to it; a
        // nonzero code fails here rather than later in register.
        Object[] sent = NoteCoreTest.<VerifyCodeInfo>call(cb -> NoteCore.getInstance().getRegisterModule().sendVerificationCode(email, cb));
        assertEquals(0, sent[0]);
        return ((VerifyCodeInfo) sent[2]).code;
    }

    /** Signs out, registers a new account with the mailed code and signs it in; returns its email. */
    public static String signUp() throws Exception {
        // Signing out first makes registration start from no account, whatever an earlier test
        // left; System.nanoTime() makes each address unique.
        NoteCore.getInstance().getUserModule().loginOut();
        String email = "core" + System.nanoTime() + "@example.com";
        String code = mailedCode(email);
        // The password argument is getMD5OfPassword of a fixed string; callers later parse
        // getUserId(), so they depend on registration leaving the new user's id set.
        Object[] reg = NoteCoreTest.<LoginInfo>call(cb -> NoteCore.getInstance().getRegisterModule().register(email,
                LoginModule.getMD5OfPassword("secret" + "PASSWORD_SALT"), code, cb));
        assertEquals(0, reg[0]);
        return email;
    }

    public static int sync() throws Exception {
        return sync(cb -> NoteCore.getInstance().getNoteModule().syncNotesWithServer(cb));
    }

    /** Runs a sync and waits for its code. */
    static int sync(Consumer<ISyncCallback> sync) throws Exception {
        // Success maps to 0 and failure to the given retCode, so asserting 0 asserts success; the
        // Integer stays null until either callback runs, which is what the wait checks.
        AtomicReference<Integer> ret = new AtomicReference<>();
        sync.accept(new ISyncCallback() {
            @Override
            public void onSyncSuccess(Object object) {
                ret.set(0);
            }

            @Override
            public void onSyncFail(int retCode) {
                ret.set(retCode);
            }
        });
        AppTestSupport.waitFor(() -> ret.get() != null);
        return ret.get();
    }

    public static NoteInfo newNote(String text) {
        // The client id is nanoTime in microseconds, so 5000123456 ns gives 5000123; calls at
        // least a microsecond apart get different ids.
        long id = System.nanoTime() / 1000;
        NoteInfo n = new NoteInfo();
        n.setNote_client_id(id);
        n.setType(1);
        // With no user signed in, getUserId() is null and the note belongs to user 0; otherwise
        // the string id is parsed with Long.parseLong.
        n.setUserId(Long.parseLong(NoteCore.getInstance().getUserModule().getUserId() == null ? "0" : NoteCore.getInstance().getUserModule().getUserId()));
        n.setCreateTime(System.currentTimeMillis() / 1000);
        n.setIsDel(0);
        n.setIsUpload(0);
        n.setIsSecret(0);
        // noteId 0 and isUpload 0 mark a note the server has not seen; syncRoundTrip checks that a
        // sync turns them into a positive id and 1.
        n.setNoteId(0L);
        // The text is pasted into the JSON unescaped, so it must not contain a quote or a
        // backslash; the note is returned unsaved, and callers save it.
        n.setContent("{\"title\":\"t\",\"text\":\"" + text + "\",\"images\":[],\"letterId\":0}");
        return n;
    }

    @Test
    public void syncRoundTrip() throws Exception {
        AppTestSupport.startHome();
        signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo n = newNote("round trip");
        notes.saveNoteInfo(n);
        // The fresh account holds only this note, so the server's list must begin with it.
        assertEquals(0, sync());
        NoteInfo back = notes.getNoteInfo(n.getNote_client_id());
        assertTrue(back.getNoteId() > 0);
        assertEquals(1, (int) back.getIsUpload());
        Object[] list = NoteCoreTest.<NoteInfoRs>call(cb -> notes.getNoteInfoList(0, 0, 100, cb));
        assertEquals(0, list[0]);
        assertEquals(n.getNote_client_id(), ((NoteInfoRs) list[2]).getList().get(0).getClient_id());
    }

    @Test
    public void noteSavedEditedDeletedAndReadBack() throws Exception {
        AppTestSupport.startHome();
        signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo n = newNote("first");
        notes.saveNoteInfo(n);
        assertTrue(notes.getNoteInfo(n.getNote_client_id()).getContent().contains("first"));
        n.setContent(n.getContent().replace("first", "second"));
        // Saving again under the same client id replaces the stored content, and the count of 1
        // below shows that no second note was made.
        notes.saveNoteInfo(n);
        assertTrue(notes.getNoteInfo(n.getNote_client_id()).getContent().contains("second"));
        assertEquals(1, notes.getNoteInfo().size());
        notes.delNoteInfo(n.getNote_client_id());
        assertNull(notes.getNoteInfo(n.getNote_client_id()));
    }

    @Test
    public void categoryUploadedAndFiltersNotes() throws Exception {
        AppTestSupport.startHome();
        signUp();
        long userId = Long.parseLong(NoteCore.getInstance().getUserModule().getUserId());
        ClasslfyModule categories = NoteCore.getInstance().getClasslfyModule();
        NoteClasslfyInfo c = new NoteClasslfyInfo();
        c.setC_client_id(System.nanoTime());
        // Server id 0 and isUpload 0 leave the category for the next classify sync to upload.
        c.setId(0L);
        c.setUserId(userId);
        c.setName("Work");
        c.setAdd_time(System.currentTimeMillis());
        c.setIsUpload(0);
        c.setIsDel(0);
        categories.addClasslfyListLocation(Collections.singletonList(c));
        NoteInfo n = newNote("labelled");
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        // Only the first of the two notes is linked to the category, so the filter after the sync
        // must return exactly that one.
        notes.saveNoteInfos(Arrays.asList(n, newNote("other")));
        NoteInfoOrClass link = new NoteInfoOrClass();
        link.setNote_client_id(n.getNote_client_id());
        link.setC_client_id(c.getC_client_id());
        notes.addNoteInfoOrClass(Collections.singletonList(link));

        assertEquals(0, sync(cb -> categories.syncClassifyWithServer(cb, true)));
        NoteClasslfyInfo up = categories.getLocalCatagoryInfo(c.getC_client_id());
        assertTrue(up.getId() > 0);
        assertEquals(1, (int) up.getIsUpload());
        List<NoteInfo> labelled = notes.getNoteInfoByClassify(c.getC_client_id());
        assertEquals(1, labelled.size());
        assertEquals(n.getNote_client_id(), labelled.get(0).getNote_client_id());
    }

    @Test
    public void categoryDeletedBeforeItsFirstSyncIsDroppedNotUploaded() throws Exception {
        AppTestSupport.startHome();
        signUp();
        ClasslfyModule categories = NoteCore.getInstance().getClasslfyModule();
        NoteClasslfyInfo c = new NoteClasslfyInfo(System.nanoTime());
        c.setId(0L);
        c.setUserId(Long.parseLong(NoteCore.getInstance().getUserModule().getUserId()));
        c.setName("Gone");
        c.setIsUpload(0);
        c.setIsDel(0);
        // The category is saved and then marked deleted before any sync; the three checks after
        // the sync require it gone locally, not pending upload, and absent from the server list.
        categories.editClasslfyLocation(c);
        c.setIsDel(1);
        categories.editClasslfyLocation(c);
        assertEquals(0, sync(cb -> categories.syncClassifyWithServer(cb, true)));
        assertNull(categories.getLocalCatagoryInfo(c.getC_client_id()));
        assertTrue(categories.getClasslfyUpLocationList().isEmpty());
        // categories::getClasslfyList fits Request because it takes only the callback.
        assertTrue(((ClasslfyRs) NoteCoreTest.<ClasslfyRs>call(categories::getClasslfyList)[2]).getList().isEmpty());
    }

    @Test
    public void historyKeptOnEditAndTrimmed() throws Exception {
        AppTestSupport.startHome();
        signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo n = newNote("version one");
        notes.saveNoteInfo(n);
        assertEquals(0, sync());
        NoteInfo edited = notes.getNoteInfo(n.getNote_client_id());
        edited.setContent(edited.getContent().replace("version one", "version two"));
        // The upload flag is reset by hand so the next sync sends the edit; the server's history
        // then holds one version with the first text.
        edited.setIsUpload(0);
        notes.saveNoteInfo(edited);
        assertEquals(0, sync());
        Object[] h = NoteCoreTest.<NoteInfoRs>call(cb -> notes.getHistoryNotes(edited.getNoteId(), cb));
        List<NoteInfos> versions = ((NoteInfoRs) h[2]).getList();
        assertEquals(1, versions.size());
        // History content comes back encrypted, and AESUtil decrypts it to the note JSON.
        assertTrue(AESUtil.getInstance().decrypt(versions.get(0).getContent()).contains("version one"));
        assertEquals(0, NoteCoreTest.<BaseInfoRs>call(cb -> notes.delHistoryNotes(versions.get(0).getUpdate_time(), cb))[0]);

        // Locally: entries older than the given time are trimmed, the newer kept, newest first.
        long id = n.getNote_client_id();
        for (long t = 1; t <= 3; t++) {
            NoteInfoHistory v = new NoteInfoHistory();
            v.setNote_client_id(id);
            v.setSaveHistoryTime(t);
            notes.saveNoteInfoHistory(v);
        }
        // Entries at times 1, 2 and 3 with a cutoff of 2 leave 2 and 3, so an entry exactly at the
        // cutoff is kept, and 3 comes first.
        notes.delNoteInfoHistory(id, 2L);
        List<NoteInfoHistory> kept = notes.getNoteInfoHistory(id);
        assertEquals(2, kept.size());
        assertEquals(3L, (long) kept.get(0).getSaveHistoryTime());
    }

    @Test
    public void searchFindsTextButNotSecretOrDeleted() throws Exception {
        AppTestSupport.startHome();
        signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo plain = newNote("x");
        NoteInfo secret = newNote("x");
        secret.setIsSecret(1);
        NoteInfo deleted = newNote("x");
        deleted.setIsDel(1);
        for (NoteInfo n : Arrays.asList(plain, secret, deleted)) {
            // All three notes get the same searchable text, so only isSecret and isDel set them
            // apart; the key search must return the plain note alone, and a word missing from the
            // text finds nothing.
            notes.makeNoteContentForSearch(n, "find the needle here");
        }
        notes.saveNoteInfos(Arrays.asList(plain, secret, deleted));
        List<NoteInfo> found = notes.getNoteInfoByKey("needle", 1);
        assertEquals(1, found.size());
        assertEquals(plain.getNote_client_id(), found.get(0).getNote_client_id());
        assertTrue(notes.getNoteInfoByKey("haystack", 1).isEmpty());
    }

    @Test
    public void trashedNoteListedThenRecovered() throws Exception {
        AppTestSupport.startHome();
        signUp();
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo n = newNote("trash me");
        notes.saveNoteInfo(n);
        assertEquals(0, sync());
        // The two extra lists are passed empty; after the sync the note is in the trash bin and
        // out of getNoteInfo(), yet still readable by client id, which the recovery below relies
        // on.
        notes.prepareDeleteNoteInfos(Collections.singletonList(notes.getNoteInfo(n.getNote_client_id())), new ArrayList<>(), new ArrayList<>());
        assertEquals(0, sync());
        assertEquals(n.getNote_client_id(), notes.getTrashBinNoteInfo().get(0).getNote_client_id());
        assertTrue(notes.getNoteInfo().isEmpty());

        NoteInfo back = notes.getNoteInfo(n.getNote_client_id());
        back.setIsDel(0);
        // Clearing isDel and setting isRecover marks the note for restore; the sync must reset
        // isRecover to 0, empty the trash and list the note on the server again.
        back.setIsRecover(1);
        notes.saveNoteInfo(back);
        assertEquals(0, sync());
        assertEquals(0, (int) notes.getNoteInfo(n.getNote_client_id()).getIsRecover());
        assertTrue(notes.getTrashBinNoteInfo().isEmpty());
        Object[] live = NoteCoreTest.<NoteInfoRs>call(cb -> notes.getNoteInfoList(0, 0, 100, cb));
        assertEquals(n.getNote_client_id(), ((NoteInfoRs) live[2]).getList().get(0).getClient_id());
    }

    @Test
    public void trashBinListedBeforeTheProConfigArrives() throws Exception {
        // Nothing has run the main thread yet, so /enter/init's pro config is not in: the trash
        // window is 7 days.
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        // No startHome or signUp runs first, so the note gets whatever user id the core holds, or
        // 0 if there is none.
        NoteInfo n = newNote("trash me");
        notes.saveNoteInfo(n);
        notes.prepareDeleteNoteInfos(Collections.singletonList(notes.getNoteInfo(n.getNote_client_id())), new ArrayList<>(), new ArrayList<>());
        // The null pro config confirms that the trash listing below runs without it.
        assertNull(NoteCore.getInstance().getAdModule().getCurrProConfig());
        assertEquals(n.getNote_client_id(), notes.getTrashBinNoteInfo().get(0).getNote_client_id());
    }
}
