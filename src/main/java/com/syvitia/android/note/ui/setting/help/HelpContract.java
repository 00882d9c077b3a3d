/*
 * Declares the empty view and presenter roles that the help screens and HelpPresenter implement.
 */
package com.syvitia.android.note.ui.setting.help;

import com.syvitia.app.framework.wl.presenter.IPresenter;

public interface HelpContract {
    interface View2 {

    }

    interface Presenter extends IPresenter {

    }
}
