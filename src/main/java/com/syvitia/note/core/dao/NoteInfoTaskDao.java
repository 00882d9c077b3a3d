/*
 * Maps NoteInfoTask entities to a five-column SQLite table for greenDAO and adds a cached per-note
 * query and raw update helpers. The static table helpers share the mutable TABLENAME, which any
 * non-empty name passed to createTable or dropTable replaces. Writing goes through bindValues and
 * reading through readKey and readEntity, with the columns in the order TASK_ID, TEXT, STATUS,
 * TITLE, NOTE_CLIENT_ID. _queryNoteInfo_NoteInfoTaskList builds its filtered query once and binds
 * a new note id on each call. The update overloads run in a session transaction and then clear the
 * identity caches.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteInfoTask;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class NoteInfoTaskDao extends AbstractDao<NoteInfoTask, Long> {

    /**
     * Static and not final, so a non-empty name passed to createTable or dropTable replaces it for
     * all instances.
     */
    public static String TABLENAME = "NOTE_INFO_TASK";

    /**
     * Ordinals 0 to 4 are the cursor offsets used in readEntity; the bind positions in bindValues
     * are each one higher.
     */
    public static class Properties {
        public final static Property Task_id = new Property(0, Long.class, "task_id", true, "TASK_ID");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Note_client_id = new Property(4, Long.class, "note_client_id", false, "NOTE_CLIENT_ID");
    }

    /**
     * This query is built on first use and reused afterwards; it is built while holding the DAO's
     * monitor.
     */
    private Query<NoteInfoTask> noteInfo_NoteInfoTaskListQuery;

    public NoteInfoTaskDao(DaoConfig config) {
        super(config);
    }

    public NoteInfoTaskDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db,ifNotExists,TABLENAME);
    }

    /**
     * Only the table is created. No index is built, so a lookup by NOTE_CLIENT_ID scans the whole
     * table.
     */
    public static void createTable(Database db, boolean ifNotExists,String tableName) {
        // The new name is stored before the SQL runs, so later calls that use the default name
        // target this table.
        if (!TextUtils.isEmpty(tableName))
        TABLENAME = tableName;
        String sql = getCreateTableSql(ifNotExists,tableName);
        if (!TextUtils.isEmpty(sql))
        db.execSQL(sql);

    }
    public static String getCreateTableSql( boolean ifNotExists,String tableName) {
        // TASK_ID is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. An insert
        // with no id gets one chosen by SQLite, which can reuse the highest id if that row was
        // deleted.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
                "\"TASK_ID\" INTEGER PRIMARY KEY ," +
                "\"TEXT\" TEXT," +
                "\"STATUS\" INTEGER," +
                "\"TITLE\" TEXT," +
                "\"NOTE_CLIENT_ID\" INTEGER);";
    }
    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db,ifExists,TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists,String tableName) {

        // A non-empty name here also becomes the shared TABLENAME.
        if (!TextUtils.isEmpty(tableName))
            TABLENAME = tableName;
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoTask entity) {
        // A null statement or entity returns without binding and without error.
        if(null==stmt||null== entity)return;
        // Clearing is needed because the statement is reused. A null field below is left unbound
        // and so becomes NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long task_id = entity.getTask_id();
        if (task_id != null) {
            stmt.bindLong(1, task_id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        // The Integer status is widened to long for binding; readEntity reads it back with getInt.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(5, note_client_id);
        }
    }

    /**
     * This binding must match the DatabaseStatement overload position for position, because each
     * statement type uses its own overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoTask entity) {
        if(null==stmt||null== entity)return;
        stmt.clearBindings();
 
        Long task_id = entity.getTask_id();
        if (task_id != null) {
            stmt.bindLong(1, task_id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(5, note_client_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // TASK_ID is the first column of the row, so the key is read at offset + 0; a NULL gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public NoteInfoTask readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULLs as null objects instead of turning them into 0 or an
        // empty value.
        NoteInfoTask entity = new NoteInfoTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // task_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // note_client_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoteInfoTask entity, int offset) {
        entity.setTask_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote_client_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoteInfoTask entity, long rowId) {
        // Because TASK_ID is the rowid, the rowId from the insert is the task's key.
        entity.setTask_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoteInfoTask entity) {
        if(entity != null) {
            return entity.getTask_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteInfoTask entity) {
        // Unlike getKey, this needs a non-null entity because it calls getTask_id directly.
        return entity.getTask_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Loads the tasks whose note client id matches the given one; the compiled query is built once and reused. */
    public List<NoteInfoTask> _queryNoteInfo_NoteInfoTaskList(Long note_client_id) {
        // The lock covers only building the shared query, so two threads that call this first
        // cannot both build it.
        synchronized (this) {
            if (noteInfo_NoteInfoTaskListQuery == null) {
                QueryBuilder<NoteInfoTask> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the condition; the real note id is set on
                // each call below.
                queryBuilder.where(Properties.Note_client_id.eq(null));
                noteInfo_NoteInfoTaskListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so the setParameter below
        // cannot overwrite a value another thread is using.
        Query<NoteInfoTask> query = noteInfo_NoteInfoTaskListQuery.forCurrentThread();
        query.setParameter(0, note_client_id);
        return query.list();
    }

    public int update(final ContentValues cValues, final String where, final String[] whereArgs){
        int rows = 0;
        try {
            // Any exception from the transaction is caught below, logged under TABLENAME, and
            // turned into -1.
            rows = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    SQLiteDatabase db = getSQLiteDatabase();

                    // db.update returns the number of rows it changed, which becomes this method's
                    // result.
                    return  db.update(getTablename(),cValues,where,whereArgs);
                }
            });
        }catch (Exception e){
            Logger.e(TABLENAME,"updateException '" + TABLENAME + "' e.getMessage = "+e.getMessage());
            rows = -1;
        }
        // The cache is cleared after success and failure alike, because rows may have changed
        // outside the entity objects.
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
                    // execSQL gives no row count, so a successful call returns 0, not the number
                    // of rows affected.
                    db.execSQL(sql);

                    return  0;
                }
            });
        }catch (Exception e){
            // The failing SQL text is included in the log line.
            Logger.e(TABLENAME,"updateException '" + TABLENAME + "' sql = '"+sql+"'  ; e.getMessage = "+e.getMessage());
            rows = -1;
        }
        refresh();
        return rows;
    }
    public SQLiteDatabase getSQLiteDatabase() {
        // The cast works only when the greenDAO database wraps an Android SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void refresh() {
        // Both the object-keyed and long-keyed identity caches are cleared, so the next load of
        // any task reads from the database.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }
}
