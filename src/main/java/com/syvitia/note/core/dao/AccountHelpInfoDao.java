/*
 * Maps AccountHelpInfo entities to rows of one SQLite table keyed by the USER_NAME text column,
 * through the greenDAO AbstractDao hooks. greenDAO calls bindValues to fill insert and update
 * statements, calls readKey and the readEntity overloads to turn cursor rows back into entities,
 * and calls getKey and hasKey to find the key. The static createTable and getCreateTableSql
 * methods build the schema and share the static TABLENAME with the rest of the class. The raw
 * update method goes around the entity layer, so it ends by calling refresh, which clears the
 * cached entities.
 */
package com.syvitia.note.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.AccountHelpInfo;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT_HELP_INFO" (session of each account; IS_LAST_LOGIN = 1 marks the current one).
 */
public class AccountHelpInfoDao extends AbstractDao<AccountHelpInfo, String> {

    /**
     * Not final, like the sibling DAOs: createTable overwrites it with any non-empty
     * name it receives.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    /**
     * Each Property ordinal is that column's position everywhere below: its place in
     * getCreateTableSql, its bind index (ordinal + 1) in bindValues and its cursor position
     * (offset + ordinal) in readEntity. Adding or reordering a column means changing all four
     * together.
     */
    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property UserPwd = new Property(3, String.class, "userPwd", false, "USER_PWD");
        public final static Property SessionKey = new Property(4, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property IsLastLogin = new Property(5, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
    }

    public AccountHelpInfoDao(DaoConfig config, DaoSessionSys daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current static TABLENAME, so after a call with a custom name this overload
        // reuses that name.
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The SQL uses the argument, not TABLENAME; with ifNotExists true an existing table is
        // left as it is and no new columns are added.
        db.execSQL(getCreateTableSql(ifNotExists, tableName));
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // Only USER_NAME is NOT NULL; every other column accepts NULL, which is how null wrapper
        // fields are stored. Example: ("ACCOUNT_HELP_INFO", true) yields CREATE TABLE IF NOT
        // EXISTS "ACCOUNT_HELP_INFO" (...).
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" + //
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: userName
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"ACCOUNT_NAME\" TEXT," + // 2: accountName
                "\"USER_PWD\" TEXT," + // 3: userPwd
                "\"SESSION_KEY\" TEXT," + // 4: sessionKey
                "\"IS_LAST_LOGIN\" INTEGER);"; // 5: isLastLogin
        return sql;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountHelpInfo entity) {
        // Statements are reused, so the previous entity's bindings are cleared first; a null field
        // is then simply not bound and its column gets NULL instead of a stale value.
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }

        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(5, sessionKey);
        }

        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(6, isLastLogin);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountHelpInfo entity) {
        // Must bind exactly like the DatabaseStatement overload, or rows would differ depending on
        // which statement type is in use.
        stmt.clearBindings();

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(4, userPwd);
        }

        String sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindString(5, sessionKey);
        }

        Integer isLastLogin = entity.getIsLastLogin();
        if (isLastLogin != null) {
            stmt.bindLong(6, isLastLogin);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; offset lets the same code read an
        // entity that starts mid-row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AccountHelpInfo readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first because a Cursor getter would return its default for
        // NULL, turning a missing userId into 0 instead of null.
        AccountHelpInfo entity = new AccountHelpInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPwd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sessionKey
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // isLastLogin
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountHelpInfo entity, int offset) {
        // Fills an existing instance in place, which greenDAO can use to refresh entities because
        // isEntityUpdateable returns true.
        entity.setUserName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAccountName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSessionKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsLastLogin(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(AccountHelpInfo entity, long rowId) {
        // The key is the USER_NAME text, so the SQLite rowId is ignored and the entity keeps its
        // name as key.
        return entity.getUserName();
    }

    @Override
    public String getKey(AccountHelpInfo entity) {
        if (entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountHelpInfo entity) {
        // Unlike getKey, this dereferences the entity, so the entity must not be null.
        return entity.getUserName() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Raw update inside a session transaction; a failure is logged and gives -1. Cached entities
     * are dropped afterwards, so later loads read the rows again.
     */
    public int update(final ContentValues cValues, final String where, final String[] whereArgs) {
        int ret = 0;
        try {
            // callInTx runs the update in a session transaction and returns its result, the number
            // of rows that matched where, e.g. 1 when one user name matched.
            ret = getSession().callInTx(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return getSQLiteDatabase().update(getTablename(), cValues, where, whereArgs);
                }
            });
        } catch (Exception e) {
            Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
            // -1 separates a failed update from a successful one that matched zero rows.
            ret = -1;
        }
        // Runs after success and failure alike, since rows changed by raw SQL may still be cached
        // as entities; clearing makes the next load read the database.
        refresh();
        return ret;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // The cast holds only while the session wraps a platform SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    public void refresh() {
        // Either scope may be null, so only the existing ones are cleared.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }
}
