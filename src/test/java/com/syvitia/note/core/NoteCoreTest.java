package com.syvitia.note.core;

import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.LoginModule;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.note.model.NoteInfoRs;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The core layer's jobs through NoteCore, as the started app joins it, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class NoteCoreTest {

    /** Runs a request through the core and waits for its result: {code, msg, data}. */
    public static <T> Object[] call(Consumer<HttpApiCallBack<T>> request) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        request.accept(new HttpApiCallBack<T>(null) {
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
        Object[] sent = call(cb -> NoteCore.getInstance().getRegisterModule().sendVerificationCode(email, (HttpApiCallBack<VerifyCodeInfo>) (Object) cb));
        assertEquals(0, sent[0]);
        return ((VerifyCodeInfo) sent[2]).code;
    }

    /** Registers a new account with the mailed code and signs it in; returns its email. */
    public static String signUp() throws Exception {
        String email = "core" + System.nanoTime() + "@example.com";
        String code = mailedCode(email);
        Object[] reg = call(cb -> NoteCore.getInstance().getRegisterModule().register(email,
                LoginModule.getMD5OfPassword("secret" + "PASSWORD_SALT"), code, (HttpApiCallBack) cb));
        assertEquals(0, reg[0]);
        return email;
    }

    public static int sync() throws Exception {
        AtomicReference<Integer> ret = new AtomicReference<>();
        NoteCore.getInstance().getNoteModule().syncNotesWithServer(new ISyncCallback() {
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
        long id = System.nanoTime() / 1000;
        NoteInfo n = new NoteInfo();
        n.setNote_client_id(id);
        n.setType(1);
        n.setUserId(Long.parseLong(NoteCore.getInstance().getUserModule().getUserId() == null ? "0" : NoteCore.getInstance().getUserModule().getUserId()));
        n.setCreateTime(System.currentTimeMillis() / 1000);
        n.setIsDel(0);
        n.setIsUpload(0);
        n.setIsSecret(0);
        n.setNoteId(0L);
        n.setContent("{\"title\":\"t\",\"text\":\"" + text + "\",\"images\":[],\"letterId\":0}");
        return n;
    }

    @Test
    public void syncRoundTrip() throws Exception {
        AppTestSupport.startHome();
        signUp();
        assertNotNull(NoteCore.getInstance().getCurrAccountInfo());
        NoteModule notes = NoteCore.getInstance().getNoteModule();
        NoteInfo n = newNote("round trip");
        notes.saveNoteInfo(n);
        assertEquals(0, sync());
        NoteInfo back = notes.getNoteInfo(n.getNote_client_id());
        assertTrue("server id " + back.getNoteId(), back.getNoteId() > 0);
        assertEquals(1, (int) back.getIsUpload());
        Object[] list = call(cb -> notes.getNoteInfoList(0, 0, 100, (HttpApiCallBack<NoteInfoRs>) (Object) cb));
        assertEquals(0, list[0]);
        assertEquals(1, ((NoteInfoRs) list[2]).getList().size());
    }
}
