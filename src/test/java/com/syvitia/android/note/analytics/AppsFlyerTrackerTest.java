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

/** Launch and day-2 retention reach AppsFlyer when the app starts. */
@RunWith(AppTestRunner.class)
public class AppsFlyerTrackerTest {

    @After
    public void signOut() {
        NoteCore.getInstance().getUserModule().loginOut();
    }

    @Test
    public void theNextDaysStartTracksALaunchAndTheDay2Retention() throws Exception {
        AppTestSupport.startHome();
        final int[] code = {1};
        NoteCore.getInstance().getLoginModule().loginThird(3, "af" + System.nanoTime(), "token", new HttpApiCallBack<LoginInfo>(null) {
            @Override
            public void onResult(int errCode, String msg, LoginInfo data) {
                code[0] = errCode;
            }
        });
        AppTestSupport.waitFor(() -> code[0] == 0);
        // Signed up yesterday (the day-2 rule counts days within one year); nothing tracked today.
        ConfigMng config = ConfigMng.getInstance();
        config.saveLongKey("install_date", System.currentTimeMillis() - 24L * 3600 * 1000);
        config.saveBooleanKey("day_second_retention", false);
        config.removeKey("IGG_LAUNCH");
        config.commitSync();

        RuntimeEnvironment.getApplication().onCreate(); // the app starts again

        // Each event's flag is stored only once it has gone to AppsFlyer.
        AppTestSupport.waitFor(() -> LaunchMarker.current().equals(config.loadStringKey("IGG_LAUNCH", null))
                && config.loadBooleanKey("day_second_retention", false));
    }
}
