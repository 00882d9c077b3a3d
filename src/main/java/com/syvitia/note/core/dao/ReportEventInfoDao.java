package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.ReportEventInfo;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REPORT_EVENT_INFO" (analytics events waiting to be sent again).
 */
public class ReportEventInfoDao extends AbstractDao<ReportEventInfo, Long> {

    /**
     * Not final, like the sibling DAOs: createTable and dropTable overwrite it with any non-empty
     * name they receive.
     */
    public static String TABLENAME = "REPORT_EVENT_INFO";

    public static class Properties {
        public final static Property ReportId = new Property(0, Long.class, "reportId", true, "_id");
        public final static Property EventContent = new Property(1, String.class, "eventContent", false, "EVENT_CONTENT");
        public final static Property ReportState = new Property(2, Integer.class, "reportState", false, "REPORT_STATE");
    }

    public ReportEventInfoDao(DaoConfig config) {
        super(config);
    }

    public ReportEventInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        db.execSQL(getCreateTableSql(ifNotExists, tableName));
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: reportId
                "\"EVENT_CONTENT\" TEXT," + // 1: eventContent
                "\"REPORT_STATE\" INTEGER);"; // 2: reportState
        return sql;
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReportEventInfo entity) {
        stmt.clearBindings();

        Long reportId = entity.getReportId();
        if (reportId != null) {
            stmt.bindLong(1, reportId);
        }

        String eventContent = entity.getEventContent();
        if (eventContent != null) {
            stmt.bindString(2, eventContent);
        }

        Integer reportState = entity.getReportState();
        if (reportState != null) {
            stmt.bindLong(3, reportState);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReportEventInfo entity) {
        stmt.clearBindings();

        Long reportId = entity.getReportId();
        if (reportId != null) {
            stmt.bindLong(1, reportId);
        }

        String eventContent = entity.getEventContent();
        if (eventContent != null) {
            stmt.bindString(2, eventContent);
        }

        Integer reportState = entity.getReportState();
        if (reportState != null) {
            stmt.bindLong(3, reportState);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReportEventInfo readEntity(Cursor cursor, int offset) {
        ReportEventInfo entity = new ReportEventInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // reportId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventContent
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // reportState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReportEventInfo entity, int offset) {
        entity.setReportId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReportState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ReportEventInfo entity, long rowId) {
        entity.setReportId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReportEventInfo entity) {
        if (entity != null) {
            return entity.getReportId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReportEventInfo entity) {
        return entity.getReportId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Raw update inside a session transaction; a failure is logged and gives 0. Cached entities
     * are dropped afterwards, so later loads read the rows again.
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs) {
        int ret = 0;
        try {
            ret = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return getSQLiteDatabase().update(getTablename(), cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
        }
        refresh();
        return ret;
    }

    public int update(final String sql) {
        int ret = 0;
        try {
            ret = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    getSQLiteDatabase().execSQL(sql);
                    return 0;
                }
            });
        } catch (Exception e) {
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        }
        refresh();
        return ret;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void refresh() {
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }
}
