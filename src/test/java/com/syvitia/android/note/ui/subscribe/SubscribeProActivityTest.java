/*
 * Drives the Pro subscription screens the way a user reaches them, from a new voice note's Pro
 * badge or from the ad-close link on the permission help screen, against the test server's plans
 * and purchase checks. openVoice and openPro build the path to the Pro screen and are reused by
 * other tests; login signs a fresh account in first where a purchase needs one. The texts helper
 * flattens every visible string of a view tree so assertions can look for prices and limits.
 * Purchases recorded in the billing double are cleared after each test.
 */
package com.syvitia.android.note.ui.subscribe;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.setting.help.PermissionHelpActivity;
import com.syvitia.android.note.utils.AdManagerTest;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;
import com.syvitia.android.recorder.SpeechService;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.googlepay.GoogleBillingUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.LoginInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pro screen from the home: the server's plans, a purchase, the server's check of one. */
@RunWith(AppTestRunner.class)
public class SubscribeProActivityTest {

    /**
     * Clears purchases after each test, so one recorded here is not found by a later test's query.
     */
    @After
    public void forgetPurchases() {
        BillingClient.clearPurchases();
    }

    @Test
    public void proFromHomeShowsServerPlansWithPrices() throws Exception {
        SubscribeProActivity pro = openPro(openVoice());
        String texts = texts(pro.getWindow().getDecorView());
        // The flattened texts go in as the assertion message, so a failure shows what the screen
        // did hold.
        assertTrue(texts, texts.contains("Pro, 1 month") && texts.contains("USD 2.99"));
        assertTrue(texts, texts.contains("Pro, 12 months") && texts.contains("USD 17.99"));
        assertTrue(texts, texts.contains("No ads, 1 month") && texts.contains("USD 0.99"));
    }

    @Test
    public void purchaseEndsUnpaidAndAppStaysFree() throws Exception {
        login();
        VoiceEditActivity voice = openVoice();
        SubscribeProActivity pro = openPro(voice);
        // Counts the server's purchase checks before the tap, so only checks made by this purchase
        // are compared.
        int checks = AppTestRunner.server().getPurchaseChecks().size();
        ((RecyclerView) pro.findViewById(R.id.rv_aditems)).getChildAt(0).performClick();
        // Waits until the purchase's dialog has closed.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(NoteColorUtil.isProUser());
        // An unfinished purchase sends no check to the server, and the voice editor keeps showing
        // the Pro badge.
        assertEquals(checks, AppTestRunner.server().getPurchaseChecks().size());
        assertEquals(View.VISIBLE, voice.titleBar.findViewById(R.id.fl_pro).getVisibility());
    }

    @Test
    public void recordedPurchaseIsCheckedWithServerWhichAnswersUnpaid() throws Exception {
        login();
        // A token made from nanoTime differs on each run, so checks from earlier runs can't match
        // it.
        String token = "tok-" + System.nanoTime();
        BillingClient.recordPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"pro_year\","
                + "\"purchaseToken\":\"" + token + "\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        int checks = AppTestRunner.server().getPurchaseChecks().size();
        SubscribeProActivity pro = openPro(openVoice());
        // Opening the Pro screen finds the recorded, unacknowledged purchase and sends its product
        // id to the server. The first entry after the earlier count must be "pro_year".
        AppTestSupport.waitFor(() -> AppTestRunner.server().getPurchaseChecks().size() > checks);
        assertEquals("pro_year", AppTestRunner.server().getPurchaseChecks().get(checks));
        String error = pro.getString(R.string.remind_txt_order_erro);
        // The server answers unpaid, so the order error text must appear in a showing dialog.
        AppTestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(error);
        });
        assertFalse(NoteColorUtil.isProUser());
        // The purchase stays unacknowledged because the server did not confirm it.
        assertFalse(GoogleBillingUtil.queryPurchases(BillingClient.SkuType.SUBS).get(0).isAcknowledged());
    }

    @Test
    public void comparisonShowsFreeAndProLimitsFromServer() throws Exception {
        SubscribeProActivity pro = openPro(openVoice());
        pro.findViewById(R.id.diffProIcon).performClick();
        SubscribeDiffActivity diff = AppTestSupport.startNext(pro, SubscribeDiffActivity.class);
        RecyclerView rows = diff.findViewById(R.id.recyclerView);
        // The comparison list has 13 rows. Among their texts are the free and Pro storage limits
        // sent by the server.
        assertEquals(13, rows.getAdapter().getItemCount());
        String texts = texts(rows);
        assertTrue(texts, texts.contains("100MB") && texts.contains("10GB"));
    }

    @Test
    public void removeAdsFromAdCloseShowsServerPlans() throws Exception {
        PermissionHelpActivity help = AdManagerTest.openPermissionHelp();
        help.findViewById(R.id.ll_closead).performClick();
        RemoveAdActivity removeAd = AppTestSupport.startNext(help, RemoveAdActivity.class);
        RecyclerView plans = removeAd.findViewById(R.id.rv_aditems);
        // Waits for exactly three plan rows, since the plans load after the screen opens.
        AppTestSupport.waitFor(() -> plans.getChildCount() == 3);
        String texts = texts(plans);
        assertTrue(texts, texts.contains("No ads, 1 month") && texts.contains("USD 0.99"));
    }

    /**
     * Opens the home, taps the new-voice button and returns the voice editor that starts.
     */
    public static VoiceEditActivity openVoice() {
        // The speech service binds as Android would bind it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeechService.class),
                Robolectric.setupService(SpeechService.class).onBind(new Intent()));
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.btnNewVoice).performClick();
        return AppTestSupport.startNext(home, VoiceEditActivity.class);
    }

    /**
     * Taps the editor's Pro badge and waits until the plan list has at least one row, because the
     * rows appear only after the plans arrive.
     */
    public static SubscribeProActivity openPro(VoiceEditActivity voice) throws Exception {
        voice.titleBar.findViewById(R.id.fl_pro).performClick();
        SubscribeProActivity pro = AppTestSupport.startNext(voice, SubscribeProActivity.class);
        RecyclerView plans = pro.findViewById(R.id.rv_aditems);
        AppTestSupport.waitFor(() -> plans.getChildCount() > 0);
        return pro;
    }

    /** Signs a new user in through the app's own login module. */
    public static void login() throws Exception {
        // The result starts at 1 and means "no answer yet". It is a one-element array so the
        // callback can write to it. The wait ends on any other code, and the assertion then needs
        // 0.
        final int[] result = {1};
        // A name made from nanoTime makes each call sign in a new user.
        NoteCore.getInstance().getLoginModule().loginThird(3, "subads-" + System.nanoTime(), "token",
                new HttpApiCallBack<LoginInfo>(null) {
                    @Override
                    public void onResult(int errCode, String detailerrmsg, LoginInfo data) {
                        result[0] = errCode;
                    }
                });
        AppTestSupport.waitFor(() -> result[0] != 1);
        assertEquals(0, result[0]);
        // Marks the account for refresh so screens opened afterwards read the new login.
        NoteCore.getInstance().getUserModule().setAccountNeedRefresh();
    }

    /**
     * Walks the tree depth-first and appends each TextView's text followed by '|'. For example, a
     * row holding "Pro, 1 month" and "USD 2.99" gives "Pro, 1 month|USD 2.99|". An EditText counts
     * as a TextView, and a view that is neither contributes nothing.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
