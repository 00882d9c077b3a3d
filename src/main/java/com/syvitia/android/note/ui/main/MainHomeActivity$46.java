/*
 * Shows a guide overlay with flag 0 on the drawer layout when no guide is set yet. Otherwise it
 * adds the new view to pendingGuideViews, so this path never places a second guide on screen while
 * guideView is non-null.
 */
package com.syvitia.android.note.ui.main;

import com.syvitia.android.note.ui.guide.view.GuideView;

final class MainHomeActivity$46 implements Runnable {
    final MainHomeActivity activity;

    MainHomeActivity$46(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        final GuideView view = new GuideView(this.activity);
        view.setFlag(0);
        if (this.activity.guideView == null) {
            this.activity.guideView = view;
            this.activity.mDrawerLayout.addView(this.activity.guideView);
            this.activity.guideView.show();
        }
        else {
            // A guide is already showing; queue this one
            this.activity.pendingGuideViews.add(view);
        }
    }
}
