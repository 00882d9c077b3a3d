/*
 * Stores event-report records in the system database through greenDAO and sends them again.
 * initReportEvent loads stored records on a background thread, sets each one's state to 1 and
 * writes them all back in one transaction. Only then does it pass each record's content and id to
 * EventReporter as a TagReReportEvent. The insert, delete and query methods all reach the DAO
 * through getReportEventInfoDao, so the core's database module must be ready before any of them is
 * called.
 */
package com.syvitia.note.core.module.system;

import com.syvitia.libs.report.EventReporter;
import com.syvitia.note.core.agent.TagReReportEvent;
import com.syvitia.note.core.dao.ReportEventInfoDao;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.thread.AsyncResultCallable;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 事件上报模块
 */
public class ReportEventModule extends BaseModule {
    private final String TAG = ReportEventModule.class.getSimpleName();

    private ReportEventInfoDao getReportEventInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getReportEventInfoDao();
    }

    public void insertReportEventInfo(ReportEventInfo info) {
        if (info == null)
            return;

        // insertOrReplace overwrites a row with the same key, so inserting an edited record again
        // updates it.
        getReportEventInfoDao().insertOrReplace(info);
    }

    public void insertReportEventInfo(List<ReportEventInfo> list) {
        if (list != null && list.size() > 0)
            getReportEventInfoDao().insertOrReplaceInTx(list);
    }

    public void deleteReportEventInfo(long iReportId) {
        getReportEventInfoDao().deleteByKey(iReportId);
    }

    public List<ReportEventInfo> getAllReportEventInfoList(int state) {

        QueryBuilder<ReportEventInfo> builder = getReportEventInfoDao().queryBuilder();
        // A negative state turns the filter off and returns every record; 0 or more returns only
        // records with that ReportState.
        if (state >= 0) {
            builder.where(ReportEventInfoDao.Properties.ReportState.eq(state));
        }
        List<ReportEventInfo> list = builder.build().list();
        return list;
    }

    /**
     * @apiNote 启动异步任务，重新上报事件
     */
    public void initReportEvent(boolean isReportAll) {
        bolts.Task.callInBackground(new AsyncResultCallable<Integer, Integer>() {
            @Override
            protected Integer runBackground(Integer param) {
                List<ReportEventInfo> list;
                if (isReportAll) {
                    list = getAllReportEventInfoList(-1);
                } else {
                    list = getAllReportEventInfoList(0);
                }
                // States are changed and saved before any event is sent, so a later call with
                // isReportAll false skips these records while they remain at 1.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setReportState(1);

                    }
                    insertReportEventInfo(list);
                    for (int i = 0; i < list.size(); i++) {
                        // An exception from one event is dropped, so the remaining records are
                        // still sent.
                        try {
                            TagReReportEvent tagReReportEvent = new TagReReportEvent(list.get(i).getEventContent(),list.get(i).getReportId());
                            EventReporter.getInstance().onEvent(tagReReportEvent);
                        }catch (Exception e){

                        }

                    }

                }
                return 0;
            }
        });
    }
}
