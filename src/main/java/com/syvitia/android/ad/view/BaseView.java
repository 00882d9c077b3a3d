/*
 * Gives own-ad views their shared state and reporting. A constructor given an Activity attaches a
 * view-less LifeFragment, so the host's lifecycle reaches the subclass's listener. Subclasses call
 * reportShowEvent when shown, clickAd on a tap and closeAdReport on close, and closeAdReport also
 * detaches the fragment. The reports go through ServerApi with the item, the unit id and the
 * SELFSOURCE source.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

import java.util.UUID;

/**
 * Base of the views that show the app's own ads: holds the ad item and the listener, reports
 * show, click and close, and forwards the host activity's lifecycle (through a headless fragment)
 * to getLifeListener().
 */
public abstract class BaseView extends FrameLayout {

    private static final String LIFE_TAG = "ad_life_";

    protected GetAdListItem adListItem;
    protected IGoogleAdmob iGoogleAdmob;
    public int unitid;
    protected View mainView;
    /**
     * Subclasses set this in close so that closing runs only once; AdActivity reads it to decide
     * what back does.
     */
    protected boolean isClose = false;
    /**
     * A fresh id per view, sent with the show and click reports so both can be tied to one
     * display.
     */
    protected UUID uuid = UUID.randomUUID();
    private String lifeTag;

    public BaseView(Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(context);
        this.adListItem = adListItem;
        this.iGoogleAdmob = iGoogleAdmob;
        // Only an Activity can host the fragment; a view made with any other context gets no
        // lifecycle calls.
        if (context instanceof Activity) {
            addLifeListener((Activity) context);
        }
    }

    /**
     * The XML constructors set no item or listener and attach no fragment, so clickAd and
     * reportShowEvent return early on the null item.
     */
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract LifeListener getLifeListener();

    public abstract void close();

    public boolean isClose() {
        return isClose;
    }

    /**
     * The user tapped the ad: reports the click to the ad server and to the stats server.
     */
    protected void clickAd() {
        if (adListItem == null) {
            return;
        }
        // One click goes to both places: first the ad server's own-ad event, then the stats report
        // carrying the uuid.
        ServerApi.selfClickEvent(getContext(), adListItem, unitid);
        ServerApi.adClick(getContext(), unitid, ServerApi.SELFSOURCE, adListItem, uuid);
    }

    /**
     * The ad is on screen: reports the show and tells the listener.
     */
    protected void reportShowEvent() {
        if (adListItem == null) {
            return;
        }
        // After both show reports, the listener hears onShowAd with the item's own type.
        ServerApi.selfShowEvent(getContext(), adListItem, unitid, 0);
        ServerApi.adShow(getContext(), unitid, ServerApi.SELFSOURCE, 0, adListItem, uuid);
        if (iGoogleAdmob != null) {
            iGoogleAdmob.onShowAd(adListItem.getType(), unitid);
        }
    }

    /**
     * The ad was closed: reports the close and stops following the host's lifecycle.
     */
    protected void closeAdReport() {
        // The close is reported first. Then the lifecycle fragment is detached, so later host
        // lifecycle calls no longer reach the listener.
        ServerApi.adClose(getContext(), unitid, ServerApi.SELFSOURCE, adListItem);
        if (getContext() instanceof Activity) {
            removeLifeListener((Activity) getContext());
        }
    }

    private void addLifeListener(Activity activity) {
        // This runs from the constructor, before subclass fields are set, so getLifeListener
        // implementations must not depend on them at this point.
        LifeListener lifeListener = getLifeListener();
        if (lifeListener == null || activity.isFinishing()) {
            return;
        }
        // The tag comes from the view's identity hash, so each view can find its own fragment
        // again even with several ad views in one activity.
        lifeTag = LIFE_TAG + System.identityHashCode(this);
        LifeFragment fragment = new LifeFragment();
        fragment.lifeListener = lifeListener;
        FragmentManager fm = activity.getFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the host saved its state,
        // where a plain commit would throw.
        fm.beginTransaction().add(fragment, lifeTag).commitAllowingStateLoss();
    }

    protected void removeLifeListener(Activity activity) {
        if (lifeTag == null || activity == null) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(lifeTag);
        // A destroyed activity's fragment is not touched. lifeTag is cleared either way, so a
        // second call does nothing.
        if (fragment != null && !activity.isDestroyed()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        lifeTag = null;
    }

    /**
     * A view-less fragment that passes its lifecycle to the ad view's listener.
     */
    public static class LifeFragment extends Fragment {

        /**
         * Set right after construction, before the fragment is added. A fragment the system
         * re-creates has no listener, so the null checks skip its calls.
         */
        LifeListener lifeListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (lifeListener != null) {
                lifeListener.onCreate(savedInstanceState);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (lifeListener != null) {
                lifeListener.onStart();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (lifeListener != null) {
                lifeListener.onResume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (lifeListener != null) {
                lifeListener.onPause();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (lifeListener != null) {
                lifeListener.onStop();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (lifeListener != null) {
                lifeListener.onDestroy();
            }
        }
    }
}
