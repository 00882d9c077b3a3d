/*
 * Maps NoteGuideInfo entities to a four-column SQLite table keyed by ID through greenDAO, with no
 * index and no relations. The static createTable and dropTable methods build DDL from a shared
 * static TABLENAME, which any non-empty name passed to them replaces. bindValues writes an entity
 * into a statement and readEntity builds one from a cursor, both following the Properties
 * ordinals. Raw updates run in a session transaction and then clear the identity cache so later
 * loads read fresh rows.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteGuideInfo;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "NOTE_GUIDE_INFO".
*/
public class NoteGuideInfoDao extends AbstractDao<NoteGuideInfo, Long> {

    /**
     * Not final: the createTable and dropTable overloads replace it, and log tags use its current
     * value.
     */
    public static String TABLENAME = "NOTE_GUIDE_INFO";
    /** Properties of entity NoteGuideInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties{
        /**
         * Ordinal 0 and the primary key; its position must match bind index 1 and cursor offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");//ID
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");//标题
        public final static Property Content  = new Property(2, String.class, "content", false, "CONTENT");//内容
        public final static Property IsDel  = new Property(3, Integer.class, "isDel", false, "IS_DEL");//是否已删除
    }


    public NoteGuideInfoDao(DaoConfig config) {
        super(config);
    }
    /**
     * The session goes only to the base class; this DAO keeps no copy and does not override
     * attachEntity.
     */
    public NoteGuideInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db,ifNotExists,TABLENAME);
    }

    /**
     * An empty or null name leaves TABLENAME unchanged; otherwise the name is stored there for
     * later calls.
     */
    public static void createTable(Database db, boolean ifNotExists,String tablename) {
        if(!TextUtils.isEmpty(tablename)) {
            NoteGuideInfoDao.TABLENAME = tablename;
        }

        String stSql = getCreateTableSql(ifNotExists, tablename);
        if(!TextUtils.isEmpty(stSql)) {
            db.execSQL(stSql);
        }

    }
    /**
     * ID INTEGER PRIMARY KEY is the SQLite rowid, so an insert with a null id gets a generated
     * one. Column order here sets the bind and cursor positions.
     */
    public static String getCreateTableSql(boolean ifNotExists,String tablename){
        String stSql = "CREATE TABLE " + (ifNotExists? "IF NOT EXISTS " : "") + "\""+tablename+"\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"IS_DEL\" INTEGER);"; // 3: isDel
        return stSql;

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db,ifExists,TABLENAME);
    }
    /**
     * As in createTable, a non-empty name also becomes the new TABLENAME.
     */
    public static void dropTable(Database db, boolean ifExists,String tablename) {
        if(!TextUtils.isEmpty(tablename)) {
            NoteGuideInfoDao.TABLENAME = tablename;
        }
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")+"\""+tablename+"\"";
        db.execSQL(sql);
    }
    /**
     * Bind indices are ordinal plus one. clearBindings runs first, so skipped null fields bind as
     * SQL NULL instead of keeping the previous entity's values.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteGuideInfo entity) {
        if(stmt==null || entity==null){return;}
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(4, isDel);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement; keep the two in
     * step when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteGuideInfo entity) {
        if(stmt==null || entity==null){return;}
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(4, isDel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads columns offset+0 to offset+3, mapping SQL NULL to null instead of the 0 that getLong
     * or getInt would return.
     */
    @Override
    public NoteGuideInfo readEntity(Cursor cursor, int offset) {
        NoteGuideInfo entity = new NoteGuideInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // isDel
        );
        return entity;
    }

    /**
     * Fills an existing instance in place, so greenDAO can reload an entity it already holds.
     */
    @Override
    public void readEntity(Cursor cursor, NoteGuideInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsDel(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    /**
     * Writes the rowid SQLite assigned back into id after an insert, so an entity saved with a
     * null id has its key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(NoteGuideInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteGuideInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this expects a non-null entity.
     */
    @Override
    public boolean hasKey(NoteGuideInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update and refresh entity instances in place.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * This runs a raw update inside a session transaction and returns the number of affected rows.
     * On an exception it logs and returns -1.
     */
    public  int update(ContentValues cValues , String where , String[] whereArgs){
        int type = 0;
        try {
            type =  getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The table comes from the DAO config, while the log line below uses the
                    // static TABLENAME.
                    String table = NoteGuideInfoDao.this.getTablename();
                    return getSQLiteDatabase().update(table, cValues, where, whereArgs);
                }
            });
        }catch (Exception e)
        {
            Logger.e(TABLENAME, "updateException '"+TABLENAME+"' e.getMessage = "+e.getMessage());
            type = -1;
        }

        // The update bypasses greenDAO, so clearing the identity cache stops later loads from
        // returning entities with old values. It runs whether or not the update failed.
        refresh();
        return type;
    }
    /**
     * This returns 0 on success, because execSQL gives no row count, and -1 on failure.
     */
    public  int update(String sql){
        int type = 0;
        try {
            type =  getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The caller's statement runs exactly as given, inside the session
                    // transaction.
                    getSQLiteDatabase().execSQL(sql);
                    return 0;
                }
            });
        }catch (Exception e)
        {
            Logger.e(TABLENAME, "updateException '"+TABLENAME+"' sql = '"+sql+"'  ; e.getMessage = "+e.getMessage());
            type = -1;
        }

        refresh();
        return type;
    }
    /**
     * The cast assumes the greenDAO Database wraps a platform SQLiteDatabase.
     */
    public SQLiteDatabase getSQLiteDatabase(){
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
    /**
     * Both caches are AbstractDao fields and stay null when identity caching is off, hence the
     * checks.
     */
    public void refresh(){
        if(identityScope!=null){
            identityScope.clear();
        }
        if(identityScopeLong!=null){
            identityScopeLong.clear();
        }
    }

}
