/*
 * Maps UserInfo objects to rows of a four-column SQLite table through greenDAO, keyed by the
 * userName text rather than by a row id. createTable runs the SQL from getCreateTableSql,
 * bindValues writes the four fields to statement indices 1 to 4, and readKey and readEntity read
 * them back from cursor offsets +0 to +3 in the same order. Because the key is supplied by the
 * entity, updateKeyAfterInsert ignores the rowid SQLite returns.
 */
package com.syvitia.note.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.note.core.dao.model.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO" (profile of each account, keyed by user name).
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "USER_INFO";

    /**
     * Ordinals 0 to 3 are the column positions; UserName is flagged as the primary key.
     */
    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property UserEmail = new Property(3, String.class, "userEmail", false, "USER_EMAIL");
    }

    public UserInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses the current TABLENAME, which an earlier createTable call with a custom name may
        // have replaced.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // TABLENAME changes only for a non-empty name; the SQL below still uses tableName exactly
        // as given.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        db.execSQL(getCreateTableSql(ifNotExists, tableName));
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // With ifNotExists false and "USER_INFO" this gives CREATE TABLE "USER_INFO" ("USER_NAME"
        // TEXT PRIMARY KEY NOT NULL,"USER_ID" TEXT,"NICK_NAME" TEXT,"USER_EMAIL" TEXT);
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: userName
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"USER_EMAIL\" TEXT);"; // 3: userEmail
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clears values left over from the statement's previous use, so a null field below is
        // written as NULL.
        stmt.clearBindings();

        String userName = entity.getUserName();
        // If userName is null, parameter 1 stays NULL and the NOT NULL key constraint makes the
        // insert fail.
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(4, userEmail);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Same binding for the platform SQLiteStatement; both overloads must stay in step.
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(4, userEmail);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the userName key at this entity's first column; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order userName, userId, nickName, userEmail.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // userEmail
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing object instead of creating a new one.
        entity.setUserName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // rowId is ignored because the key is the userName the entity already holds, not the
        // SQLite rowid.
        return entity.getUserName();
    }

    @Override
    public String getKey(UserInfo entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // An entity without a userName has no key and cannot be looked up by key.
        return entity.getUserName() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Tells the base class that UserInfo objects may be updated in place.
        return true;
    }
}
