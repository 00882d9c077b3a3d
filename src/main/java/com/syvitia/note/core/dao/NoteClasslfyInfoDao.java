/*
 * Maps NoteClasslfyInfo entities to rows of an SQLite table through greenDAO, with eight columns
 * keyed by C_CLIENT_ID and an extra index on ID. The static createTable and dropTable methods
 * build DDL from a shared static TABLENAME. Any non-empty name passed to them overwrites
 * TABLENAME, so later calls and log tags follow the last name used. greenDAO calls bindValues to
 * write an entity into a statement and readEntity to build one from a cursor row, with positions
 * matching the Properties ordinals. Raw updates run in a session transaction and then clear the
 * identity cache.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "NOTE_CLASSLFY_INFO".
*/
public class NoteClasslfyInfoDao extends AbstractDao<NoteClasslfyInfo, Long> {

    /**
     * Not final: the createTable and dropTable overloads replace it, and the index SQL and log
     * tags read its current value.
     */
    public static String TABLENAME = "NOTE_CLASSLFY_INFO";
    /** Properties of entity NoteClasslfyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties{
        /**
         * Ordinal 0 and the only primary key column; its position must match bind index 1 and
         * cursor offset 0.
         */
        public final static Property C_client_id = new Property(0, Long.class, "c_client_id", true, "C_CLIENT_ID");//PK
        /**
         * Ordinal 1, a plain column that is not the key; it is the column the extra index covers.
         */
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");//非PK
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");//所属用户
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");//分类名称
        public final static Property Add_time = new Property(4, Long.class, "add_time", false, "ADD_TIME");//添加时间
        public final static Property Update_time = new Property(5, Long.class, "update_time", false, "UPDATE_TIME");//更新时间
        public final static Property IsUpload  = new Property(6, Integer.class, "isUpload", false, "IS_UPLOAD");//是否上传
        public final static Property IsDel  = new Property(7, Integer.class, "isDel", false, "IS_DEL");//是否删除
    }

    /**
     * Set only by the two-argument constructor and handed to each entity in attachEntity; it stays
     * null when the one-argument constructor is used.
     */
    private DaoSessionSys daoSession;
    public NoteClasslfyInfoDao(DaoConfig config) {
        super(config);
    }
    public NoteClasslfyInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db,ifNotExists,TABLENAME);
    }

    /**
     * The name is stored in TABLENAME before the index SQL is built, because
     * getIndex_IDX_NOTE_CLASSLFY_INFO_ID reads TABLENAME instead of taking a parameter; an empty
     * or null name leaves TABLENAME as it was.
     */
    public static void createTable(Database db, boolean ifNotExists,String tablename) {
        if(!TextUtils.isEmpty(tablename)) {
            NoteClasslfyInfoDao.TABLENAME = tablename;
        }

        String stSql = getCreateTableSql(ifNotExists, tablename);
        if(!TextUtils.isEmpty(stSql)) {
            db.execSQL(stSql);
        }

        // Runs after the table is created, since CREATE INDEX needs the table to exist.
        String stIndexSql = getIndex_IDX_NOTE_CLASSLFY_INFO_ID(ifNotExists);
        if(!TextUtils.isEmpty(stIndexSql)) {
            // INDEX
            db.execSQL(stIndexSql);
        }

    }
    public static String getIndex_IDX_NOTE_CLASSLFY_INFO_ID(boolean ifNotExists){
        //INDEX
        String IDX_NOTE_CLASSLFY_INFO_ID = "IDX_NOTE_CLASSLFY_INFO_ID_"+TABLENAME;
        // With the default name and ifNotExists true this yields CREATE INDEX IF NOT EXISTS
        // [IDX_NOTE_CLASSLFY_INFO_ID_NOTE_CLASSLFY_INFO] ON [NOTE_CLASSLFY_INFO] ("ID"); the
        // suffix keeps index names distinct per table name.
        String stSql = "CREATE INDEX " + (ifNotExists? "IF NOT EXISTS " : "" )+ "["+IDX_NOTE_CLASSLFY_INFO_ID+"] ON ["+TABLENAME+"] (\"ID\");";
        return stSql;

    }
    /**
     * C_CLIENT_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert
     * with a null key gets a generated one. Column order here fixes the positions used by
     * bindValues and readEntity.
     */
    public static String getCreateTableSql(boolean ifNotExists,String tablename){
        String stSql = "CREATE TABLE " + (ifNotExists? "IF NOT EXISTS " : "") + "\""+tablename+"\" (" + //
                "\"C_CLIENT_ID\" INTEGER PRIMARY KEY ," + // 0: c_client_id
                "\"ID\" INTEGER," + // 1: id
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"ADD_TIME\" INTEGER," + // 4: add_time
                "\"UPDATE_TIME\" INTEGER," + // 5: update_time
                "\"IS_UPLOAD\" INTEGER," + // 6: isUpload
                "\"IS_DEL\" INTEGER);"; // 7: isDel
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
            NoteClasslfyInfoDao.TABLENAME = tablename;
        }
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")+"\""+tablename+"\"";
        db.execSQL(sql);
    }
    /**
     * Bind indices are 1-based, one more than each property ordinal. Null fields are skipped, and
     * because clearBindings runs first, those parameters bind as SQL NULL instead of keeping
     * values from the previous entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteClasslfyInfo entity) {
        if(stmt==null || entity==null){return;}
        stmt.clearBindings();

        Long c_client_id = entity.getC_client_id();
        if (c_client_id != null) {
            stmt.bindLong(1, c_client_id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Long add_time = entity.getAdd_time();
        if (add_time != null) {
            stmt.bindLong(5, add_time);
        }

        Long update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(6, update_time);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(7, isUpload);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(8, isDel);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the platform SQLiteStatement; both
     * must change together when a column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteClasslfyInfo entity) {
        if(stmt==null || entity==null){return;}
        stmt.clearBindings();

        Long c_client_id = entity.getC_client_id();
        if (c_client_id != null) {
            stmt.bindLong(1, c_client_id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Long add_time = entity.getAdd_time();
        if (add_time != null) {
            stmt.bindLong(5, add_time);
        }

        Long update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(6, update_time);
        }

        Integer isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindLong(7, isUpload);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(8, isDel);
        }
    }

    /**
     * Runs when greenDAO attaches a loaded or inserted entity; after the base step it gives the
     * entity this DAO's session.
     */
    @Override
    protected final void attachEntity(NoteClasslfyInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads columns offset+0 to offset+7 in ordinal order, mapping SQL NULL to null instead of the
     * 0 that getLong or getInt would return.
     */
    @Override
    public NoteClasslfyInfo readEntity(Cursor cursor, int offset) {
        NoteClasslfyInfo entity = new NoteClasslfyInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // c_client_id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // add_time
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // update_time
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isUpload
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // isDel
        );
        return entity;
    }

    /**
     * Fills an existing instance in place, so greenDAO can reload an entity it already holds.
     */
    @Override
    public void readEntity(Cursor cursor, NoteClasslfyInfo entity, int offset) {
        entity.setC_client_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdd_time(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdate_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsUpload(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsDel(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /**
     * Copies the rowid SQLite assigned into C_CLIENT_ID, so an entity inserted with a null key has
     * its key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(NoteClasslfyInfo entity, long rowId) {
        entity.setC_client_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteClasslfyInfo entity) {
        if(entity != null) {
            return entity.getC_client_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this expects a non-null entity.
     */
    @Override
    public boolean hasKey(NoteClasslfyInfo entity) {
        return entity.getC_client_id() != null;
    }

    /**
     * Returning true lets greenDAO update and refresh entity instances in place.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the to-many relationship joined via NoteInfoOrClass. */
    public List<NoteClasslfyInfo> _queryNoteInfo_NoteClasslfyInfoList(Long classifyId) {
        // The query is built once and cached in the field, and the lock keeps two threads from
        // building it at once. It joins NoteInfoOrClass rows whose C_client_id equals this table's
        // primary key and filters on their Note_client_id.
        synchronized (this) {
            if (noteInfo_NoteClasslfyInfoListQuery == null) {
                QueryBuilder<NoteClasslfyInfo> queryBuilder = queryBuilder();
                queryBuilder.join(NoteInfoOrClass.class,NoteInfoOrClassDao.Properties.C_client_id)
                        .where(NoteInfoOrClassDao.Properties.Note_client_id.eq(classifyId));
                noteInfo_NoteClasslfyInfoListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so setting the parameter below does not
        // disturb other threads using the cached query.
        Query<NoteClasslfyInfo> query = noteInfo_NoteClasslfyInfoListQuery.forCurrentThread();
        // Parameter 0 is the Note_client_id condition. It is set on every call because the cached
        // query still holds the value from the call that built it.
        query.setParameter(0, classifyId);
        return query.list();
    }

    /**
     * This runs a raw update inside a session transaction. If it throws, the error is logged and -1
     * is returned.
     */
    public  int update(ContentValues cValues , String where , String[] whereArgs){
        int type = 0;
        try {
            type =  getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The table name comes from this DAO's config, while the log line below uses
                    // the static TABLENAME.
                    String table = NoteClasslfyInfoDao.this.getTablename();
                    return getSQLiteDatabase().update(table, cValues, where, whereArgs);
                }
            });
        }catch (Exception e)
        {
            Logger.e(TABLENAME, "updateException '"+TABLENAME+"' e.getMessage = "+e.getMessage());
            type = -1;
        }

        // The raw update bypasses greenDAO, so cached entities could hold old values; clearing the
        // cache makes later loads re-read the rows. It runs on success and on failure.
        refresh();
        return type;
    }
    /**
     * This returns 0 on success, because execSQL reports no row count, and -1 on failure.
     */
    public  int update(String sql){
        int type = 0;
        try {
            type =  getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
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
     * identityScope and identityScopeLong are AbstractDao fields and are null when identity
     * caching is off, hence the checks.
     */
    public void refresh(){
        if(identityScope!=null){
            identityScope.clear();
        }
        if(identityScopeLong!=null){
            identityScopeLong.clear();
        }
    }
    /**
     * Built lazily by _queryNoteInfo_NoteClasslfyInfoList under the DAO's lock and reused
     * afterwards.
     */
    private Query<NoteClasslfyInfo> noteInfo_NoteClasslfyInfoListQuery;

}
