/*
 * Robolectric tests that walk the app's UI from a new voice note through settings to the
 * permission guide, then check the self ads AdManager places there and on the permission request
 * screen. openPermissionHelp is the shared path into the guide, and the tests reuse it. hasAdEvent
 * reads the events the test runner's server recorded, and clickText with find taps a control by
 * its visible text. Ad loading and event reporting are asynchronous, so results are polled with
 * AppTestSupport.waitFor instead of being asserted at once.
 */
package com.syvitia.android.note.utils;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.statistics.ADOkHttpUtility;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.setting.SettingActivity;
import com.syvitia.android.note.ui.setting.help.PermissionHelpActivity;
import com.syvitia.android.note.ui.setting.help.PermissionRequestDialogActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivityTest;
import com.syvitia.android.note.ui.voice.VoiceEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self ads from the stand-in ad server, shown where the app's screens put them. */
@RunWith(AppTestRunner.class)
public class AdManagerTest {

    @Test
    public void selfAdShowsOnPermissionPageAndReportsShowAndClick() throws Exception {
        PermissionHelpActivity help = openPermissionHelp();
        ViewGroup ad = help.findViewById(R.id.rl_ad);
        // The assertion message is the ad's whole text, so a failure shows what the slot held
        // instead.
        assertTrue(SubscribeProActivityTest.texts(ad), SubscribeProActivityTest.texts(ad).contains("Note Pro 7"));
        // The show report reaches the server later than the ad is drawn, so it is polled by route
        // and ad_id.
        AppTestSupport.waitFor(() -> hasAdEvent("showEvent", "self7"));
        // Tapping the ad's call-to-action parent is what should send the matching clickEvent.
        ad.findViewById(R.id.ctaParent).performClick();
        AppTestSupport.waitFor(() -> hasAdEvent("clickEvent", "self7"));
    }

    @Test
    public void adMobFirstPositionFallsBackToSelfAdOnNoFill() throws Exception {
        PermissionHelpActivity help = openPermissionHelp();
        // This row starts PermissionRequestDialogActivity, and startNext builds the activity from
        // the intent help just started.
        help.findViewById(R.id.sidebarPhoneLayout).performClick();
        PermissionRequestDialogActivity request = AppTestSupport.startNext(help, PermissionRequestDialogActivity.class);
        View root = request.getWindow().getDecorView();
        // The request screen's ad loads after the screen is up, so its text is polled across the
        // whole decor view.
        AppTestSupport.waitFor(() -> SubscribeProActivityTest.texts(root).contains("Note Pro 8"));
    }

    @Test
    public void requestScreenClosedBeforeItsAdArrivesKeepsTheAdForTheNext() throws Exception {
        PermissionHelpActivity help = openPermissionHelp();
        // No slot 8 ad left by an earlier test: this screen loads its own.
        AdManager.getInstance().destroyAd(8);
        help.findViewById(R.id.performLayout).performClick();
        // Only the intent is taken here, so the test controls that activity's lifecycle itself
        // below.
        Intent intent = shadowOf(help).getNextStartedActivity();
        // OkHttp's Dispatcher synchronizes on itself, so holding its monitor stops it from
        // starting calls until this block exits.
        synchronized (ADOkHttpUtility.getHttpClient().dispatcher()) {
            // The self ad's request waits here, so the screen is closed before its ad arrives.
            Robolectric.buildActivity(PermissionRequestDialogActivity.class, intent).setup().pause().stop().destroy();
        }
        // Once the lock is released the pending request completes, and AdManager must keep slot
        // 8's ad although its screen is already destroyed.
        AppTestSupport.waitFor(() -> AdManager.getInstance().isLoadedAd(8));

        help.findViewById(R.id.performLayout).performClick();
        PermissionRequestDialogActivity request = AppTestSupport.startNext(help, PermissionRequestDialogActivity.class);
        // No waiting here: the ad kept for slot 8 must show as soon as the second screen is set
        // up.
        assertTrue(SubscribeProActivityTest.texts(request.getWindow().getDecorView()).contains("Note Pro 8"));
    }

    /** Home, a new voice note, its menu's settings entry, then the permission guide with its ad loaded. */
    public static PermissionHelpActivity openPermissionHelp() throws Exception {
        VoiceEditActivity voice = SubscribeProActivityTest.openVoice();
        // The ad config the app fetches when it starts (fetched again here if a past test's SDK
        // singleton skipped that fetch).
        AppTestSupport.waitFor(() -> Contrl.getAdConfig(voice) != null);
        voice.titleBar.findViewById(R.id.fl_more).performClick();
        // The more button opens a PopupWindow that has no activity view id, so it is taken from
        // the application shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(menu.getContentView(), voice.getString(R.string.index_txt_chang));
        SettingActivity settings = AppTestSupport.startNext(voice, SettingActivity.class);
        clickText(settings.getWindow().getDecorView(), settings.getString(R.string.guide_title_authorization));
        PermissionHelpActivity help = AppTestSupport.startNext(settings, PermissionHelpActivity.class);
        // ll_closead turning visible is the sign that the guide's ad has loaded, which every
        // caller relies on.
        AppTestSupport.waitFor(() -> help.findViewById(R.id.ll_closead).getVisibility() == View.VISIBLE);
        return help;
    }

    /**
     * Parses each recorded event as JSON and returns true at the first whose route and ad_id both
     * match, or false after all are checked.
     */
    public static boolean hasAdEvent(String route, String adId) {
        for (String json : AppTestRunner.server().getAdEvents()) {
            JsonObject event = new JsonParser().parse(json).getAsJsonObject();
            if (route.equals(event.get("route").getAsString()) && adId.equals(event.get("ad_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the view that takes the clicks of the text shown. */
    static void clickText(View root, String text) {
        // The matched TextView often has no listener itself, so the loop climbs parents until one
        // that does.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the given
     * string; contentEquals compares any CharSequence, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
