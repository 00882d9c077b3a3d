/*
 * Maps NoteInfoHistory entities to rows of a SQLite table through greenDAO's AbstractDao, with
 * static helpers that build the CREATE TABLE statement, two index statements and a DROP statement.
 * A column's position in Properties is its cursor offset in readEntity and, plus one, its bind
 * index in both bindValues overloads, and it must also match the column order in
 * getCreateTableSql; changing one place means changing all four. Creating or dropping with a
 * non-empty table name also rewrites the shared static TABLENAME, which the index builders and log
 * messages read, so later index SQL targets the last name passed. Two extra update methods run raw
 * writes inside a session transaction and then clear the identity caches so that cached entities
 * are re-read from the database.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteInfoHistory;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTE_INFO_HISTORY".
 */
public class NoteInfoHistoryDao extends AbstractDao<NoteInfoHistory, Long> {

    /**
     * Not final: createTable and dropTable overwrite it whenever they receive a non-empty name,
     * and the index builders, the two-argument overloads and the log tags all read the current
     * value.
     */
    public static String TABLENAME = "NOTE_INFO_HISTORY"; //表名

    /**
     * Each Property's first argument is the ordinal used as the cursor offset and, plus one, as
     * the bind index; the last argument is the column name in the generated SQL.
     */
    public static class Properties {

        /**
         * Id is the only property flagged as primary key; its column is declared INTEGER PRIMARY
         * KEY, which in SQLite aliases the rowid, so inserting with a null id lets SQLite choose
         * the value.
         */
        public static final Property Id = new Property(
                0, Long.class, "id", true, "ID");//主键 id

        public static final Property Note_client_id = new Property(
                1, Long.class, "note_client_id", false, "NOTE_CLIENT_ID");

        public static final Property NoteId = new Property(
                2, Long.class, "noteId", false, "NOTE_ID");

        public static final Property CreateTime = new Property(
                3, Long.class, "createTime", false, "CREATE_TIME");

        public static final Property UpdateTime = new Property(
                4, Long.class, "updateTime", false, "UPDATE_TIME");

        public static final Property UserId = new Property(
                5, Long.class, "userId", false, "USER_ID");

        public static final Property TopTime = new Property(
                6, Long.class, "topTime", false, "TOP_TIME");

        public static final Property Title = new Property(
                7, String.class, "title", false, "TITLE");

        public static final Property Content = new Property(
                8, String.class, "content", false, "CONTENT");

        public static final Property IsRemind = new Property(
                9, Integer.class, "isRemind", false, "IS_REMIND");

        public static final Property YearRemind = new Property(
                10, Integer.class, "yearRemind", false, "YEAR_REMIND");

        public static final Property MonthRemind = new Property(
                11, Integer.class, "monthRemind", false, "MONTH_REMIND");

        public static final Property DayRemind = new Property(
                12, Integer.class, "dayRemind", false, "DAY_REMIND");

        public static final Property HourRemind = new Property(
                13, Integer.class, "hourRemind", false, "HOUR_REMIND");

        public static final Property MinuteRemind = new Property(
                14, Integer.class, "minuteRemind", false, "MINUTE_REMIND");

        public static final Property RemindId = new Property(
                15, Integer.class, "remindId", false, "REMIND_ID");

        public static final Property IsSecret = new Property(
                16, Integer.class, "isSecret", false, "IS_SECRET");

        public static final Property IsFingerprint = new Property(
                17, Integer.class, "isFingerprint", false, "IS_FINGERPRINT");

        public static final Property Type = new Property(
                18, Integer.class, "type", false, "TYPE");

        public static final Property Description = new Property(
                19, String.class, "description", false, "DESCRIPTION");

        public static final Property CategoryIds = new Property(
                20, String.class, "categoryIds", false, "CATEGORY_IDS");

        public static final Property BgColor = new Property(
                21, Integer.class, "bgColor", false, "BG_COLOR");

        public static final Property IsDel = new Property(
                22, Integer.class, "isDel", false, "IS_DEL");

        public static final Property IsUpload = new Property(
                23, Integer.class, "isUpload", false, "IS_UPLOAD");

        public static final Property ContentForSearch = new Property(
                24, String.class, "contentForSearch", false, "CONTENT_FOR_SEARCH");

        public static final Property FontSize = new Property(
                25, Integer.class, "fontSize", false, "FONT_SIZE");

