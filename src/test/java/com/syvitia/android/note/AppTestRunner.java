package com.syvitia.android.note;

import com.syvitia.stubserver.NoteServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs a test as the app runs: the stand-in server is started once on a free loopback port
 * before any Application is created, and the app's server setting points at it. Each test starts
 * as a newly started app process: Robolectric gives it a new Application and data directory, and
 * the static state that the shared sandbox would carry over from the tests before is reset first.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static NoteServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (server == null) {
                try {
                    server = NoteServer.start(0);
                } catch (java.io.IOException e) {
                    throw new InitializationError(e);
                }
                System.setProperty("note.server.url", server.getBaseUrl());
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.syvitia.stubserver")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }

    /**
     * Static fields of the app (and of the libraries it keeps state in) that would otherwise carry
     * the previous test's core, database, preferences, screens and flags into this test; each is
     * set back to the value it has in a new process. Listed as class, then field=value pairs
     * (value: null, false, true, 0 or -1).
     */
    private static final String[][] STATICS = {
            {"com.syvitia.note.core.NoteCoreApi", "instance=null"},
            {"com.syvitia.note.core.module.system.ConfigMng", "mInstance=null"},
            {"com.syvitia.note.core.thread.ThreadManager", "isShutdown=false"},
            {"com.syvitia.app.framework.util.ConfigUtils", "sContext=null", "sConfig=null"},
            {"com.syvitia.android.note.ui.calendar.CalendarNoteCache", "instance=null"},
            {"com.syvitia.android.note.desk_float.FloatWindowManager", "instance=null"},
            {"com.syvitia.android.note.desk_widget.NoteWidgetManager", "instance=null"},
            {"com.syvitia.android.note.desk_widget.WidgetListFactory", "sCategoryId=-1", "sTimeStamp=-1"},
            {"com.syvitia.android.note.utils.AdManager", "instance=null"},
            {"com.syvitia.android.ad.IGGAds", "instance=null"},
            {"com.syvitia.android.ad.AdUtils", "instance=null"},
            {"com.syvitia.libs.event.EventManager", "sInstance=null", "sGuid=null"},
            {"com.syvitia.android.ad.ServerApi", "isReqConfig=false", "isReqSplash=false"},
            {"com.syvitia.app.framework.wl.ui.BaseActivity", "isUnlocked=false", "isPasswordVerified=false",
                    "sStartedCount=0", "sLockCheckPending=true"},
            {"com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder", "sSelectMode=false",
                    "sDragState=0", "currentMode=0"},
            {"com.syvitia.android.note.ui.notecontent.operation.NoteOperation", "sharedFlag=0", "reminderCount=0"},
            {"com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent", "isLogout=false"},
            {"com.syvitia.android.note.ui.main.model.NoteContentEvent", "isSyncing=false"},
            {"com.syvitia.android.note.ui.calendar.dialog.CalendarPageDialog", "isShow=false"},
            {"com.syvitia.android.note.ui.lockScreen.LockScreenActivity", "screenOffReceiver=null"},
            {"com.syvitia.android.note.ui.lockScreen.CropImageActivity", "isCropping=false", "isSaving=false"},
            {"com.syvitia.android.note.service.NoteForegroundService", "isRunning=false"},
            // The default event bus keeps the earlier tests' screens subscribed.
            {"org.greenrobot.eventbus.EventBus", "defaultInstance=null"},
    };

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // A background task of the test before, still running, would write into this test's new
        // core and database: it ends first.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Class.forName("bolts.Task", true, loader)
                .getField("BACKGROUND_EXECUTOR").get(null);
        long end = System.currentTimeMillis() + 20000;
        while (background.getCompletedTaskCount() < background.getTaskCount() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (String[] statics : STATICS) {
            Class<?> type = Class.forName(statics[0], false, loader);
            for (int i = 1; i < statics.length; i++) {
                String[] nameValue = statics[i].split("=");
                set(type, null, nameValue[0], value(type.getDeclaredField(nameValue[0]).getType(), nameValue[1]));
            }
        }
        // Screens of earlier tests, never destroyed, would be recreated by a night-mode change.
        clear(Class.forName("androidx.appcompat.app.AppCompatDelegate", false, loader), null, "sActivityDelegates");
        clear(Class.forName("com.syvitia.note.core.agent.TagClick", false, loader), null, "noUserIdReport");
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The billing singleton keeps the earlier screens' listeners, their billing client and any
        // unfinished connection. Its creation needs the main looper, so it is reset here, after the
        // environment is up (the Application does not use it).
        Class<?> billing = Class.forName("com.syvitia.googlepay.GoogleBillingUtil", true, loader);
        Object util = billing.getMethod("getInstance").invoke(null);
        clear(billing, util, "mListeners");
        clear(billing, util, "mPendingTasks");
        set(billing, util, "mConnecting", false);
        set(billing, null, "mBillingClient", null);
    }

    private static void set(Class<?> type, Object owner, String fieldName, Object value) throws Exception {
        Field field = type.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static Object value(Class<?> type, String value) {
        if (type == boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == int.class) {
            return Integer.valueOf(value);
        } else if (type == long.class) {
            return Long.valueOf(value);
        }
        return null;
    }

    /** Empties the collection or map held by the field of owner (null for a static field). */
    private static void clear(Class<?> type, Object owner, String fieldName) throws Exception {
        Field field = type.getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }

    /** The server the app talks to in this run. */
    public static NoteServer server() {
        return server;
    }
}
