/*
 * Opens settings from the home screen and checks that each change is saved in ConfigMng and
 * reaches the screens that use it: calendar week start, dark theme, language, note password, app
 * lock and fingerprint. Views are found by their text through a depth-first search of an
 * activity's decor view or the latest dialog. Tests that change shared static state put it back
 * afterwards, most of them in a finally block.
 */
package com.syvitia.android.note.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.calendar.base.WeekBar;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings opened from the home: each change is saved and reaches the screens that use it. */
@RunWith(AppTestRunner.class)
public class SettingTest {

    /** Clicks the clickable view around the given text. */
    public static boolean click(View view, String text) {
        // Matches the exact text, then climbs to the nearest clickable ancestor; the result is
        // what performClick returns.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void click(Activity activity, int textRes) {
        // The string is the assert message, so a failure names the text that was not found.
        assertTrue(activity.getString(textRes), click(activity.getWindow().getDecorView(), activity.getString(textRes)));
        AppTestSupport.idle();
    }

    static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Options of a choice dialog are found by their text in the latest dialog.
        assertTrue(text, click(dialog.getWindow().getDecorView(), text));
        AppTestSupport.idle();
    }

    /**
     * Returns the first view of the given type in depth-first order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Home, drawer, Settings. */
    public static SettingActivity openSettings() {
        MainHomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.menuSetting).performClick();
        return AppTestSupport.startNext(home, SettingActivity.class);
    }

    public static SettingMoreActivity openSection(int titleRes) {
        SettingActivity settings = openSettings();
        click(settings, titleRes);
        return AppTestSupport.startNext(settings, SettingMoreActivity.class);
    }

    static void setPassword(String pwd) {
        // commitSync writes the value at once, so the activity opened next reads it.
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", pwd);
        ConfigMng.getInstance().commitSync();
    }

    static String password() {
        return ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
    }

    /**
     * Each digit is found as a view with that one-character text and clicked in order.
     */
    static void typePin(View root, String pin) {
        for (char c : pin.toCharArray()) {
            assertTrue(click(root, String.valueOf(c)));
        }
        AppTestSupport.idle();
    }

    @Test
    public void startOfWeekReachesTheCalendar() {
        SettingMoreActivity calendar = openSection(R.string.settings_txt_section_calendar);
        click(calendar, R.string.settings_txt_start_week);
        choose(calendar.getString(R.string.settings_txt_week_monday));
        // Choosing Monday stores 2, which is the value of Calendar.MONDAY.
        assertEquals(2, ConfigMng.getCalendarStartWeek());

        MainHomeActivity home = AppTestSupport.startHome();
        WeekBar weekBar = find(home.getWindow().getDecorView(), WeekBar.class);
        // A new home screen is started so its week bar is built with the new setting; its first
        // cell should show Monday's short name in the default locale.
        assertEquals(new DateFormatSymbols().getShortWeekdays()[Calendar.MONDAY],
                ((TextView) weekBar.getChildAt(0)).getText().toString());
        // Puts the start of week back to 0 for later tests.
        ConfigMng.setCalendarStartWeek(0);
        ConfigMng.getInstance().commitSync();
    }

    @Test
    public void darkThemeIsSavedAndApplied() {
        int before = ConfigMng.getNoteThemeType();
        SettingMoreActivity display = openSection(R.string.settings_txt_section_display);
        click(display, R.string.settings_txt_note_theme);
        choose(display.getString(R.string.settings_txt_theme_dark));
        // The checks run inside try so the theme is restored even when one fails; initUiState then
        // applies the restored theme again.
        try {
            assertEquals(1, ConfigMng.getNoteThemeType());
            assertTrue(AppUtils.isCurrDarkTheme());
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            ConfigMng.setNoteThemeType(before);
            ConfigMng.getInstance().commitSync();
            AppController.initUiState(display);
        }
    }

    @Test
    public void languageChangeRestartsTheSettingsInIt() {
        SettingActivity settings = openSettings();
        click(settings, R.string.setting_txt_language);
        LanguageSettingActivity language = AppTestSupport.startNext(settings, LanguageSettingActivity.class);
        String before = ConfigMng.getLanguageToServer();
        Locale locale = Locale.getDefault();
        // Picks a language other than the current one: "fr" if the app is on "en", otherwise "en".
        String target = "en".equals(before) ? "fr" : "en";
        String[] keys = language.getResources().getStringArray(R.array.language_key);
        int index = java.util.Arrays.asList(keys).indexOf(target);
        ListView rows = language.findViewById(R.id.lv_locale);
        // The list row is clicked at the target key's index in the language_key array.
        rows.performItemClick(null, index, index);
        // Back saves the choice and finishes the language page, as the asserts check.
        language.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(language.isFinishing());
        assertEquals(target, ConfigMng.getLanguageToServer());

        // Hands the settings page the result of the activity it started for a result; the test
        // then expects that page to be destroyed and the app to use the target language.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        try {
            assertTrue("settings restarted", settings.isDestroyed());
            assertEquals(target, settings.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // Restores the stored language key and the default locale.
            ConfigMng.getInstance().saveStringKey("language", before);
            ConfigMng.getInstance().commitSync();
            LanguageUtil.updateLanguage(settings.getApplicationContext(), locale);
        }
    }

    @Test
    public void notePasswordIsSetChangedAndCleared() {
        setPassword("");
        SettingMoreActivity lock = openSection(R.string.settings_txt_section_lock);
        Dialog hint = ShadowDialog.getLatestDialog();
        // Opening the lock section may show a hint dialog first; its OK button closes it.
        if (hint != null && hint.isShowing()) {
            hint.findViewById(R.id.tv_confirm_ok).performClick();
        }
        click(lock, R.string.settings_txt_note_pwd);
        PwdSettingActivity pwd = AppTestSupport.startNext(lock, PwdSettingActivity.class);
        ((EditText) pwd.findViewById(R.id.newPwd)).setText("1234");
        ((EditText) pwd.findViewById(R.id.newPwdConfirm)).setText("1234");
        pwd.findViewById(R.id.confirmBtn).performClick();
        assertEquals("1234", password());
        assertTrue(ConfigMng.getNotePwdStatus());

        click(lock, R.string.settings_txt_note_pwd);
        pwd = AppTestSupport.startNext(lock, PwdSettingActivity.class);
        ((EditText) pwd.findViewById(R.id.originPwd)).setText("9999");
        ((EditText) pwd.findViewById(R.id.newPwd)).setText("5678");
        ((EditText) pwd.findViewById(R.id.newPwdConfirm)).setText("5678");
        // The old password "9999" is wrong, so this confirm must leave "1234" stored.
        pwd.findViewById(R.id.confirmBtn).performClick();
        assertEquals("wrong old password refused", "1234", password());
        ((EditText) pwd.findViewById(R.id.originPwd)).setText("1234");
        pwd.findViewById(R.id.confirmBtn).performClick();
        assertEquals("5678", password());

        click(lock, R.string.settings_txt_note_pwd);
        pwd = AppTestSupport.startNext(lock, PwdSettingActivity.class);
        pwd.findViewById(R.id.clearPwd).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        // The clear dialog takes a PIN: the wrong one keeps the password, and the right one clears
        // it and finishes the page.
        typePin(clear.getWindow().getDecorView(), "1234");
        assertEquals("wrong PIN keeps it", "5678", password());
        typePin(clear.getWindow().getDecorView(), "5678");
        assertEquals("", password());
        assertFalse(ConfigMng.getNotePwdStatus());
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void appLockAsksThePinWhenTheAppComesBack() {
        setPassword("2468");
        // ActivityControllers are used so the test can drive each page's lifecycle itself.
        ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home.get().findViewById(R.id.menuSetting).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        click(settings.get(), R.string.settings_txt_section_lock);
        ActivityController<SettingMoreActivity> lock = Robolectric.buildActivity(SettingMoreActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        ConfigMng.setLockAppHint(true);
        click(lock.get(), R.string.settings_txt_app_lock);
        assertTrue(ConfigMng.getIsAppLock());
        try {
            // the app goes to the background (every page stops) and comes back to the last page
            home.pause().stop();
            settings.pause().stop();
            // Only the lock page is restarted and resumed; coming back to it should open the PIN
            // screen.
            lock.pause().stop().restart().resume();
            AllRangePasswordActivity pin = AppTestSupport.startNext(lock.get(), AllRangePasswordActivity.class);
            // A wrong PIN leaves the PIN screen open; the right one closes it and sets the shared
            // unlocked flag.
            typePin(pin.getWindow().getDecorView(), "1111");
            assertFalse(pin.isFinishing());
            typePin(pin.getWindow().getDecorView(), "2468");
            assertTrue(pin.isFinishing());
            assertTrue(BaseActivity.isUnlocked);
        } finally {
            ConfigMng.setIsAppLock(false);
            setPassword("");
        }
    }

    @Test
    public void fingerprintTurnsOnAndUnlocksTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint and keyguard shadows report hardware, one enrolled fingerprint and a
        // secure lock screen, so the device reports usable biometrics.
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        setPassword("1357");
        ConfigMng.setLockNoteHint(true);
        SettingMoreActivity lock = openSection(R.string.settings_txt_section_lock);
        click(lock, R.string.settings_txt_biometric);
        // Passing the current prompt is what turns the biometric setting on, as the assert below
        // checks.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppTestSupport.idle();
        assertTrue(ConfigMng.getBiometricStatus());
        try {
            // The flag is cleared first so the PIN screen has something to unlock.
            BaseActivity.isUnlocked = false;
            AllRangePasswordActivity.start(lock, false);
            AllRangePasswordActivity pin = AppTestSupport.startNext(lock, AllRangePasswordActivity.class);
            // The right-hand bar button opens the biometric prompt; one failure keeps the screen
            // open, and a success finishes it.
            pin.findViewById(R.id.ll_right_bar).performClick();
            ShadowBiometricPrompt.failCurrentSessionOnce();
            AppTestSupport.idle();
            assertFalse("a wrong finger keeps it locked", pin.isFinishing());
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            AppTestSupport.idle();
            assertTrue(pin.isFinishing());
            assertTrue(BaseActivity.isUnlocked);
        } finally {
            ConfigMng.setBiometricStatus(false);
            setPassword("");
        }
    }
}