        public static final Property Memo = new Property(
                26, String.class, "memo", false, "MEMO");

        public static final Property CustomRemind = new Property(
                27, String.class, "customRemind", false, "CUSTOM_REMIND");

        public static final Property Sort = new Property(
                28, Long.class, "sort", false, "SORT");

        public static final Property Config = new Property(
                29, String.class, "config", false, "CONFIG");

        /**
         * Highest ordinal, 30, matching the last column of the CREATE TABLE statement and bind
         * index 31; a new column has to take ordinal 31 and be appended in the same position
         * everywhere.
         */
        public static final Property SaveHistoryTime = new Property(
                30, Long.class, "saveHistoryTime", false, "SAVE_HISTORY_TIME");
    }


    /**
     * Builds the DAO from configuration alone; the update methods obtain their transaction from
     * the session that the other constructor passes to AbstractDao.
     */
    public NoteInfoHistoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session passed here is what getSession() returns inside both update methods when they
     * call callInTx.
     */
    public NoteInfoHistoryDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }


    /**
     * Passes the current TABLENAME back in, so the reassignment in the three-argument overload
     * leaves it unchanged.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /**
     * 创建数据库表
     */
    public static void createTable(Database db, boolean ifNotExists, String tableName) {
        // The index builders take no table parameter and read TABLENAME, so it is replaced first;
        // for example createTable(db, true, "NOTE_INFO_HISTORY_2") makes both indexes target
        // [NOTE_INFO_HISTORY_2]. A null or empty name leaves TABLENAME as it was.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The table name comes from the parameter itself, not from TABLENAME.
        String sql = NoteInfoHistoryDao.getCreateTableSql(ifNotExists, tableName);

        if (!TextUtils.isEmpty(sql))
            db.execSQL(sql);

        // Indexes are built only after the table statement, because CREATE INDEX fails against a
        // table that does not yet exist.
        sql = getIndex_IDX_NOTE_INFO_HISTORY_NOTE_ID(ifNotExists);
        if (!TextUtils.isEmpty(sql))
            db.execSQL(sql);

        sql = getIndex_IDX_NOTE_INFO_HISTORY_NOTE_CLIENT_ID(ifNotExists);
        if (!TextUtils.isEmpty(sql))
            db.execSQL(sql);


    }

    /**
     * 创建索引语句
     */
    public static String getIndex_IDX_NOTE_INFO_HISTORY_NOTE_ID(boolean ifNotExists) {
        // Produces one CREATE INDEX statement on NOTE_ID. With ifNotExists true and the default
        // name it yields CREATE INDEX IF NOT EXISTS
        // [IDX_NOTE_INFO_HISTORY_NOTE_ID_NOTE_INFO_HISTORY] ON [NOTE_INFO_HISTORY] ("NOTE_ID");
        // the square brackets quote identifiers in SQLite.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE INDEX ");
        if (ifNotExists) sql.append("IF NOT EXISTS ");
        // The table name is appended to the index name because SQLite index names share one
        // namespace per database, so each copy of the table gets its own index.
        sql.append("[IDX_NOTE_INFO_HISTORY_NOTE_ID_");
        sql.append(TABLENAME + "]"); // index name
        sql.append(" ON ");
        sql.append("[" + TABLENAME + "] "); // table name
        sql.append("(");
        sql.append("\"NOTE_ID\"");
        sql.append(");");
        return sql.toString();
    }

    /**
     * 创建索引语句
     */
    public static String getIndex_IDX_NOTE_INFO_HISTORY_NOTE_CLIENT_ID(boolean ifNotExists) {
        // Same construction as the NOTE_ID builder but on NOTE_CLIENT_ID, again suffixed with
        // TABLENAME so that differently named tables get distinct index names.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE INDEX ");
        if (ifNotExists) sql.append("IF NOT EXISTS ");
        sql.append("[IDX_NOTE_INFO_HISTORY_NOTE_CLIENT_ID_");
        sql.append(TABLENAME + "]"); // index name
        sql.append(" ON ");
        sql.append("[" + TABLENAME + "] "); // table name
        sql.append("(");
        sql.append("\"NOTE_CLIENT_ID\"");
        sql.append(");");
        return sql.toString();
    }


    /**
     * 创建表建表语句
     */
    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // Without ifNotExists the statement fails when the table already exists, and execSQL
        // throws. Columns are appended in ordinal order, so the order here must match Properties,
        // bindValues and readEntity.
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) sql.append("IF NOT EXISTS ");
        // The name is wrapped in double quotes, SQLite's standard identifier quoting, so names
        // that collide with keywords still parse.
        sql.append("\"" + tableName + "\" (");

        // INTEGER PRIMARY KEY makes ID the rowid alias, which is why updateKeyAfterInsert can
        // store the insert's rowId as the entity id.
        sql.append("\"ID\" INTEGER PRIMARY KEY ,"); // 0: id

        sql.append("\"NOTE_CLIENT_ID\" INTEGER,"); // 1: note_client_id

        sql.append("\"NOTE_ID\" INTEGER,"); // 2: noteId

        sql.append("\"CREATE_TIME\" INTEGER,"); // 3: createTime

        sql.append("\"UPDATE_TIME\" INTEGER,"); // 4: updateTime

        sql.append("\"USER_ID\" INTEGER,"); // 5: userId

        sql.append("\"TOP_TIME\" INTEGER,"); // 6: topTime

        sql.append("\"TITLE\" TEXT,"); // 7: title

        sql.append("\"CONTENT\" TEXT,"); // 8: content

        sql.append("\"IS_REMIND\" INTEGER,"); // 9: isRemind

        sql.append("\"YEAR_REMIND\" INTEGER,"); // 10: yearRemind

        sql.append("\"MONTH_REMIND\" INTEGER,"); // 11: monthRemind

        sql.append("\"DAY_REMIND\" INTEGER,"); // 12: dayRemind

        sql.append("\"HOUR_REMIND\" INTEGER,"); // 13: hourRemind

        sql.append("\"MINUTE_REMIND\" INTEGER,"); // 14: minuteRemind

        sql.append("\"REMIND_ID\" INTEGER,"); // 15: remindId

        sql.append("\"IS_SECRET\" INTEGER,"); // 16: isSecret

        sql.append("\"IS_FINGERPRINT\" INTEGER,"); // 17: isFingerprint

        sql.append("\"TYPE\" INTEGER,"); // 18: type

        sql.append("\"DESCRIPTION\" TEXT,"); // 19: description

        sql.append("\"CATEGORY_IDS\" TEXT,"); // 20: categoryIds

        sql.append("\"BG_COLOR\" INTEGER,"); // 21: bgColor

        sql.append("\"IS_DEL\" INTEGER,"); // 22: isDel

        sql.append("\"IS_UPLOAD\" INTEGER,"); // 23: isUpload

        sql.append("\"CONTENT_FOR_SEARCH\" TEXT,"); // 24: contentForSearch

        sql.append("\"FONT_SIZE\" INTEGER,"); // 25: fontSize

        sql.append("\"MEMO\" TEXT,"); // 26: memo

        sql.append("\"CUSTOM_REMIND\" TEXT,"); // 27: customRemind

        sql.append("\"SORT\" INTEGER,"); // 28: sort

        sql.append("\"CONFIG\" TEXT,"); // 29: config

        // The last column has no trailing comma because the list closes on the next append; adding
        // a column means adding a comma here.
        sql.append("\"SAVE_HISTORY_TIME\" INTEGER"); // 30: saveHistoryTime


        sql.append(");");
        return sql.toString();
    }

    /**
     * 删除表
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops whatever table TABLENAME currently names.
        dropTable(db, ifExists, TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists, String tableName) {
        // As in createTable, a non-empty name replaces TABLENAME, so after dropping a named table
        // the two-argument overloads and index builders still refer to that name.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Returns without binding anything if either argument is null. Otherwise each non-null field
     * is bound at its ordinal plus one, and any null field is left unbound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoHistory entity) {
        if (stmt == null || entity == null) return;
        // Clearing first matters because the statement is reused: a field left unbound because it
        // is null then goes in as SQL NULL instead of keeping the value bound for the previous
        // entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(2, note_client_id);
        }

        Long noteId = entity.getNoteId();
        if (noteId != null) {
            stmt.bindLong(3, noteId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(6, userId);
        }

        Long topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindLong(7, topTime);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }

        // Integer fields are widened to long by bindLong and come back through getInt in
        // readEntity, so values keep their int range.
        Integer isRemind = entity.getIsRemind();
        if (isRemind != null) {
            stmt.bindLong(10, isRemind);
        }

        Integer yearRemind = entity.getYearRemind();
        if (yearRemind != null) {
            stmt.bindLong(11, yearRemind);
        }

        Integer monthRemind = entity.getMonthRemind();
        if (monthRemind != null) {
            stmt.bindLong(12, monthRemind);
        }

        Integer dayRemind = entity.getDayRemind();
        if (dayRemind != null) {
            stmt.bindLong(13, dayRemind);
        }

        Integer hourRemind = entity.getHourRemind();
        if (hourRemind != null) {
            stmt.bindLong(14, hourRemind);
        }

        Integer minuteRemind = entity.getMinuteRemind();
        if (minuteRemind != null) {
            stmt.bindLong(15, minuteRemind);
        }

        Integer remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindLong(16, remindId);
        }

        Integer isSecret = entity.getIsSecret();
        if (isSecret != null) {
            stmt.bindLong(17, isSecret);
        }

        Integer isFingerprint = entity.getIsFingerprint();
        if (isFingerprint != null) {
            stmt.bindLong(18, isFingerprint);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(19, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }

        String categoryIds = entity.getCategoryIds();
        if (categoryIds != null) {
            stmt.bindString(21, categoryIds);
        }

        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(22, bgColor);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(23, isDel);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(24, isUpload);
        }

        String contentForSearch = entity.getContentForSearch();
        if (contentForSearch != null) {
            stmt.bindString(25, contentForSearch);
        }

        Integer fontSize = entity.getFontSize();
        if (fontSize != null) {
            stmt.bindLong(26, fontSize);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(27, memo);
        }

        String customRemind = entity.getCustomRemind();
        if (customRemind != null) {
            stmt.bindString(28, customRemind);
        }

        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(29, sort);
        }

        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(30, config);
        }

        Long saveHistoryTime = entity.getSaveHistoryTime();
        if (saveHistoryTime != null) {
            stmt.bindLong(31, saveHistoryTime);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload above, for Android's SQLiteStatement; both
     * overloads must stay in step with Properties.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoHistory entity) {
        if (stmt == null || entity == null) return;
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(2, note_client_id);
        }

        Long noteId = entity.getNoteId();
        if (noteId != null) {
            stmt.bindLong(3, noteId);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(6, userId);
        }

        Long topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindLong(7, topTime);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }

        Integer isRemind = entity.getIsRemind();
        if (isRemind != null) {
            stmt.bindLong(10, isRemind);
        }

        Integer yearRemind = entity.getYearRemind();
        if (yearRemind != null) {
            stmt.bindLong(11, yearRemind);
        }

        Integer monthRemind = entity.getMonthRemind();
        if (monthRemind != null) {
            stmt.bindLong(12, monthRemind);
        }

        Integer dayRemind = entity.getDayRemind();
        if (dayRemind != null) {
            stmt.bindLong(13, dayRemind);
        }

        Integer hourRemind = entity.getHourRemind();
        if (hourRemind != null) {
            stmt.bindLong(14, hourRemind);
        }

        Integer minuteRemind = entity.getMinuteRemind();
        if (minuteRemind != null) {
            stmt.bindLong(15, minuteRemind);
        }

        Integer remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindLong(16, remindId);
        }

        Integer isSecret = entity.getIsSecret();
        if (isSecret != null) {
            stmt.bindLong(17, isSecret);
        }

        Integer isFingerprint = entity.getIsFingerprint();
        if (isFingerprint != null) {
            stmt.bindLong(18, isFingerprint);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(19, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }

        String categoryIds = entity.getCategoryIds();
        if (categoryIds != null) {
            stmt.bindString(21, categoryIds);
        }

        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(22, bgColor);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(23, isDel);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(24, isUpload);
        }

        String contentForSearch = entity.getContentForSearch();
        if (contentForSearch != null) {
            stmt.bindString(25, contentForSearch);
        }

        Integer fontSize = entity.getFontSize();
        if (fontSize != null) {
            stmt.bindLong(26, fontSize);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(27, memo);
        }

        String customRemind = entity.getCustomRemind();
        if (customRemind != null) {
            stmt.bindString(28, customRemind);
        }

        Long sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(29, sort);
        }

        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(30, config);
        }

        Long saveHistoryTime = entity.getSaveHistoryTime();
        if (saveHistoryTime != null) {
            stmt.bindLong(31, saveHistoryTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it sits at offset itself; a NULL
        // there yields a null key rather than 0.
        return cursor.isNull(0 + offset) ? null : cursor.getLong(0 + offset);
    }

    /**
     * @inheritdoc
     */
    @Override
    public NoteInfoHistory readEntity(Cursor cursor, int offset) {
        // The constructor takes all 31 values in ordinal order. offset is where this entity's
        // columns begin in the row; with offset 5, id is read from column 5 and saveHistoryTime
        // from column 35. NULL columns become null wrappers, not 0 or empty strings.
        NoteInfoHistory entity = new NoteInfoHistory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // note_client_id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // noteId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // updateTime
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // userId
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // topTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isRemind
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // yearRemind
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // monthRemind
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // dayRemind
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // hourRemind
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // minuteRemind
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // remindId
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // isSecret
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // isFingerprint
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // description
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // categoryIds
                cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // bgColor
                cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // isDel
                cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // isUpload
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // contentForSearch
                cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // fontSize
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // memo
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // customRemind
                cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // sort
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // config
                cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30) // saveHistoryTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, NoteInfoHistory entity, int offset) {
        // Overwrites every field of an existing instance with the same column mapping as the
        // constructor path, so fields that are NULL in the row are reset to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNote_client_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNoteId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTopTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsRemind(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setYearRemind(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMonthRemind(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDayRemind(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setHourRemind(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMinuteRemind(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setRemindId(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setIsSecret(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setIsFingerprint(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setDescription(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCategoryIds(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBgColor(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setIsDel(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setIsUpload(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setContentForSearch(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFontSize(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setMemo(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCustomRemind(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setSort(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setConfig(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSaveHistoryTime(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(NoteInfoHistory entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid returned by insert equals the ID value, so
        // storing it keeps the entity and its row linked.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(NoteInfoHistory entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(NoteInfoHistory entity) {
        // Key presence is judged by id alone: a null id counts as having no key.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations to be used on these entities.
        return true;
    }

    /**
     * Runs inside a session transaction. Any exception is logged and swallowed, and the method
     * then returns -1, so a failed write differs from a call that matched no rows.
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs) {
        // Holds the affected row count on success; the catch block below sets it to -1.
        int result = 0;
        try {
            // callInTx runs the Callable inside a transaction, commits when it returns normally
            // and rolls back when it throws; the exception then reaches the catch below.
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // getTablename() comes from the DaoConfig, not from the static TABLENAME, so
                    // after createTable or dropTable has been called with another name, the table
                    // written here and the one named in the log can differ.
                    String table = getTablename();
                    SQLiteDatabase db = NoteInfoHistoryDao.this.getSQLiteDatabase();
                    // Android's SQLiteDatabase.update returns the number of rows changed; a null
                    // where clause applies cValues to every row.
                    return db.update(table, cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers learn of a failure only through
            // the -1 result.
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
            result = -1;
        }
        // Runs whether the write succeeded or failed. A raw update bypasses the entity cache, so
        // the cache is cleared and later loads read the changed rows instead of returning stale
        // cached objects.
        refresh();
        return result;
    }

    /**
     * Executes arbitrary SQL in a transaction and returns 0 on success, because execSQL reports no
     * row count. On an exception the SQL text is written to the log and -1 is returned.
     */
    public int update(final String sql) {
        // Stays 0 on success, since the Callable below always returns 0; only the catch block sets
        // it to -1.
        int result = 0;
        try {
            result = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    SQLiteDatabase db = NoteInfoHistoryDao.this.getSQLiteDatabase();
                    // execSQL returns nothing, so this path cannot report how many rows changed; a
                    // statement that touched no rows still yields 0.
                    db.execSQL(sql);
                    return 0;
                }
            });
        } catch (Exception e) {
            // The full SQL text is included in the log so that a failing statement can be
            // identified.
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
            result = -1;
        }
        // Cleared for the same reason as in the ContentValues overload: rows may have changed
        // outside the identity cache.
        refresh();
        return result;
    }

    /**
     * Unwraps greenDAO's Database to the Android SQLiteDatabase it holds. If the wrapped object is
     * some other type the cast throws ClassCastException, which the update methods catch and
     * report as -1.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }


    /**
     * Drops every cached entity instance from whichever identity scopes are set up; either scope
     * may be null, so each is checked. Entities already handed to callers keep their old field
     * values; only later loads read fresh rows.
     */
    public void refresh() {
        if (identityScope != null)
            identityScope.clear();
        if (identityScopeLong != null)
            identityScopeLong.clear();
    }

}
