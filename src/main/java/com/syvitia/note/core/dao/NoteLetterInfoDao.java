/*
 * Stores NoteLetterInfo objects in a ten-column SQLite table for greenDAO. bindValues fills insert
 * and update statements, readKey and readEntity rebuild objects from cursor columns, and
 * updateKeyAfterInsert writes the new row id back. The Properties ordinals, the CREATE TABLE
 * column list, the bind indexes and the cursor offsets all follow one column order. The two update
 * methods write raw SQL past greenDAO's identity cache and then empty it with refresh. createTable
 * and dropTable rewrite the static TABLENAME whenever they are given a non-empty name.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteLetterInfo;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class NoteLetterInfoDao extends AbstractDao<NoteLetterInfo, Long> {

    /**
     * Changed by createTable and dropTable, so their overloads without a name act on whichever
     * name was last given; the log calls in update also use it as tag and text.
     */
    public static String TABLENAME = "NOTE_LETTER_INFO";

    /**
     * Ordinals 0 to 9 give each column's cursor offset. Statement parameters are one higher, so
     * Is_pro (ordinal 9) binds at 10. The key column here is "ID".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Home_image = new Property(1, String.class, "home_image", false, "HOME_IMAGE");
        public final static Property Detail_image = new Property(2, String.class, "detail_image", false, "DETAIL_IMAGE");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        public final static Property Style = new Property(5, Integer.class, "style", false, "STYLE");
        public final static Property Downloaded = new Property(6, Integer.class, "downloaded", false, "DOWNLOADED");
        public final static Property IsNew = new Property(7, Integer.class, "isNew", false, "IS_NEW");
        public final static Property Sort = new Property(8, Integer.class, "sort", false, "SORT");
        public final static Property Is_pro = new Property(9, Integer.class, "is_pro", false, "IS_PRO");
    };


    public NoteLetterInfoDao(DaoConfig config) {
        super(config);
    }

    public NoteLetterInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists){
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // When tableName is empty, TABLENAME keeps its value, but the statement is still built
        // from tableName itself.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        final String sql = getCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists,  String tableName) {
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. An insert with a
        // set id stores that id. One with a null id usually gets one more than the largest
        // existing id, which can reuse an id freed by deleting the top row.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HOME_IMAGE\" TEXT," + // 1: home_image
                "\"DETAIL_IMAGE\" TEXT," + // 2: detail_image
                "\"THUMBNAIL\" TEXT," + // 3: thumbnail
                "\"COLOR\" TEXT," + // 4: color
                "\"STYLE\" INTEGER," + // 5: style
                "\"DOWNLOADED\" INTEGER," + // 6: downloaded
                "\"IS_NEW\" INTEGER," + // 7: isNew
                "\"SORT\" INTEGER," + // 8: sort
                "\"IS_PRO\" INTEGER);"; // 9: is_pro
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

        // Only ifExists true tolerates a missing table; otherwise execSQL throws the SQLite error
        // to the caller.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Fills parameters 1 to 10 in column order after clearing old bindings. Each null field
     * therefore stays unbound and is written as NULL, rather than carrying over from the last
     * entity bound to a reused statement. The Integer fields style, downloaded, isNew, sort and
     * is_pro go through bindLong. A null statement or entity returns at once.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteLetterInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String home_image = entity.getHome_image();
        if (home_image != null) {
            stmt.bindString(2, home_image);
        }
 
        String detail_image = entity.getDetail_image();
        if (detail_image != null) {
            stmt.bindString(3, detail_image);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
 
        Integer style = entity.getStyle();
        if (style != null) {
            stmt.bindLong(6, style);
        }
 
        Integer downloaded = entity.getDownloaded();
        if (downloaded != null) {
            stmt.bindLong(7, downloaded);
        }
 
        Integer isNew = entity.getIsNew();
        if (isNew != null) {
            stmt.bindLong(8, isNew);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(9, sort);
        }
 
        Integer is_pro = entity.getIs_pro();
        if (is_pro != null) {
            stmt.bindLong(10, is_pro);
        }
    }

    /**
     * Android SQLiteStatement twin of the overload above; any column change must be made in both,
     * in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteLetterInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String home_image = entity.getHome_image();
        if (home_image != null) {
            stmt.bindString(2, home_image);
        }
 
        String detail_image = entity.getDetail_image();
        if (detail_image != null) {
            stmt.bindString(3, detail_image);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
 
        Integer style = entity.getStyle();
        if (style != null) {
            stmt.bindLong(6, style);
        }
 
        Integer downloaded = entity.getDownloaded();
        if (downloaded != null) {
            stmt.bindLong(7, downloaded);
        }
 
        Integer isNew = entity.getIsNew();
        if (isNew != null) {
            stmt.bindLong(8, isNew);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(9, sort);
        }
 
        Integer is_pro = entity.getIs_pro();
        if (is_pro != null) {
            stmt.bindLong(10, is_pro);
        }
    }

    /**
     * offset is where this entity's columns begin in the row, and ID is the first of them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoteLetterInfo readEntity(Cursor cursor, int offset) {
        // isNull guards turn SQL NULL into a null field, so a row with SORT NULL gives getSort()
        // == null instead of a number. Offsets 0 to 9 follow the Properties ordinals.
        NoteLetterInfo entity = new NoteLetterInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // home_image
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // detail_image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // color
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // style
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // downloaded
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // isNew
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sort
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // is_pro
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoteLetterInfo entity, int offset) {
        // Refills an existing object in place, setting every field, including to null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHome_image(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetail_image(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStyle(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDownloaded(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsNew(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSort(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIs_pro(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NoteLetterInfo entity, long rowId) {
        // Because ID is the rowid, the value SQLite reports for the insert is the key; for
        // example, rowId 5 leaves getId() at 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoteLetterInfo entity) {
        // A null entity yields null, the same answer as an entity whose id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NoteLetterInfo entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    

/************更新数据************************************************************************/
public int update(ContentValues cValues, final String where,final String[] whereArgs) {
    // Applies cValues to the rows matching where and whereArgs in the getTablename() table, inside
    // a session transaction, and returns how many rows changed. For example, setting DOWNLOADED to
    // 1 where "ID = ?" with {"12"} returns 1 if that row exists and 0 if not. An exception is
    // logged under TABLENAME and yields -1.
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
    // Cached NoteLetterInfo objects are not touched by this raw write, so the cache is dropped,
    // also after a failure, forcing the next loads back to the table.
    refresh();
    return ret;
}
/**
 * Runs the SQL text in a session transaction, logs the statement itself with the error if it
 * throws, and then drops the cache like the other overload.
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
     * Unwraps greenDAO's Database; the cast throws ClassCastException if the raw object is not an
     * android SQLiteDatabase.
     */
    public SQLiteDatabase getSQLiteDatabase(){
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
    /**
     * Empties whichever identity scopes exist, so each later load builds a new object from its row
     * instead of returning one held from before.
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
