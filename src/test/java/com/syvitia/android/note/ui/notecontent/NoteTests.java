/*
 * Drives the note editors and the home list from tests without a real page or real taps. signIn
 * waits on the server callback, picture writes an image file, and pageReady and type stand in for
 * the editor page's own script. The view helpers search the view tree depth-first for text or
 * click listeners. Each helper that acts on the UI ends with idle(), so the work it posted has run
 * before the caller asserts.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.account.model.LoginInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import static com.syvitia.android.note.AppTestSupport.idle;
import static com.syvitia.android.note.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** What the note editors' tests share. */
final class NoteTests {
    private NoteTests() {
    }

    /** Signs in a new account on the app's server (notes are uploaded only for an account). */
    static void signIn() throws Exception {
        // The code starts at 1 rather than 0, so the wait below ends only once the callback has
        // reported errCode 0; a failed sign-in leaves it non-zero and the wait keeps going.
        final AtomicInteger code = new AtomicInteger(1);
        // The nanoTime suffix makes the third-party id differ on each call, so every call signs in
        // a fresh account.
        NoteCore.getInstance().getLoginModule().loginThird(3, "notes-" + System.nanoTime(), "token",
                new HttpApiCallBack<LoginInfo>(null) {
                    @Override
                    public void onResult(int errCode, String msg, LoginInfo data) {
                        code.set(errCode);
                    }
                });
        waitFor(() -> code.get() == 0);
    }

    /** A small picture file, as the camera or gallery leaves one. */
    static String picture(String name) throws Exception {
        // The file goes in the app's files directory, and an existing file with the same name is
        // overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // An 8×8 ARGB bitmap filled with one colour is written as PNG; PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The editor page has loaded. */
    static void pageReady(WebView editor) {
        // Robolectric loads no page, so the test calls the WebView client's onPageFinished itself,
        // as the WebView would once the editor page is done.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///");
        idle();
    }

    /** The user typed: the page's script reports the new body through its bridge. */
    static void type(WebView editor, String html) throws Exception {
        // The editor registers a JavaScript interface named "bridge"; calling its onHtml by
        // reflection is what the page's script would do after an edit.
        Object bridge = shadowOf(editor).getJavascriptInterface("bridge");
        Method onHtml = bridge.getClass().getMethod("onHtml", String.class);
        // getMethod finds only public methods, but the bridge's class may itself not be public, so
        // setAccessible lets invoke go through.
        onHtml.setAccessible(true);
        onHtml.invoke(bridge, html);
        idle();
    }

    /** The home list's row that shows the text, or null. */
    static android.view.View row(Activity home, String text) {
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at 1080×4000 px before its children are read; rows past that height are not searched.
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(com.appsinnova.android.note.R.id.recyclerView);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the home list's row that shows the text. */
    static void clickRow(Activity home, String text) {
        clickable(row(home, text)).performClick();
        idle();
    }

    /**
     * Returns the view itself if it has click listeners, otherwise the first such descendant in
     * depth-first order, or null when none has one.
     */
    private static android.view.View clickable(android.view.View view) {
        if (view.hasOnClickListeners() || !(view instanceof android.view.ViewGroup)) {
            return view.hasOnClickListeners() ? view : null;
        }
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches on a substring, so "Zebra" also finds a row showing "Zebra jobs"; text() below needs
     * the whole text to match.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the editor's "more" menu and taps the entry with the text. */
    static void menu(Activity editor, int textRes) {
        editor.findViewById(com.appsinnova.android.note.R.id.fl_more).performClick();
        // The menu is a PopupWindow, found through the application's shadow as the latest one
        // shown.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.View item = text(menu.getContentView(), editor.getString(textRes));
        // The label usually has no listener of its own, so the loop climbs to the nearest ancestor
        // that has one.
        while (!item.hasOnClickListeners()) {
            item = (android.view.View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /** The text view showing exactly the text, or null. */
    static android.view.View text(android.view.View view, String text) {
        // Compares the full text, so a view showing more than the given text is not found.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = text(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The title bar's back arrow. */
    static void back(Activity activity) {
        activity.findViewById(TitleBarView.ID_BACK).performClick();
        idle();
    }
}
