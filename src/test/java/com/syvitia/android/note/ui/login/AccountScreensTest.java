/*
 * Drives the account screens with Robolectric, starting from the home screen as the app opens.
 * Before each test the home is started and any account is signed out. openLogin then reaches the
 * login screen through the menu head's user dialog. Each test fills fields with type and clicks
 * buttons as a user would, then waits for the screen to finish or for a toast or log line. It then
 * checks the current account held by NoteCore and the text on the menu head. Accounts, mailed
 * codes and syncs come from NoteCoreTest helpers, so the screens run against the same server calls
 * the app makes.
 */
package com.syvitia.android.note.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.facebook.FacebookActivity;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.NoteCoreTest;
import com.syvitia.note.core.dao.model.NoteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens from the app's start: the home's menu head opens the user info, which opens
 * the login; register, login, forgotten password.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {
    /**
     * The home started for the current test; openLogin and menuText read from it, so it must be
     * set by signedOut before they run.
     */
    MainHomeActivity home;

    @Before
    public void signedOut() {
        // The home is started first and the sign-out comes after it, so every test begins with no
        // current account, whatever an earlier test left signed in.
        home = AppTestSupport.startHome();
        NoteCore.getInstance().getUserModule().loginOut();
    }

    /** Home menu head, then the user info's account row: the login screen. */
    LoginActivity openLogin() {
        home.findViewById(R.id.menuUser).performClick();
        // The menu head's click shows the user info as a dialog, taken here as the latest one
        // shown.
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.userInfoLy).performClick();
        // Lets the queued main-thread work run, so the start of the login screen has been recorded
        // before startNext looks for it.
        AppTestSupport.idle();
        return AppTestSupport.startNext(home, LoginActivity.class);
    }

    /**
     * The id must name an EditText on the given activity; any other view type throws
     * ClassCastException, and an id absent from its layout throws NullPointerException.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * After a sign-in, the tests expect this text to be the account's email.
     */
    String menuText() {
        return ((TextView) home.findViewById(R.id.menuUser)).getText().toString();
    }

    @Test
    public void registerWithMailedCode() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        RegistActivity regist = AppTestSupport.startNext(login, RegistActivity.class);
        // The nanosecond time makes the address new on each run, so registering never meets an
        // account that already exists.
        String email = "reg" + System.nanoTime() + "@example.com";
        type(regist, R.id.registEmail, email);
        type(regist, R.id.registPassword, "pass123");
        // The code is the one NoteCoreTest reports as mailed to this address; it is typed before
        // the register button is clicked.
        type(regist, R.id.registCode, NoteCoreTest.mailedCode(email));
        regist.findViewById(R.id.registBtn).performClick();
        // The register screen finishes on success, so the account checks only run once it is
        // closing.
        AppTestSupport.waitFor(regist::isFinishing);
        assertEquals(email, NoteCore.getInstance().getCurrAccountInfo().getUserEmail());
        assertEquals(email, menuText());
    }

    @Test
    public void loginShowsAccountAndSyncsItsNotes() throws Exception {
        // The note is saved and synced while signed in, then deleted locally and signed out. It
        // then exists only on the server, so the wait after logging in passes only if the login
        // pulls it back. A sync result of 0 is required before going on.
        String email = NoteCoreTest.signUp();
        NoteInfo note = NoteCoreTest.newNote("from another phone");
        NoteCore.getInstance().getNoteModule().saveNoteInfo(note);
        assertEquals(0, NoteCoreTest.sync());
        NoteCore.getInstance().getNoteModule().delNoteInfo(note.getNote_client_id());
        NoteCore.getInstance().getUserModule().loginOut();

        LoginActivity login = openLogin();
        type(login, R.id.regist_email_edit, email);
        // The password the account made by NoteCoreTest.signUp is expected to have; the login only
        // finishes if it matches.
        type(login, R.id.regist_txt_passwd_edit, "secret");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        assertEquals(email, menuText());
        AppTestSupport.waitFor(() -> NoteCore.getInstance().getNoteModule().getNoteInfo(note.getNote_client_id()) != null);
    }

    @Test
    public void wrongPasswordShowsCodeError() throws Exception {
        String email = NoteCoreTest.signUp();
        NoteCore.getInstance().getUserModule().loginOut();
        LoginActivity login = openLogin();
        type(login, R.id.regist_email_edit, email);
        type(login, R.id.regist_txt_passwd_edit, "wrong-one");
        login.findViewById(R.id.tv_login).performClick();
        // A failed login is seen through the toast: its text must equal the message ErrorCodeUtil
        // gives for code -1002, and no account may be current afterwards.
        AppTestSupport.waitFor(() -> ErrorCodeUtil.getMessage(-1002).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(NoteCore.getInstance().getCurrAccountInfo());
    }

    @Test
    public void forgottenPasswordResetThenLogin() throws Exception {
        String email = NoteCoreTest.signUp();
        NoteCore.getInstance().getUserModule().loginOut();
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The forget screen is built from the intent the login recorded, and setup runs its
        // create, start and resume. The controller is kept so the screen can be destroyed after it
        // finishes.
        ActivityController<ForgetActivity> forgetScreen = Robolectric.buildActivity(ForgetActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ForgetActivity forget = forgetScreen.get();
        type(forget, R.id.email, email);
        forget.findViewById(R.id.btnVerifyCode).performClick();
        // The verify-code button turns disabled once the code request has been handled; the mailed
        // code is read only after that.
        AppTestSupport.waitFor(() -> !forget.findViewById(R.id.btnVerifyCode).isEnabled());
        type(forget, R.id.verifyCode, NoteCoreTest.mailedCode(email));
        type(forget, R.id.password, "newpass");
        forget.findViewById(R.id.confirmBtn).performClick();
        AppTestSupport.waitFor(forget::isFinishing);
        forgetScreen.destroy(); // as Android does after finish: the code countdown stops with the screen

        // The login screen stays open under the forget screen, so the same instance takes the new
        // password.
        type(login, R.id.regist_email_edit, email);
        type(login, R.id.regist_txt_passwd_edit, "newpass");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        assertNotNull(NoteCore.getInstance().getCurrAccountInfo());
    }

    @Test
    public void googleAndFacebookSignInEndInTheirErrorPath() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnLoginGoogle).performClick();
        // No Play services here: the auto-managed sign-in client reports its failed connection.
        AppTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("GoogleAuth").isEmpty());

        login.findViewById(R.id.btnLoginFb).performClick();
        // The Facebook button starts an activity for a result; its recorded request is used both
        // to build that activity and to return the result.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, request);
        // Set before setup, so the activity already has a caller when it runs its start-up and can
        // return a result to the login.
        shadowOf(facebook.get()).setCallingActivity(login.getComponentName());
        facebook.setup();
        AppTestSupport.waitFor(facebook.get()::isFinishing);
        // Hands the Facebook activity's result code and intent back to the login screen, as
        // Android would after it finishes. The login's error path must then have logged a line
        // starting "onError: facebook error".
        shadowOf(login).receiveResult(request, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(log -> log.msg.startsWith("onError: facebook error")));
    }
}
