/*
 * Maps NoteInfoImage entities to a table with an autoincrementing "_id", and looks up the images
 * that belong to one note. Insert binding leaves a null id unbound so SQLite generates it, and
 * updateKeyAfterInsert writes it back; readEntity rebuilds entities with a null check per column.
 * _queryNoteInfo_NoteInfoImageList builds one parameterized query on NOTE_CLIENT_ID the first time
 * it runs. Each call then takes a per-thread copy of that query, sets the note id and lists the
 * matching rows.
 */
package com.syvitia.note.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.note.core.dao.model.NoteInfoImage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "NOTE_INFO_IMAGE" (images of notes, linked by NOTE_CLIENT_ID).
 */
public class NoteInfoImageDao extends AbstractDao<NoteInfoImage, Long> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "NOTE_INFO_IMAGE";

    /**
     * Each ordinal is that column's position in getCreateTableSql, its bind index minus one and
     * its cursor offset; Note_client_id at ordinal 5 is the column the note lookup filters on.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageUrl = new Property(1, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ImageServerUrl = new Property(2, String.class, "imageServerUrl", false, "IMAGE_SERVER_URL");
        public final static Property ImageSize = new Property(3, Long.class, "imageSize", false, "IMAGE_SIZE");
        public final static Property IsDel = new Property(4, Integer.class, "isDel", false, "IS_DEL");
        public final static Property Note_client_id = new Property(5, Long.class, "note_client_id", false, "NOTE_CLIENT_ID");
    }

    public NoteInfoImageDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current static TABLENAME, which createTable replaces whenever it gets a
        // non-empty name.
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
        // AUTOINCREMENT makes SQLite never reuse an id, even after the row with the largest id is
        // deleted. NOTE_CLIENT_ID has no constraint, so an image can refer to a note id that has
        // no row.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"IMAGE_URL\" TEXT," + // 1: imageUrl
                "\"IMAGE_SERVER_URL\" TEXT," + // 2: imageServerUrl
                "\"IMAGE_SIZE\" INTEGER," + // 3: imageSize
                "\"IS_DEL\" INTEGER," + // 4: isDel
                "\"NOTE_CLIENT_ID\" INTEGER);"; // 5: note_client_id
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteInfoImage entity) {
        // Reused statements keep old bindings until cleared; a field left null after clearing is
        // stored as NULL.
        stmt.clearBindings();

        // A null id stays unbound, so the insert gets a generated id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }

        String imageServerUrl = entity.getImageServerUrl();
        if (imageServerUrl != null) {
            stmt.bindString(3, imageServerUrl);
        }

        Long imageSize = entity.getImageSize();
        if (imageSize != null) {
            stmt.bindLong(4, imageSize);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(5, isDel);
        }

        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(6, note_client_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteInfoImage entity) {
        // Has to bind the same indexes as the DatabaseStatement overload.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }

        String imageServerUrl = entity.getImageServerUrl();
        if (imageServerUrl != null) {
            stmt.bindString(3, imageServerUrl);
        }

        Long imageSize = entity.getImageSize();
        if (imageSize != null) {
            stmt.bindLong(4, imageSize);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(5, isDel);
        }

        Long note_client_id = entity.getNote_client_id();
        if (note_client_id != null) {
            stmt.bindLong(6, note_client_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of the entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoteInfoImage readEntity(Cursor cursor, int offset) {
        // Null checks keep NULL columns as null, so an image with no IMAGE_SIZE yields imageSize
        // null rather than 0.
        NoteInfoImage entity = new NoteInfoImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageServerUrl
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // imageSize
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isDel
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // note_client_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteInfoImage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageServerUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsDel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNote_client_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteInfoImage entity, long rowId) {
        // Stores the generated id in the entity: an insert with a null id that becomes row 42
        // leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteInfoImage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteInfoImage entity) {
        // Dereferences the entity, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once and then shared by every caller; it is only set inside the synchronized block
     * below.
     */
    private Query<NoteInfoImage> noteInfo_NoteInfoImageListQuery;

    /** Internal query to resolve the "NoteInfoImageList" to-many relationship of NoteInfo. */
    public List<NoteInfoImage> _queryNoteInfo_NoteInfoImageList(Long note_client_id) {
        // Locking on the DAO stops two threads from building the query at the same time.
        synchronized (this) {
            if (noteInfo_NoteInfoImageListQuery == null) {
                QueryBuilder<NoteInfoImage> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real note id is set on each call.
                queryBuilder.where(Properties.Note_client_id.eq(null));
                noteInfo_NoteInfoImageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy of the query, so one thread's
        // setParameter cannot overwrite another's. Example: an argument of 12L lists every image
        // whose NOTE_CLIENT_ID is 12, including rows with IS_DEL set, because there is no IS_DEL
        // filter.
        Query<NoteInfoImage> query = noteInfo_NoteInfoImageListQuery.forCurrentThread();
        query.setParameter(0, note_client_id);
        return query.list();
    }
}
