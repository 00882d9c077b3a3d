/*
 * Maps NoteInfoAd entities, an id plus a close flag, to a two-column table whose "_id" is the
 * SQLite integer row key, through the greenDAO AbstractDao hooks. An insert leaves a null id
 * unbound so SQLite picks it, and updateKeyAfterInsert copies that row id back into the entity.
 * readKey and readEntity rebuild entities from the cursor with a null check per column, and the
 * static createTable shares TABLENAME with the class.
 */
package com.syvitia.note.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.note.core.dao.model.NoteInfoAd;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTE_INFO_AD" (banner ads from the server; IS_CLOSE = 1 once the user closed one).
 */
public class NoteInfoAdDao extends AbstractDao<NoteInfoAd, Long> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "NOTE_INFO_AD";

    public static class Properties {
        /**
         * Ordinal 0 maps to the lowercase "_id" column, the row key; ordinal 1 to IS_CLOSE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsClose = new Property(1, Integer.class, "isClose", false, "IS_CLOSE");
    }

    public NoteInfoAdDao(DaoConfig config, DaoSessionSys daoSession) {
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
        // "_id" INTEGER PRIMARY KEY without AUTOINCREMENT stands for the rowid, so a new id is
        // normally one more than the largest, and the id of a deleted last row can be handed out
        // again.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"IS_CLOSE\" INTEGER);"; // 1: isClose
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoAd entity) {
        stmt.clearBindings();

        // A null id is not bound, so SQLite assigns the rowid; a non-null id is stored as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer isClose = entity.getIsClose();
        if (isClose != null) {
            stmt.bindLong(2, isClose);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoAd entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer isClose = entity.getIsClose();
        if (isClose != null) {
            stmt.bindLong(2, isClose);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the start of the entity's block so the same code works at any offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoteInfoAd readEntity(Cursor cursor, int offset) {
        // The null check keeps a NULL IS_CLOSE as null rather than the getter's default of 0.
        NoteInfoAd entity = new NoteInfoAd( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // isClose
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteInfoAd entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsClose(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteInfoAd entity, long rowId) {
        // Copies the new rowid into the entity: inserting an ad with a null id that lands as row 7
        // leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteInfoAd entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteInfoAd entity) {
        // Dereferences the entity, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
