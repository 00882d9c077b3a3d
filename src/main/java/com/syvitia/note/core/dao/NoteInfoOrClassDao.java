/*
 * Maps NoteInfoOrClass entities to rows of a three-column SQLite table for greenDAO and adds raw
 * update helpers. The static createTable, dropTable and SQL builders share the mutable static
 * TABLENAME, which any call passing a non-empty name overwrites, so later default-name calls and
 * the index SQL target the last name given. greenDAO writes through bindValues and reads through
 * readKey and readEntity, with the columns in the order _id, NOTE_CLIENT_ID, C_CLIENT_ID. The
 * update overloads run inside a session transaction and then clear the identity caches, because
 * they change rows without touching entity objects.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NoteInfoOrClassDao extends AbstractDao<NoteInfoOrClass, Long> {

    /**
     * Static and not final, so a non-empty name passed to createTable or dropTable replaces it for
     * every instance, and the index SQL reads it.
     */
    public static String TABLENAME = "NOTE_INFO_OR_CLASS";

    /**
     * Property ordinals 0 to 2 match the cursor offsets in readEntity, and are one less than the
     * one-based bind positions in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Note_client_id = new Property(1, Long.class, "note_client_id", false, "NOTE_CLIENT_ID");
        public final static Property C_client_id = new Property(2, Long.class, "c_client_id", false, "C_CLIENT_ID");
    }

    public NoteInfoOrClassDao(DaoConfig config) {
        super(config);
    }

    public NoteInfoOrClassDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db,ifNotExists,TABLENAME);
    }

    public static void createTable(Database db, boolean ifNotExists,String tableName) {
        // This assignment must come before the index SQL is built, because the table is created
        // under tableName but the index is built from TABLENAME.
        if (!TextUtils.isEmpty(tableName))
        TABLENAME = tableName;
        String sql = getCreateTableSql(ifNotExists,tableName);
        if (!TextUtils.isEmpty(sql))
        db.execSQL(sql);
        // The index is unique, so each NOTE_CLIENT_ID and C_CLIENT_ID pair can be stored only
        // once; SQLite treats NULLs in a unique index as distinct, so pairs containing a null are
        // never rejected.
        String sqlIndex = getIndex_IDX_NOTE_INFO_OR_CLASS_NOTE_CLIENT_ID_C_CLIENT_ID(ifNotExists);
        if (!TextUtils.isEmpty(sqlIndex))
            db.execSQL(sqlIndex);

    }
    /**
     * With the default TABLENAME the index is named
     * IDX_NOTE_INFO_OR_CLASS_NOTE_CLIENT_ID_C_CLIENT_ID_NOTE_INFO_OR_CLASS; adding the table name
     * gives each renamed table its own index name.
     */
    public static String getIndex_IDX_NOTE_INFO_OR_CLASS_NOTE_CLIENT_ID_C_CLIENT_ID( boolean ifNotExists) {
        return "CREATE UNIQUE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") +
                "[IDX_NOTE_INFO_OR_CLASS_NOTE_CLIENT_ID_C_CLIENT_ID_" + TABLENAME + "] ON [" + TABLENAME + "] (" +
                "\"NOTE_CLIENT_ID\",\"C_CLIENT_ID\");";
    }
    public static String getCreateTableSql( boolean ifNotExists,String tableName) {
        // _id is AUTOINCREMENT, so an insert without an id gets a value above any id used before,
        // and that value is the rowid passed to updateKeyAfterInsert.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NOTE_CLIENT_ID\" INTEGER," +
                "\"C_CLIENT_ID\" INTEGER);";
    }
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db,ifExists,TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists,String tableName) {

        // As in createTable, a non-empty name also becomes the new TABLENAME.
        if (!TextUtils.isEmpty(tableName))
            TABLENAME = tableName;
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoOrClass entity) {
        // A null statement or entity returns without binding and without error.
        if(null==stmt||null== entity)return;
        // The statement is reused, so it must be cleared first. A null field is skipped below, and
        // without the clear it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(2, note_client_id);
        }
 
        Long c_client_id = entity.getC_client_id();
        if (c_client_id != null) {
            stmt.bindLong(3, c_client_id);
        }
    }

    /**
     * This does the same binding as the DatabaseStatement overload, for a plain Android
     * SQLiteStatement, so the two overloads must be kept in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoOrClass entity) {
        if(null==stmt||null== entity)return;
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(2, note_client_id);
        }
 
        Long c_client_id = entity.getC_client_id();
        if (c_client_id != null) {
            stmt.bindLong(3, c_client_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public NoteInfoOrClass readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a SQL NULL becomes a null Long rather than
        // a number.
        NoteInfoOrClass entity = new NoteInfoOrClass( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // note_client_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // c_client_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoteInfoOrClass entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNote_client_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setC_client_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoteInfoOrClass entity, long rowId) {
        // SQLite returns the rowid of the insert, which is the _id value; copying it back gives
        // the entity its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoteInfoOrClass entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteInfoOrClass entity) {
        // Unlike getKey, this dereferences entity, so callers must pass a non-null one.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }


    public int update(final ContentValues cValues, final String where, final String[] whereArgs){
        int rows = 0;
        try {
            // callInTx runs the update in a transaction and rethrows any failure, which the catch
            // turns into a return value of -1.
            rows = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    final String[] update = {getTablename()};
                    SQLiteDatabase db = getSQLiteDatabase();

                    // The result is the number of rows changed, or 0 when the where clause matches
                    // nothing.
                    return  db.update(update[0],cValues,where,whereArgs);
                }
            });
        }catch (Exception e){
            Logger.e(TABLENAME,"updateException '" + TABLENAME + "' e.getMessage = "+e.getMessage());
            rows = -1;
        }
        // This runs after both success and failure; the cached entities are dropped because the
        // raw update may have changed rows they mirror.
        refresh();
        return rows;
    }

    public int update(final String sql){
        int rows = 0;
        try {
            rows = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    SQLiteDatabase db = getSQLiteDatabase();
                    // execSQL reports no row count, so this overload returns 0 on success.
                    db.execSQL(sql);

                    return  0;
                }
            });
        }catch (Exception e){
            // The log line includes the failing SQL text along with the message.
            Logger.e(TABLENAME,"updateException '" + TABLENAME + "' sql = '"+sql+"'  ; e.getMessage = "+e.getMessage());
            rows = -1;
        }
        refresh();
        return rows;
    }
    public SQLiteDatabase getSQLiteDatabase() {
        // The cast requires the session to wrap an Android SQLiteDatabase, and both update
        // overloads depend on it.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void refresh() {
        // This clears the DAO's whole cache, not just the changed rows, so the next load of any
        // entity reads it from the database.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }
}
