/*
 * Presenter for the help screens; it only stores the view it was created for.
 */
package com.syvitia.android.note.ui.setting.help;

import com.syvitia.app.framework.wl.presenter.BasePresenter;

public final class HelpPresenter extends BasePresenter implements HelpContract.Presenter {

    private HelpContract.View2 view;

    public HelpPresenter(HelpContract.View2 view) {
        this.view = view;
    }
}
