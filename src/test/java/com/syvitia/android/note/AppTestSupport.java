package com.syvitia.android.note;

import android.app.Activity;
import android.os.Looper;

import com.syvitia.android.note.ui.main.MainHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: starting the app's home as the launcher does, and letting the
 * main thread and the app's background tasks run until a condition holds.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the home screen (the manifest's launcher) and lets it settle. */
    public static MainHomeActivity startHome() {
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; fails after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
