/*
 * Passes a ShowAdView to a newly started activity through a static map keyed by unit id, because
 * the object cannot travel in the intent. onCreate takes the view out of the map and asks it to
 * build the ad inside this activity.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.view.show.ShowAdView;

/**
 * The full-screen host of an own ad (interstitial, reward, splash): it shows the loaded ad of the
 * unit it was started for in its layout_reward container; the ad view finishes it on close.
 */
public class AdActivity extends Activity {

    private static final String EXTRA_UNIT_ID = "unit_id";
    /**
     * Shared by start and onCreate. Each entry is removed when read, and a second start for the
     * same unit before onCreate replaces the first.
     */
    private static final SparseArray<ShowAdView> sPending = new SparseArray<>();

    private BaseView mAdView;

    public static void start(Context context, int unitid, ShowAdView showAdView) {
        synchronized (sPending) {
            sPending.put(unitid, showAdView);
        }
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_UNIT_ID, unitid);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity);
        int unitid = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        ShowAdView showAdView;
        synchronized (sPending) {
            showAdView = sPending.get(unitid);
            sPending.remove(unitid);
        }
        // With no entry for this unit, or no view built from it, the activity closes at once.
        if (showAdView == null) {
            finish();
            return;
        }
        mAdView = showAdView.showSelfAdActivity(this);
        if (mAdView == null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open ad through its own close path, so its reports and listener calls
        // run. Only an already closed ad lets back finish the activity the normal way.
        if (mAdView != null && !mAdView.isClose) {
            mAdView.close();
            return;
        }
        super.onBackPressed();
    }
}
