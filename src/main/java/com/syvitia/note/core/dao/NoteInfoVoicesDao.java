/*
 * Maps NoteInfoVoices objects to rows of an eight-column SQLite table through greenDAO.
 * AbstractDao calls bindValues to write a row, readKey and readEntity to rebuild objects from
 * cursor columns, and updateKeyAfterInsert to copy the new row id into the entity. The Properties
 * ordinals, the CREATE TABLE column list, the bind indexes (ordinal plus one) and the cursor
 * offsets share one column order, so all four must change together. The two raw-SQL update methods
 * bypass greenDAO's object cache and clear it afterwards through refresh.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteInfoVoices;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.Property;

public class NoteInfoVoicesDao extends AbstractDao<NoteInfoVoices, Long> {

    /**
     * Not final: createTable and dropTable replace it with any non-empty name they are given.
     * After createTable(db, true, "NOTE_INFO_VOICES_2"), a later createTable(db, true) targets
     * that name, and update's log messages use it too.
     */
    public static String TABLENAME = "NOTE_INFO_VOICES";

    /**
     * Ordinals run 0 to 7 in column order; ordinal n is read at cursor offset + n and bound to
     * statement parameter n + 1. Id is the primary key and is stored in the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Voices = new Property(1, String.class, "voices", false, "VOICES");
        public final static Property VoicesLocation = new Property(2, String.class, "voicesLocation", false, "VOICES_LOCATION");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property VoiceSize = new Property(5, Long.class, "voiceSize", false, "VOICE_SIZE");
        public final static Property IsDel = new Property(6, Integer.class, "isDel", false, "IS_DEL");
        public final static Property Note_client_id = new Property(7, Long.class, "note_client_id", false, "NOTE_CLIENT_ID");
    };

    /**
     * Built on the first call to _queryNoteInfo_NoteInfoVoicesList and reused by every later call,
     * with only its parameter changing.
     */
    private Query<NoteInfoVoices> noteInfo_NoteInfoVoicesListQuery;

    public NoteInfoVoicesDao(DaoConfig config) {
        super(config);
    }

    public NoteInfoVoicesDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // The name passed in, not TABLENAME, goes into the statement; TABLENAME is updated only
        // when that name is non-empty.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        final String sql = getCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists,  String tableName) {
        // Identifiers are double-quoted, which lets a column be named TEXT, an SQLite type name.
        // INTEGER PRIMARY KEY makes _id the rowid, and AUTOINCREMENT keeps SQLite from handing out
        // an id that a deleted row once had.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VOICES\" TEXT," + // 1: voices
                "\"VOICES_LOCATION\" TEXT," + // 2: voicesLocation
                "\"TEXT\" TEXT," + // 3: text
                "\"TITLE\" TEXT," + // 4: title
                "\"VOICE_SIZE\" INTEGER," + // 5: voiceSize
                "\"IS_DEL\" INTEGER," + // 6: isDel
                "\"NOTE_CLIENT_ID\" INTEGER);"; // 7: note_client_id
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

        // Without IF EXISTS, a missing table makes execSQL throw to the caller.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Parameters follow the column order of getCreateTableSql. Bindings are cleared first, so a
     * null field leaves its parameter unbound and stored as NULL rather than keeping the last
     * entity's value on a reused statement. A null id leaves the key for SQLite to assign. A null
     * stmt or entity returns with nothing bound or cleared.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoVoices entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String voices = entity.getVoices();
        if (voices != null) {
            stmt.bindString(2, voices);
        }
 
        String voicesLocation = entity.getVoicesLocation();
        if (voicesLocation != null) {
            stmt.bindString(3, voicesLocation);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        Long voiceSize = entity.getVoiceSize();
        if (voiceSize != null) {
            stmt.bindLong(6, voiceSize);
        }
 
        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(7, isDel);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(8, note_client_id);
        }
    }

    /**
     * Android SQLiteStatement twin of the overload above; any change must be made in both, in the
     * same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoVoices entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String voices = entity.getVoices();
        if (voices != null) {
            stmt.bindString(2, voices);
        }
 
        String voicesLocation = entity.getVoicesLocation();
        if (voicesLocation != null) {
            stmt.bindString(3, voicesLocation);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        Long voiceSize = entity.getVoiceSize();
        if (voiceSize != null) {
            stmt.bindLong(6, voiceSize);
        }
 
        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(7, isDel);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(8, note_client_id);
        }
    }

    /**
     * The key is the first of this entity's columns; offset lets those columns start partway
     * through a wider row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoteInfoVoices readEntity(Cursor cursor, int offset) {
        // Each isNull check turns SQL NULL into a Java null rather than a number, so a row whose
        // VOICE_SIZE is NULL gives getVoiceSize() == null.
        NoteInfoVoices entity = new NoteInfoVoices( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // voices
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voicesLocation
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // voiceSize
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isDel
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // note_client_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoteInfoVoices entity, int offset) {
        // Overwrites all eight fields of an existing instance, setting null where a column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVoices(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoicesLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoiceSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsDel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNote_client_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NoteInfoVoices entity, long rowId) {
        // _id is the rowid, so the insert's rowId is the key: an insert reported as row 42 leaves
        // getId() at 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoteInfoVoices entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NoteInfoVoices entity) {
        // Unlike getKey, this calls getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "NoteInfoVoicesList" to-many relationship of NoteInfo. */
    public List<NoteInfoVoices> _queryNoteInfo_NoteInfoVoicesList(Long note_client_id) {
        // The query is built once under this DAO's lock; eq(null) only reserves parameter 0, which
        // every call fills in before running.
        synchronized (this) {
            if (noteInfo_NoteInfoVoicesListQuery == null) {
                QueryBuilder<NoteInfoVoices> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Note_client_id.eq(null));
                noteInfo_NoteInfoVoicesListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting parameter 0 here
        // does not disturb a call running on another thread.
        Query<NoteInfoVoices> query = noteInfo_NoteInfoVoicesListQuery.forCurrentThread();
        // For example, 7 returns every row whose NOTE_CLIENT_ID is 7.
        query.setParameter(0, note_client_id);
        return query.list();
    }


/************更新数据************************************************************************/
public int update(ContentValues cValues, final String where,final String[] whereArgs) {
    // Runs SQLiteDatabase.update on getTablename() inside a session transaction and returns the
    // changed row count. For example, values {IS_DEL=1} with where "NOTE_CLIENT_ID = ?" and args
    // {"7"} return 3 when three rows match. Any exception is logged and the result becomes -1.
    int ret=0;
    try {
        ret=getSession().callInTx(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getSQLiteDatabase().update(getTablename(), cValues, where,whereArgs);
            }
        });
    }catch (Exception e){
        Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
        ret = -1;
    }
    // This write does not go through greenDAO's identity scope, so cached entities may no longer
    // match their rows; clearing it here, even after a failure, makes later loads read the table
    // again.
    refresh();
    return ret;
}
/**
 * Runs the SQL text in a session transaction, logs the statement with the error message if it
 * throws, and clears the cache as the ContentValues overload does.
 */
public int update(final String sql) {
    // execSQL reports no row count, so this overload returns 0 whether the statement changed rows
    // or changed none, and -1 when it failed.
    int ret=0;
    try {
        ret=getSession().callInTx(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                getSQLiteDatabase().execSQL(sql);
                return 0;
            }
        });
    }catch (Exception e){
        Logger.e(TABLENAME, "updateException '" + TABLENAME + "' sql = '" + sql + "'  ; e.getMessage = " + e.getMessage());
        ret = -1;
    }
    refresh();
    return ret;
}


    /**
     * The cast holds only when the session's Database wraps an android SQLiteDatabase; any other
     * raw object throws ClassCastException.
     */
    public SQLiteDatabase getSQLiteDatabase(){
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
    /**
     * Either scope may be null, so each is checked. Instances handed out earlier stay in memory,
     * but the next load builds fresh ones from the rows.
     */
    public void refresh(){
        if(identityScope!=null) {
            identityScope.clear();
        }
        if(identityScopeLong!=null) {
            identityScopeLong.clear();
        }
    }
}
