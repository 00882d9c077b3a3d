/*
 * Maps NoteInfo entities to rows of a 35-column SQLite table for greenDAO's AbstractDao. Static
 * helpers build and run the CREATE TABLE, NOTE_ID index and DROP statements, and they share a
 * mutable static table name that the update methods also use as their log tag. Writes go through
 * bindValues, which fills a prepared statement in column order. Reads go through readKey and
 * readEntity, which use that same order shifted by a cursor offset, and the Properties ordinals
 * follow it too, so the schema, both bindValues overloads, both readEntity methods and Properties
 * must change together. A cached join query finds notes linked through NoteInfoOrClass, and two
 * update methods run raw SQL in a session transaction, then clear the identity caches so later
 * loads re-read the database.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "NOTE_INFO".
 */
public class NoteInfoDao extends AbstractDao<NoteInfo, Long> {

    /**
     * Table name shared by the static SQL helpers and used as the log tag in both update methods.
     * It is not final: createTable and dropTable overwrite it whenever they get a non-empty name,
     * so after createTable(db, true, "NOTE_INFO_2") the index SQL and the one-argument dropTable
     * both target "NOTE_INFO_2" for the rest of the process.
     */
    public static String TABLENAME = "NOTE_INFO";

    /**
     * Creates the table under the current TABLENAME, then its NOTE_ID index; with ifNotExists both
     * statements get IF NOT EXISTS, so the call can be repeated without failing on an existing
     * schema.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    public static void createTable(Database db, boolean ifNotExists, String tableName) {
        // The name is stored before the index SQL is built, because getIndex_IDX_NOTE_INFO_NOTE_ID
        // reads TABLENAME and takes no name parameter; without this step the index would go on the
        // previously stored table.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }

        // The table statement runs before the index statement, since SQLite rejects CREATE INDEX
        // on a table that does not exist yet.
        String sql = getCreateTableSql(ifNotExists, tableName);

        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

        // CREATE INDEX
        sql = getIndex_IDX_NOTE_INFO_NOTE_ID(ifNotExists);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * The index name embeds the table name, giving for example [IDX_NOTE_INFO_NOTE_ID_NOTE_INFO],
     * so tables created under different names get distinct index names, which SQLite requires
     * because index names are unique across the whole database. Square brackets quote identifiers
     * in SQLite.
     */
    public static String getIndex_IDX_NOTE_INFO_NOTE_ID(boolean ifNotExists) {
        return "CREATE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "[IDX_NOTE_INFO_NOTE_ID_" + TABLENAME + "] ON [" + TABLENAME + "] "
                + "(\"NOTE_ID\");";
    }

    /**
     * Column order here is the contract for the whole class: column k is bind index k+1 in
     * bindValues, cursor column offset+k in readEntity and ordinal k in Properties. NOTE_CLIENT_ID
     * is INTEGER PRIMARY KEY, which SQLite treats as an alias of the rowid, so an insert that
     * leaves it NULL gets a key assigned.
     */
    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        String createSql =
                "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" ("
                        + "\"NOTE_CLIENT_ID\" INTEGER PRIMARY KEY ,"// 0: Note_client_id
                        + "\"NOTE_ID\" INTEGER,"// 1: noteId
                        + "\"CREATE_TIME\" INTEGER,"// 2: createTime
                        + "\"UPDATE_TIME\" INTEGER,"// 3: updateTime
                        + "\"USER_ID\" INTEGER,"// 4: userId
                        + "\"TOP_TIME\" INTEGER,"// 5: topTime
                        + "\"TITLE\" TEXT,"// 6: title
                        + "\"CONTENT\" TEXT,"// 7: content
                        + "\"IS_REMIND\" INTEGER,"// 8: isRemind
                        + "\"YEAR_REMIND\" INTEGER,"// 9: yearRemind
                        + "\"MONTH_REMIND\" INTEGER,"// 10: monthRemind
                        + "\"DAY_REMIND\" INTEGER,"// 11: dayRemind
                        + "\"HOUR_REMIND\" INTEGER,"// 12: hourRemind
                        + "\"MINUTE_REMIND\" INTEGER,"// 13: minuteRemind
                        + "\"REMIND_ID\" INTEGER,"// 14: remindId
                        + "\"IS_SECRET\" INTEGER,"// 15: isSecret
                        + "\"IS_FINGERPRINT\" INTEGER,"// 16: isFingerprint
                        + "\"TYPE\" INTEGER,"// 17: type
                        + "\"DESCRIPTION\" TEXT,"// 18: description
                        + "\"CATEGORY_IDS\" TEXT,"// 19: categoryIds
                        + "\"BG_COLOR\" INTEGER,"// 20: bgColor
                        + "\"IS_DEL\" INTEGER,"// 21: isDel
                        + "\"IS_UPLOAD\" INTEGER,"// 22: isUpload
                        + "\"CONTENT_FOR_SEARCH\" TEXT,"// 23: contentForSearch
                        + "\"FONT_SIZE\" INTEGER,"// 24: fontSize
                        + "\"MEMO\" TEXT,"// 25: memo
                        + "\"CUSTOM_REMIND\" TEXT,"// 26: customRemind
                        + "\"SORT\" INTEGER,"// 27: sort
                        + "\"CONFIG\" TEXT,"// 28: config
                        + "\"CALENDAR_TIME\" INTEGER,"// 29:calendarTime
                        + "\"IS_ARCHIVE\" INTEGER,"// 30:isArchive
                        + "\"IS_SHARE\" INTEGER,"// 31:isShare
                        + "\"SHARE_ID\" TEXT,"// 32:shareid
                        + "\"DELETE_TIME\" INTEGER,"// 33:deleteTime
                        + "\"IS_RECOVER\" INTEGER" + // 34:isRecover
                        ");";

        return createSql;
    }

