/*
 * Handles note archiving: setArchiveNote sends one flag request (flag 1, the given value) for a
 * list of note ids. The two local queries read the current user's notes, falling back to the
 * "app_useruid" config value or "0" when no user id is set.
 */
package com.syvitia.note.core.module.note;

import android.text.TextUtils;

import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.NoteInfoDao;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.TypeUtil;

import java.util.List;
import java.util.TreeMap;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class NoteArchiveModule extends BaseBuss {

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    private NoteInfoDao getNoteInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoDao();
    }

    public void setArchiveNote(List<Long> noteIdList, int value, HttpApiCallBack<BaseInfoRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("note_id", noteIdList);
        // Flag 1 selects the archive flag in the shared note-flag request, and value carries the
        // state to set.
        params.put("flag", 1);
        params.put("value", value);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().setNoteFlag(params, params),
                new HttpSubscriber(callBack));
    }

    public List<NoteInfo> getArchiveList(List<Long> noteIdList) {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> qb = getNoteInfoDao().queryBuilder();
        WhereCondition userId = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));
        // Returns the user's notes among the given ids whatever their archive or delete state; ids
        // with no row are simply absent from the result.
        qb.where(NoteInfoDao.Properties.NoteId.in(noteIdList), userId);
        return qb.build().list();
    }

    public List<NoteInfo> loadArchiveList() {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> qb = getNoteInfoDao().queryBuilder();
        WhereCondition userId = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));
        WhereCondition archive1 = NoteInfoDao.Properties.IsArchive.eq(1);
        WhereCondition archive3 = NoteInfoDao.Properties.IsArchive.eq(3);
        WhereCondition IsDel = NoteInfoDao.Properties.IsDel.notEq(1);

        // greenDAO ANDs the whereOr group with the later where conditions: (IsArchive 1 or 3) and
        // this user and IsDel not 1, with the newest created notes first.
        qb.whereOr(archive1, archive3);
        qb.where(userId, IsDel);
        qb.orderDesc(NoteInfoDao.Properties.CreateTime);
        return qb.build().list();
    }
}
