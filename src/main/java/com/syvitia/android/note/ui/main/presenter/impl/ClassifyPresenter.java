/*
 * Adds a label in two steps. addClassify returns an existing label with the same name, or saves a
 * new local row and reports it at once with isNew true, and then asks the server to add it. The
 * server's copy replaces the local row, or the row is deleted on -2000, and each outcome is
 * reported again through onAddClassifyResult. The view can therefore hear about one name twice.
 */
package com.syvitia.android.note.ui.main.presenter.impl;

import android.text.TextUtils;

import com.syvitia.android.note.ui.main.presenter.ClassifyContract;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.ClasslfyModule;
import com.syvitia.note.core.module.note.model.ClasslfyOperRs;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;

import java.util.List;

/**
 * Creates labels: saved locally first, then sent to the server, whose copy replaces the local row.
 */
public class ClassifyPresenter extends BasePresenter {
    private ClassifyContract.ClassifyView view;

    public ClassifyPresenter(ClassifyContract.ClassifyView view) {
        this.view = view;
    }

    /**
     * The user's labels stored on this device.
     */
    public static List<NoteClasslfyInfo> getClassifyList() {
        return NoteCore.getInstance().getClasslfyModule().getClasslfyLocationList();
    }

    public void addClassify(String name) {
        // A null or empty name reports nothing.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        final ClasslfyModule module = NoteCore.getInstance().getClasslfyModule();
        List<NoteClasslfyInfo> list = module.getClasslfyLocationList();
        if (list != null) {
            for (NoteClasslfyInfo info : list) {
                // Names match exactly and case-sensitively; a match is reported as code 0 with
                // isNew false, and the server is not called.
                if (name.equals(info.getName())) {
                    view.onAddClassifyResult(0, info, false);
                    return;
                }
            }
        }
        long now = System.currentTimeMillis();
        final NoteClasslfyInfo local = new NoteClasslfyInfo(now);
        local.setId(0L);
        local.setName(name);
        local.setUserId(AppUtils.getUserId());
        // Times are stored in seconds, so 123456789 ms becomes 123456.
        local.setAdd_time(now / 1000);
        local.setUpdate_time(now / 1000);
        local.setIsUpload(0);
        local.setIsDel(0);
        module.editClasslfyLocation(local);
        view.onAddClassifyResult(0, local, true);
        // An exception thrown while the request starts is only printed, and the view has already
        // been told the label is saved.
        try {
            module.operClasslfyInfo(ClasslfyModule.OPER_TYPE_ADD, 0, name, local.getC_client_id(), new HttpApiCallBack<ClasslfyOperRs>(getRequestOwner()) {
                @Override
                public void onResult(int errCode, String errMsg, ClasslfyOperRs rs) {
                    // The server copy takes the local client id and is marked as uploaded, so it
                    // overwrites the same local row instead of adding a second one.
                    if (errCode == 0 && rs != null && rs.getCategory() != null) {
                        NoteClasslfyInfo saved = rs.getCategory();
                        saved.setUserId(rs.getUser_id());
                        saved.setC_client_id(local.getC_client_id());
                        saved.setIsUpload(1);
                        module.editClasslfyLocation(saved);
                        ConfigMng.getInstance().saveLongKey("app_note_update_time", saved.getUpdate_time());
                        ConfigMng.getInstance().commitSync();
                        view.onAddClassifyResult(0, saved, false);
                    } else if (errCode == -2000) {
                        module.delClasslfyLocation(local.getC_client_id());
                        view.onAddClassifyResult(errCode, local, false);
                    } else if (errCode != 0) {
                        view.onAddClassifyResult(errCode, local, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
