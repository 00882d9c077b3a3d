/*
 * Checks how the request subscribers turn server answers into callback codes. One test sends a
 * real request through NoteCore after the server has dropped the session; the others call onNext
 * of HttpEncryptSubscriber and HttpSubscriber directly with hand-made BaseModel bodies. The codes
 * are read right after onNext, with no wait, so the callback runs before onNext returns.
 */
package com.syvitia.note.core.httprequest.model;

import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.login.LoginActivity;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.NoteCoreTest;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.account.model.LoginOut;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.stubserver.NoteServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules every request rests on: a session the server no longer knows (-5) signs the user out
 * and sends them to the login; an encrypted body that does not decrypt reads as -1.
 */
@RunWith(AppTestRunner.class)
public class HttpSubscriberTest {

    @Test
    public void expiredSessionSignsOutAndOpensLogin() throws Exception {
        // Signing up before the home starts means the home opens with an account.
        NoteCoreTest.signUp();
        MainHomeActivity home = AppTestSupport.startHome();
        // The server forgets the session; the phone still holds its token.
        assertEquals(0, NoteCoreTest.<LoginOut>call(cb -> NoteCore.getInstance().getLoginModule().logout(cb))[0]);

        // With the session gone the server answers ERR_TOKEN; that code reaches the callback
        // unchanged, the account info is cleared, and the next activity started from home must be
        // LoginActivity.
        Object[] r = NoteCoreTest.<UserInfoRs>call(cb -> NoteCore.getInstance().getUserModule().getUserInfoWeb(cb));
        assertEquals(NoteServer.ERR_TOKEN, r[0]);
        assertNull(NoteCore.getInstance().getCurrAccountInfo());
        AppTestSupport.startNext(home, LoginActivity.class);
    }

    @Test
    public void encryptedBodyThatFailsToDecryptIsMinusOne() throws Exception {
        AppTestSupport.startHome();
        List<Integer> codes = new ArrayList<>();
        HttpApiCallBack<InitInfo> cb = new HttpApiCallBack<InitInfo>(null) {
            @Override
            public void onResult(int code, String msg, InitInfo data) {
                codes.add(code);
            }
        };
        BaseModel<String> good = new BaseModel<>();
        // The first body comes from NoteServer.encrypt, so its inner code -1004 passes through;
        // the second is a base64 string that NoteServer.encrypt did not produce, so decrypting it
        // fails and the callback gets -1.
        good.setData(NoteServer.encrypt("{\"code\":-1004,\"msg\":\"m\",\"data\":null}"));
        new HttpEncryptSubscriber<>(cb, TypeTokenTransform.EnumType.init).onNext(good);
        BaseModel<String> bad = new BaseModel<>();
        bad.setData("bm90IGVuY3J5cHRlZA==");
        new HttpEncryptSubscriber<>(cb, TypeTokenTransform.EnumType.init).onNext(bad);
        assertEquals(-1004, (int) codes.get(0));
        assertEquals(-1, (int) codes.get(1));
    }

    @Test
    public void callbackThatThrowsOnSuccessIsNotCalledAgainWithMinusOne() {
        List<Integer> codes = new ArrayList<>();
        HttpApiCallBack<String> cb = new HttpApiCallBack<String>(null) {
            @Override
            public void onResult(int code, String msg, String data) {
                codes.add(code);
                if (code == 0) throw new IllegalStateException("callback failed");
            }
        };
        // An empty BaseModel gives code 0; the callback throws on it, and a list holding only 0
        // shows that the subscriber did not call it again with -1.
        new HttpSubscriber<>(cb).onNext(new BaseModel<>());
        assertEquals(Arrays.asList(0), codes);
    }
}
