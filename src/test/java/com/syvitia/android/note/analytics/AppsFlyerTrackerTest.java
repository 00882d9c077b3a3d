package com.syvitia.android.note.analytics;

import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.common.LaunchMarker;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.system.ConfigMng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;

/** Launch and day-2 retention reach AppsFlyer when the app starts. */
@RunWith(AppTestRunner.class)
public class AppsFlyerTrackerTest {

    @After
    public void signOut() {
        NoteCore.getInstance().getUserModule().loginOut();
    }

    /** Signs up, stores the given install date with nothing tracked today, and starts the app again. */
    private static ConfigMng startAgainSignedUpAt(long installDate) throws Exception {
        AppTestSupport.startHome();
        final int[] code = {1};
        NoteCore.getInstance().getLoginModule().loginThird(3, "af" + System.nanoTime(), "token", new HttpApiCallBack<LoginInfo>(null) {
            @Override
            public void onResult(int errCode, String msg, LoginInfo data) {
                code[0] = errCode;
            }
        });
        AppTestSupport.waitFor(() -> code[0] == 0);
        ConfigMng config = ConfigMng.getInstance();
        config.saveLongKey("install_date", installDate);
        config.saveBooleanKey("day_second_retention", false);
        config.removeKey("IGG_LAUNCH");
        config.commitSync();

        RuntimeEnvironment.getApplication().onCreate(); // the app starts again
        return config;
    }

    @Test
    public void theNextDaysStartTracksALaunchAndTheDay2Retention() throws Exception {
        ConfigMng config = startAgainSignedUpAt(System.currentTimeMillis() - 24L * 3600 * 1000);

        // Each event's flag is stored only once it has gone to AppsFlyer.
        AppTestSupport.waitFor(() -> LaunchMarker.current().equals(config.loadStringKey("IGG_LAUNCH", null))
                && config.loadBooleanKey("day_second_retention", false));
    }

    @Test
    public void aStartOneYearAndOneDayAfterInstallTracksNoDay2Retention() throws Exception {
        // Yesterday's day of the year, a year back (on 1 January: a 31 December, which no rule matches).
        Calendar installed = Calendar.getInstance();
        installed.add(Calendar.YEAR, -1);
        installed.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        ConfigMng config = startAgainSignedUpAt(installed.getTimeInMillis());

        AppTestSupport.waitFor(() -> LaunchMarker.current().equals(config.loadStringKey("IGG_LAUNCH", null)));
        assertFalse("DAY2_RETENTION sent", config.loadBooleanKey("day_second_retention", false));
    }
}