    /**
     * Drops the table named by the current TABLENAME, which reflects the last non-empty name given
     * to createTable or dropTable; ifExists avoids an error when the table is absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    /**
     * As in createTable, a non-empty name also replaces the shared TABLENAME, so later
     * default-overload calls and log messages use that name.
     */
    public static void dropTable(Database db, boolean ifExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // Only the table is named here; SQLite removes the table's indexes along with it, so the
        // NOTE_ID index needs no separate statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Properties of entity NoteInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, entity field name, primary-key flag and column
         * name. The ordinal equals the column position in getCreateTableSql, and Note_client_id is
         * the only one flagged as the key.
         */
        public final static Property Note_client_id = new Property(0, Long.class, "note_client_id", true, "NOTE_CLIENT_ID");
        public final static Property NoteId = new Property(1, Long.class, "noteId", false, "NOTE_ID");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(3, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property TopTime = new Property(5, Long.class, "topTime", false, "TOP_TIME");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property IsRemind = new Property(8, Integer.class, "isRemind", false, "IS_REMIND");
        public final static Property YearRemind = new Property(9, Integer.class, "yearRemind", false, "YEAR_REMIND");
        public final static Property MonthRemind = new Property(10, Integer.class, "monthRemind", false, "MONTH_REMIND");
        public final static Property DayRemind = new Property(11, Integer.class, "dayRemind", false, "DAY_REMIND");
        public final static Property HourRemind = new Property(12, Integer.class, "hourRemind", false, "HOUR_REMIND");
        public final static Property MinuteRemind = new Property(13, Integer.class, "minuteRemind", false, "MINUTE_REMIND");
        public final static Property RemindId = new Property(14, Integer.class, "remindId", false, "REMIND_ID");
        public final static Property IsSecret = new Property(15, Integer.class, "isSecret", false, "IS_SECRET");
        public final static Property IsFingerprint = new Property(16, Integer.class, "isFingerprint", false, "IS_FINGERPRINT");
        public final static Property Type = new Property(17, Integer.class, "type", false, "TYPE");
        public final static Property Description = new Property(18, String.class, "description", false, "DESCRIPTION");
        public final static Property CategoryIds = new Property(19, String.class, "categoryIds", false, "CATEGORY_IDS");
        public final static Property BgColor = new Property(20, Integer.class, "bgColor", false, "BG_COLOR");
        public final static Property IsDel = new Property(21, Integer.class, "isDel", false, "IS_DEL");
        public final static Property IsUpload = new Property(22, Integer.class, "isUpload", false, "IS_UPLOAD");
        public final static Property ContentForSearch = new Property(23, String.class, "contentForSearch", false, "CONTENT_FOR_SEARCH");
        public final static Property FontSize = new Property(24, Integer.class, "fontSize", false, "FONT_SIZE");
        public final static Property Memo = new Property(25, String.class, "memo", false, "MEMO");
        public final static Property CustomRemind = new Property(26, String.class, "customRemind", false, "CUSTOM_REMIND");
        /**
         * Sort is typed Long and read with getLong while the column is declared INTEGER; SQLite
         * INTEGER stores up to 64 bits, so both sides agree.
         */
        public final static Property Sort = new Property(27, Long.class, "sort", false, "SORT");
        public final static Property Config = new Property(28, String.class, "config", false, "CONFIG");
        public final static Property CalendarTime = new Property(29, Long.class, "calendarTime", false, "CALENDAR_TIME");
        public final static Property IsArchive = new Property(30, Integer.class, "isArchive", false, "IS_ARCHIVE");
        public final static Property IsShare = new Property(31, Integer.class, "isShare", false, "IS_SHARE");
        public final static Property ShareId = new Property(32, String.class, "shareId", false, "SHARE_ID");
        public final static Property DeleteTime = new Property(33, Long.class, "deleteTime", false, "DELETE_TIME");
        public final static Property IsRecover = new Property(34, Integer.class, "isRecover", false, "IS_RECOVER");
    }

    /**
     * Session handed to each entity in attachEntity; only the two-argument constructor assigns it,
     * so with the single-argument constructor entities receive null.
     */
    private DaoSessionSys daoSession;

    /**
     * Built on first use by _queryNoteClasslfyInfo_NoteInfoList and reused by every later call;
     * creation is guarded by synchronized(this).
     */
    private Query<NoteInfo> noteClasslfyInfo_NoteInfoListQuery;

    public NoteInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session also goes to the superclass, which lets getSession() in the update methods
     * return it for callInTx.
     */
    public NoteInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Fills an insert or update statement with all 35 fields, 1-based, in column order. A null
     * field is left unbound, and after clearBindings an unbound parameter is SQL NULL, so a note
     * with no title stores NULL in TITLE rather than an empty string. If stmt or entity is null,
     * nothing is bound and the statement keeps whatever it held.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Statements are reused across entities; clearing first stops a null field from keeping
        // the previous note's value instead of becoming NULL.
        stmt.clearBindings();

        Long Note_client_id = entity.getNote_client_id();
        if (Note_client_id != null) {
            // When the key is null it stays unbound, NOTE_CLIENT_ID receives NULL, and SQLite
            // assigns a new rowid on insert.
            stmt.bindLong(1, Note_client_id);
        }

        Long noteId = entity.getNoteId();
        if (noteId != null) {
            stmt.bindLong(2, noteId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }

        Long topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindLong(6, topTime);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        Integer isRemind = entity.getIsRemind();
        if (isRemind != null) {
            // Integer fields are bound with bindLong, widening to 64 bits; readEntity narrows them
            // back with getInt.
            stmt.bindLong(9, isRemind);
        }

        Integer yearRemind = entity.getYearRemind();
        if (yearRemind != null) {
            stmt.bindLong(10, yearRemind);
        }

        Integer monthRemind = entity.getMonthRemind();
        if (monthRemind != null) {
            stmt.bindLong(11, monthRemind);
        }

        Integer dayRemind = entity.getDayRemind();
        if (dayRemind != null) {
            stmt.bindLong(12, dayRemind);
        }

        Integer hourRemind = entity.getHourRemind();
        if (hourRemind != null) {
            stmt.bindLong(13, hourRemind);
        }

        Integer minuteRemind = entity.getMinuteRemind();
        if (minuteRemind != null) {
            stmt.bindLong(14, minuteRemind);
        }

        Integer remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindLong(15, remindId);
        }

        Integer isSecret = entity.getIsSecret();
        if (isSecret != null) {
            stmt.bindLong(16, isSecret);
        }

        Integer IsFingerprint = entity.getIsFingerprint();
        if (IsFingerprint != null) {
            stmt.bindLong(17, IsFingerprint);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(18, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(19, description);
        }

        String categoryIds = entity.getCategoryIds();
        if (categoryIds != null) {
            stmt.bindString(20, categoryIds);
        }

        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(21, bgColor);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(22, isDel);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(23, isUpload);
        }

        String contentForSearch = entity.getContentForSearch();
        if (contentForSearch != null) {
            stmt.bindString(24, contentForSearch);
        }

        Integer fontSize = entity.getFontSize();
        if (fontSize != null) {
            stmt.bindLong(25, fontSize);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(26, memo);
        }

        String customRemind = entity.getCustomRemind();
        if (customRemind != null) {
            stmt.bindString(27, customRemind);
        }

        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(28, sort);
        }

        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(29, config);
        }
        Long calendarTime = entity.getCalendarTime();
        if (calendarTime != null) {
            stmt.bindLong(30, calendarTime);
        }

        Integer isArchive = entity.getIsArchive();
        if (isArchive != null) {
            stmt.bindLong(31, isArchive);
        }

        Integer isShare = entity.getIsShare();
        if (isShare != null) {
            stmt.bindLong(32, isShare);
        }
        String shareId = entity.getShareId();
        if (shareId != null) {
            stmt.bindString(33, shareId);
        }

        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(34, deleteTime);
        }


        Integer isRecover = entity.getIsRecover();
        if (isRecover != null) {
            // Index 35 is the last column, so the statement must have exactly the 35 parameters
            // that match the columns of getCreateTableSql.
            stmt.bindLong(35, isRecover);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement type. Both overloads must keep identical
     * indexes, or rows written through one path would put values into different columns than the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long Note_client_id = entity.getNote_client_id();
        if (Note_client_id != null) {
            stmt.bindLong(1, Note_client_id);
        }

        Long noteId = entity.getNoteId();
        if (noteId != null) {
            stmt.bindLong(2, noteId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }

        Long topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindLong(6, topTime);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        Integer isRemind = entity.getIsRemind();
        if (isRemind != null) {
            stmt.bindLong(9, isRemind);
        }

        Integer yearRemind = entity.getYearRemind();
        if (yearRemind != null) {
            stmt.bindLong(10, yearRemind);
        }

        Integer monthRemind = entity.getMonthRemind();
        if (monthRemind != null) {
            stmt.bindLong(11, monthRemind);
        }

        Integer dayRemind = entity.getDayRemind();
        if (dayRemind != null) {
            stmt.bindLong(12, dayRemind);
        }

        Integer hourRemind = entity.getHourRemind();
        if (hourRemind != null) {
            stmt.bindLong(13, hourRemind);
        }

        Integer minuteRemind = entity.getMinuteRemind();
        if (minuteRemind != null) {
            stmt.bindLong(14, minuteRemind);
        }

        Integer remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindLong(15, remindId);
        }

        Integer isSecret = entity.getIsSecret();
        if (isSecret != null) {
            stmt.bindLong(16, isSecret);
        }

        Integer isFingerPrint = entity.getIsFingerprint();
        if (isFingerPrint != null) {
            stmt.bindLong(17, isFingerPrint);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(18, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(19, description);
        }

        String categoryIds = entity.getCategoryIds();
        if (categoryIds != null) {
            stmt.bindString(20, categoryIds);
        }

        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(21, bgColor);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(22, isDel);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(23, isUpload);
        }

        String contentForSearch = entity.getContentForSearch();
        if (contentForSearch != null) {
            stmt.bindString(24, contentForSearch);
        }

        Integer fontSize = entity.getFontSize();
        if (fontSize != null) {
            stmt.bindLong(25, fontSize);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(26, memo);
        }

        String customRemind = entity.getCustomRemind();
        if (customRemind != null) {
            stmt.bindString(27, customRemind);
        }

        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(28, sort);
        }

        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(29, config);
        }

        Long calendarTime = entity.getCalendarTime();
        if (calendarTime != null) {
            stmt.bindLong(30, calendarTime);
        }

        Integer isArchive = entity.getIsArchive();
        if (isArchive != null) {
            stmt.bindLong(31, isArchive);
        }

        Integer isShare = entity.getIsShare();
        if (isShare != null) {
            stmt.bindLong(32, isShare);
        }

        String shareId = entity.getShareId();
        if (shareId != null) {
            stmt.bindString(33, shareId);
        }

        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(34, deleteTime);
        }

        Integer isRecover = entity.getIsRecover();
        if (isRecover != null) {
            stmt.bindLong(35, isRecover);
        }
    }

    /**
     * Runs when an entity is loaded or inserted and enters this DAO's care; afterwards the entity
     * holds this DAO's session, which is null under the single-argument constructor.
     */
    @Override
    protected final void attachEntity(NoteInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset+0, matching NOTE_CLIENT_ID; isNull is checked first so a
        // NULL column gives a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NoteInfo readEntity(Cursor cursor, int offset) {
        // Builds a new NoteInfo by constructor position, so the argument order must follow both
        // the NoteInfo constructor and the column order. offset marks where this entity's columns
        // start in the row: with offset 0 the title is column 6, and with offset 35 it is column
        // 41. Each column is null-checked so SQL NULL becomes a null wrapper.
        NoteInfo entity = new NoteInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Note_client_id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // noteId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // updateTime
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // topTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // isRemind
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // yearRemind
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // monthRemind
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // dayRemind
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // hourRemind
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // minuteRemind
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // remindId
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // isSecret
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // isFingerprint
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // type
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // description
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // categoryIds
                cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // bgColor
                cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // isDel
                cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // isUpload
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // contentForSearch
                cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // fontSize
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // memo
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // customRemind
                cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // sort
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // config
                cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // calendarTime
                cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // isArchive
                cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // isShare
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // shareid
                cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // deleteTime
                cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34) // isRecover

        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoteInfo entity, int offset) {
        // Overwrites every field of an existing instance from the same layout, setting a field to
        // null where its column is NULL, so no stale value survives a reload.
        entity.setNote_client_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTopTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsRemind(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setYearRemind(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setMonthRemind(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDayRemind(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setHourRemind(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMinuteRemind(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setRemindId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setIsSecret(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setIsFingerprint(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCategoryIds(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBgColor(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setIsDel(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setIsUpload(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setContentForSearch(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFontSize(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setMemo(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCustomRemind(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSort(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setConfig(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCalendarTime(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setIsArchive(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setIsShare(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setShareId(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setDeleteTime(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setIsRecover(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NoteInfo entity, long rowId) {
        // The rowId from the insert is the new NOTE_CLIENT_ID, since that column aliases the
        // rowid; writing it back lets the entity be found and updated by key later. For example,
        // inserting a keyless note into a table whose largest key is 41 normally yields rowId 42,
        // which is stored on the entity and returned.
        entity.setNote_client_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NoteInfo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getNote_client_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NoteInfo entity) {
        // Unlike getKey, this expects a non-null entity; a key counts as present only when
        // note_client_id is set.
        return entity.getNote_client_id() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update and refresh by entity operate on this table.
        return true;
    }

    /** Internal query to resolve the "noteClasslfyInfo_NoteInfoList" to-many relationship of NoteClasslfyInfo. */
    public List<NoteInfo> _queryNoteClasslfyInfo_NoteInfoList(Long C_client_id) {
        // Only the first call builds the query; holding the DAO's lock stops two concurrent first
        // calls from each building and storing one.
        synchronized (this) {
            if (noteClasslfyInfo_NoteInfoListQuery == null) {
                QueryBuilder<NoteInfo> queryBuilder = queryBuilder();
                // Joins NoteInfoOrClass rows whose Note_client_id equals this table's primary key
                // and keeps those whose C_client_id matches. The value given here only creates the
                // parameter slot, which later calls overwrite.
                queryBuilder.join(NoteInfoOrClass.class, NoteInfoOrClassDao.Properties.Note_client_id).where(NoteInfoOrClassDao.Properties.C_client_id.eq(C_client_id));
                noteClasslfyInfo_NoteInfoListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a query instance for this thread, so setting its parameter
        // does not interfere with other threads using the shared built query.
        Query<NoteInfo> query = noteClasslfyInfo_NoteInfoListQuery.forCurrentThread();
        // Parameter 0 is the single where value; setting it on every call replaces the C_client_id
        // captured when the query was first built, without which each call would return the first
        // caller's notes.
        query.setParameter(0, C_client_id);
        return query.list();
    }

    /**
     * Runs SQLiteDatabase.update against getTablename(), the name from this DAO's DaoConfig rather
     * than the static TABLENAME, and returns the number of rows changed, or -1 after any
     * exception.
     */
    public int update(final ContentValues contentValues, final String where, final String[] whereArgs) {
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String table = getTablename();
                return getSQLiteDatabase().update(table, contentValues, where, whereArgs);
            }
        };
        int result = 0;
        try {
            // Raw SQL goes around greenDAO's entity handling, so it runs inside a session
            // transaction instead. Any exception, including one thrown by the update itself, is
            // logged, and -1 is returned.
            result = getSession().callInTx(callable);
        } catch (Exception e) {
            // The log tag and message use the static TABLENAME, which names the last table created
            // or dropped rather than necessarily the table just updated.
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
            result = -1;
        }
        // refresh runs on success and failure alike, so later loads read rows as the database now
        // holds them instead of cached objects from before the raw update.
        refresh();
        return result;
    }

    /**
     * Executes any statement string inside a session transaction; on failure the full sql text
     * goes into the error log along with the exception message.
     */
    public int update(final String sql) {
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                getSQLiteDatabase().execSQL(sql);
                // execSQL reports no row count, so this method returns 0 on success and -1 on
                // failure.
                return 0;
            }
        };
        int result = 0;
        try {
            result = getSession().callInTx(callable);
        } catch (Exception e) {
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
            result = -1;
        }
        // The cache is cleared here too, since execSQL can change any rows and greenDAO cannot
        // tell which cached entities went stale.
        refresh();
        return result;
    }

    /**
     * The cast holds only when the greenDAO Database wraps an android SQLiteDatabase; any other
     * wrapper makes it throw ClassCastException. Both update methods reach the database through
     * here.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /**
     * Empties whichever identity scopes this DAO has, each checked for null since a DAO may run
     * without one, so later loads build fresh entities from the rows. Entities already held by
     * callers keep their old field values.
     */
    public void refresh() {
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }

    }


}
