/*
 * Maps AccountInfo entities to a nine-column table keyed by the USER_NAME text column, through the
 * greenDAO AbstractDao hooks. bindValues fills insert and update statements column by column,
 * readKey and the readEntity overloads rebuild entities from cursor rows starting at an offset,
 * and getKey and hasKey report the user name as the key. The DAO keeps its DaoSessionSys and hands
 * it to each entity it attaches, so AccountInfo objects handled here can reach the session. The
 * static createTable and getCreateTableSql methods build the schema under the shared static
 * TABLENAME.
 */
package com.syvitia.note.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.note.core.dao.model.AccountInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT_INFO" (accounts that have signed in, keyed by user name).
 */
public class AccountInfoDao extends AbstractDao<AccountInfo, String> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "ACCOUNT_INFO";

    /**
     * Each ordinal is that column's position in getCreateTableSql, its bind index minus one and
     * its cursor offset. _id at ordinal 1 is an ordinary column; the key is UserName at ordinal 0,
     * and UserId holds text here.
     */
    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property _id = new Property(1, Long.class, "_id", false, "_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property UserEmail = new Property(4, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property UserAvatar = new Property(5, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property AccountType = new Property(6, String.class, "accountType", false, "ACCOUNT_TYPE");
        public final static Property LastModifyTime = new Property(7, Long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property IIdentityFlag = new Property(8, Long.class, "iIdentityFlag", false, "I_IDENTITY_FLAG");
    }

    /**
     * Kept so attachEntity can pass the concrete session type to each entity.
     */
    private DaoSessionSys daoSession;

    public AccountInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current static TABLENAME, which an earlier call with a custom name may have
        // replaced.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The SQL is built from the argument; with ifNotExists true an existing table is kept
        // without changes.
        db.execSQL(getCreateTableSql(ifNotExists, tableName));
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // USER_NAME is the only NOT NULL column; "_ID" is a plain nullable INTEGER with no
        // uniqueness rule, so two accounts can hold the same _id value.
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: userName
                "\"_ID\" INTEGER," + // 1: _id
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"USER_EMAIL\" TEXT," + // 4: userEmail
                "\"USER_AVATAR\" TEXT," + // 5: userAvatar
                "\"ACCOUNT_TYPE\" TEXT," + // 6: accountType
                "\"LAST_MODIFY_TIME\" INTEGER," + // 7: lastModifyTime
                "\"I_IDENTITY_FLAG\" INTEGER);"; // 8: iIdentityFlag
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountInfo entity) {
        // Compiled statements are reused, so old bindings are cleared; a null field is then left
        // unbound and its column gets NULL.
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        // _id binds at index 2 (ordinal 1 plus one); a null value leaves the column NULL.
        Long id_ = entity.get_id();
        if (id_ != null) {
            stmt.bindLong(2, id_);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(5, userEmail);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }

        String accountType = entity.getAccountType();
        if (accountType != null) {
            stmt.bindString(7, accountType);
        }

        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            stmt.bindLong(8, lastModifyTime);
        }

        // Long fields bind as 64-bit integers into the INTEGER columns LAST_MODIFY_TIME and
        // I_IDENTITY_FLAG.
        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            stmt.bindLong(9, iIdentityFlag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountInfo entity) {
        // Has to mirror the DatabaseStatement overload index for index, or rows would differ by
        // statement type.
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        Long id_ = entity.get_id();
        if (id_ != null) {
            stmt.bindLong(2, id_);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(5, userEmail);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }

        String accountType = entity.getAccountType();
        if (accountType != null) {
            stmt.bindString(7, accountType);
        }

        Long lastModifyTime = entity.getLastModifyTime();
        if (lastModifyTime != null) {
            stmt.bindLong(8, lastModifyTime);
        }

        Long iIdentityFlag = entity.getIIdentityFlag();
        if (iIdentityFlag != null) {
            stmt.bindLong(9, iIdentityFlag);
        }
    }

    @Override
    protected final void attachEntity(AccountInfo entity) {
        super.attachEntity(entity);
        // After the base hook runs, the entity gets the stored session, so each AccountInfo
        // attached by this DAO can use it afterwards.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // USER_NAME is the first column of the entity's block, read at offset so the entity may
        // start mid-row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AccountInfo readEntity(Cursor cursor, int offset) {
        // Null checks keep NULL columns as null: a row whose I_IDENTITY_FLAG is NULL gives
        // iIdentityFlag null, not 0.
        AccountInfo entity = new AccountInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userEmail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userAvatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // accountType
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastModifyTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // iIdentityFlag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
        // Overwrites every field of an existing instance in place, so a refresh also clears fields
        // that are now NULL.
        entity.setUserName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccountType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastModifyTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIIdentityFlag(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(AccountInfo entity, long rowId) {
        // The key is the USER_NAME text, so the SQLite rowId is not used.
        return entity.getUserName();
    }

    @Override
    public String getKey(AccountInfo entity) {
        if (entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountInfo entity) {
        // Dereferences the entity, so it must not be null, unlike getKey.
        return entity.getUserName() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true lets greenDAO refresh loaded entities in place through the three-argument
        // readEntity.
        return true;
    }
}
