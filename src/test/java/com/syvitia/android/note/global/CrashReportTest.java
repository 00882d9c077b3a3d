/*
 * Robolectric tests that push a caught exception through ACRA's job-based sender into the app's
 * log file. The first test also checks that the next Application start posts the crash to the test
 * server and deletes the file. Each test hands an exception to the reporter and waits for a
 * pending JobScheduler job. It then starts JobSenderService by hand, using JobParameters that
 * parameters() builds by reflection from the job's extras, and polls the log file. crashEvent
 * scans the events recorded by the runner's server.
 */
package com.syvitia.android.note.global;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.thread.ThreadManager;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;

import static org.junit.Assert.assertTrue;

/** A crash caught by ACRA, written by the app's own sender and reported to the server. */
@RunWith(AppTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCaughtCrashIsWrittenWithItsAccountAndReportedOnTheNextStart() throws Exception {
        AppTestSupport.startHome();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix makes the marker unique, so text left in the log file by an earlier
        // crash can't satisfy the waits below.
        String marker = "boom" + System.nanoTime();

        // handleException reports the throwable without the process dying, so the test can carry
        // on.
        ACRA.getErrorReporter().handleException(new IllegalStateException(marker));

        // ACRA hands the report to its sender job, which Android then runs.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is scheduled asynchronously, so the test polls until one is pending before
        // reading it.
        AppTestSupport.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        // The first pending job is taken; the assertion's message is the job's actual service
        // class, shown if a different job came first.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertTrue(job.getService().getClassName(), JobSenderService.class.getName().equals(job.getService().getClassName()));
        // The scheduled job is not run on its own here, so the service is created and started
        // directly with the job's extras.
        JobSenderService service = Robolectric.buildService(JobSenderService.class).create().get();
        service.onStartJob(parameters(job.getExtras()));

        File log = new File(FileUtils.getLogFilePath(app));
        AppTestSupport.waitFor(() -> {
            String text = FileUtils.readTextFile(log.getPath());
            // readTextFile yields null while the file is absent; both the marker and a quoted
            // AccountInfo JSON key must be in the written text.
            return text != null && text.contains(marker) && text.contains("\"AccountInfo\"");
        });

        // The next start sends the written crash to the server and removes the file.
        app.onCreate();
        // The server event is waited for first, then the file's removal, which comes after the
        // send.
        AppTestSupport.waitFor(() -> crashEvent(marker));
        AppTestSupport.waitFor(() -> !log.exists());
    }

    @Test
    public void aBackgroundTaskThatFailsIsReported() throws Exception {
        AppTestSupport.startHome();
        android.app.Application app = RuntimeEnvironment.getApplication();
        String marker = "failed" + System.nanoTime();

        // The exception thrown in runBackground must reach ACRA; this test checks only the log
        // file, not the server.
        ThreadManager.submitAsyncTask(new AsyncResultCallable<Void, Void>() {
            @Override
            protected Void runBackground(Void param) {
                throw new IllegalStateException(marker);
            }
        });

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AppTestSupport.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobSenderService service = Robolectric.buildService(JobSenderService.class).create().get();
        service.onStartJob(parameters(scheduler.getAllPendingJobs().get(0).getExtras()));
        AppTestSupport.waitFor(() -> {
            String text = FileUtils.readTextFile(FileUtils.getLogFilePath(app));
            return text != null && text.contains(marker);
        });
    }

    /**
     * Parses each recorded event's toString as a JSON object and returns true on the first
     * clientException whose stackTrace contains the marker; false when none does.
     */
    static boolean crashEvent(String marker) {
        for (Object event : AppTestRunner.server().getEvents()) {
            JsonObject e = new JsonParser().parse(event.toString()).getAsJsonObject();
            if (e.has("event") && "clientException".equals(e.get("event").getAsString())
                    && e.get("stackTrace").getAsString().contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /** The parameters Android gives a job service: the job's extras, the rest empty. */
    static JobParameters parameters(PersistableBundle extras) throws Exception {
        // Takes the first declared constructor that has at least three parameters and does not
        // take a Parcel, since the signature differs between platform levels.
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 3 || types[0] == android.os.Parcel.class) {
                continue;
            }
            Object[] args = new Object[types.length];
            // Each argument is filled by type: the bundle gets the extras, boolean false, int 0,
            // long 0L, and any other object type stays null; for example a (int,
            // PersistableBundle, boolean) constructor gets (0, extras, false).
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class) {
                    args[i] = extras;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == int.class) {
                    args[i] = 0;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            // The constructor is not public, so access must be opened before calling it.
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        // Reached only when no constructor passes the filter above.
        throw new AssertionError("no JobParameters constructor");
    }
}
