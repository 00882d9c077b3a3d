package com.syvitia.android.note.ui.main;

import com.syvitia.android.note.ui.guide.view.GuideView;

final class MainHomeActivity$46 implements Runnable {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$46(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        // A non-null guideView means a guide is on screen. Only one is attached at a time, and
        // later ones wait in pendingGuideViews.
        final GuideView view = new GuideView(this.this$0);
        view.setFlag(0);
        if (this.this$0.guideView == null) {
            this.this$0.guideView = view;
            this.this$0.mDrawerLayout.addView(this.this$0.guideView);
            this.this$0.guideView.show();
        }
        else {
            // A guide is already showing; queue this one
            this.this$0.pendingGuideViews.add(view);
        }
    }
}
