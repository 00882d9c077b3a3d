package com.syvitia.android.ad.view.show;

import android.app.Activity;

import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdActivity;
import com.syvitia.android.ad.view.AdSelfSplashView;
import com.syvitia.android.ad.view.BaseView;

/**
 * A splash ad: the cached splash item, shown full screen in AdActivity.
 */
public class ShowAdViewSplash extends ShowAdView {

    public ShowAdViewSplash(Activity activity, int unitid, IGoogleAdmob iGoogleAdmob) {
        super(activity, unitid, 3, iGoogleAdmob, true);
    }

    /**
     * Takes an own splash item that is already at hand as the loaded ad.
     */
    public void loadHandleSelf(GetAdListItem item) {
        onSelfLoaded(item);
    }

    public void showAdActivity() {
        if (!isLoaded()) {
            return;
        }
        AdActivity.start(context, unitid, this);
    }

    @Override
    protected void loadGoogle(String googleUnitCode) {
        // A splash has no waterfall: it is only ever the cached own item.
        onGoogleFailed(-10005);
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        if (!isLoaded()) {
            return null;
        }
        AdSelfSplashView splashView = new AdSelfSplashView(activity, adListItem, iGoogleAdmob);
        splashView.unitid = unitid;
        splashView.initAdSelfSplash(unitid, activity);
        onShown();
        return splashView;
    }
}
