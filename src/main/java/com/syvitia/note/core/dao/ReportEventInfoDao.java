/*
 * Maps ReportEventInfo objects to rows of a three-column SQLite table through greenDAO.
 * createTable runs the statement built by getCreateTableSql, bindValues copies an entity's fields
 * into a prepared insert or update, and readKey and readEntity turn cursor columns back into
 * objects. The Properties ordinals 0 to 2, the bind indices 1 to 3 and the cursor offsets +0 to +2
 * all describe the same column order, so they must change together. The _id key autoincrements,
 * and updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.syvitia.note.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.note.core.dao.model.ReportEventInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REPORT_EVENT_INFO" (analytics events waiting to be sent again).
 */
public class ReportEventInfoDao extends AbstractDao<ReportEventInfo, Long> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "REPORT_EVENT_INFO";

    /**
     * Each Property's first argument is its column position, and the true flag on ReportId marks
     * it as the primary key.
     */
    public static class Properties {
        public final static Property ReportId = new Property(0, Long.class, "reportId", true, "_id");
        public final static Property EventContent = new Property(1, String.class, "eventContent", false, "EVENT_CONTENT");
        public final static Property ReportState = new Property(2, Integer.class, "reportState", false, "REPORT_STATE");
    }

    public ReportEventInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses whatever TABLENAME holds now, which an earlier call with a custom name may already
        // have replaced.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Only a non-empty name replaces TABLENAME, so later calls of the two-argument overload
        // reuse the last custom name.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The SQL is built from tableName as passed, not from TABLENAME.
        db.execSQL(getCreateTableSql(ifNotExists, tableName));
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // With ifNotExists true and "REPORT_EVENT_INFO" this yields CREATE TABLE IF NOT EXISTS
        // "REPORT_EVENT_INFO" ("_id" INTEGER PRIMARY KEY AUTOINCREMENT,"EVENT_CONTENT"
        // TEXT,"REPORT_STATE" INTEGER);
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: reportId
                "\"EVENT_CONTENT\" TEXT," + // 1: eventContent
                "\"REPORT_STATE\" INTEGER);"; // 2: reportState
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReportEventInfo entity) {
        // Clearing first matters because statements are reused: a null field below must end up as
        // NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long reportId = entity.getReportId();
        // A null reportId leaves parameter 1 as NULL, so on insert SQLite assigns the next
        // autoincrement id.
        if (reportId != null) {
            stmt.bindLong(1, reportId);
        }

        String eventContent = entity.getEventContent();
        if (eventContent != null) {
            stmt.bindString(2, eventContent);
        }

        Integer reportState = entity.getReportState();
        if (reportState != null) {
            // The Integer is unboxed and widened to long, the only integer bind available.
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
        // offset is the index of this entity's first column in the cursor row; a NULL _id reads as
        // null, not 0.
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
        // Refills an existing object in the same column order instead of creating a new one.
        entity.setReportId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReportState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ReportEventInfo entity, long rowId) {
        // The rowid returned by the insert is the _id value, because an INTEGER PRIMARY KEY column
        // is SQLite's rowid.
        entity.setReportId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReportEventInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getReportId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReportEventInfo entity) {
        // True once an id is set, for example after updateKeyAfterInsert has run.
        return entity.getReportId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be updated in place.
        return true;
    }
}
