/*
 * Builds and opens the note app's greenDAO SQLite schema of fourteen DAO tables. The constructor
 * registers a DaoConfig for each DAO in the inherited daoConfigMap, and each newSession hands that
 * map to a DaoSessionSys. DevOpenHelper is the SQLiteOpenHelper used by newDevSession: a fresh
 * database gets every table from createAllTables, and an older one is passed to DbUpdateHelper.
 * The same DAO list appears in createAllTables, the constructor and DaoSessionSys, and the three
 * must stay in step.
 */
package com.syvitia.note.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.helper.DbUpdateHelper;
import com.syvitia.note.core.dao.helper.LinkDatabaseErrorHandler;
import com.syvitia.note.core.dao.helper.UpdateDbSystem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

 public class DaoMasterSys extends AbstractDaoMaster {
    /**
     * One more than the number of entries in UpdateDbSystem.SQL, so adding an entry raises the
     * version by one. For example, 3 entries give version 4, and a database still at 3 is sent
     * through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = UpdateDbSystem.SQL.length + 1;
	
	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		// Each DAO issues its own CREATE TABLE. With ifNotExists true, a table that already exists
		// is skipped instead of raising an SQL error.
		AccountInfoDao.createTable(db, ifNotExists);
		AccountHelpInfoDao.createTable(db, ifNotExists);
		UserInfoDao.createTable(db, ifNotExists);
		ReportEventInfoDao.createTable(db, ifNotExists);
		NoteInfoImageDao.createTable(db, ifNotExists);
		NoteClasslfyInfoDao.createTable(db, ifNotExists);
		NoteInfoDao.createTable(db, ifNotExists);
		NoteInfoHistoryDao.createTable(db, ifNotExists);
		NoteInfoOrClassDao.createTable(db, ifNotExists);
		NoteInfoVoicesDao.createTable(db, ifNotExists);
		NoteInfoTaskDao.createTable(db, ifNotExists);
		NoteInfoAdDao.createTable(db, ifNotExists);
		NoteGuideInfoDao.createTable(db, ifNotExists);
		NoteLetterInfoDao.createTable(db, ifNotExists);
	}
	public static DaoSessionSys newDevSession(Context context, String name) {
	    // getWritableDatabase opens the file and runs onCreate or onUpgrade first if needed, so
	    // the session always sees the current schema.
	    SQLiteDatabase db = new DevOpenHelper(context, name, null).getWritableDatabase();
	    StandardDatabase standardDb = new StandardDatabase(db);
	    DaoMasterSys daoMaster = new DaoMasterSys(standardDb);
        return daoMaster.newSession();
    }

	public DaoMasterSys(SQLiteDatabase db) {
		this(new StandardDatabase(db));
	}

	public DaoMasterSys(Database db) {
		// The base class stores db and SCHEMA_VERSION. Each registration below puts a DaoConfig
		// into daoConfigMap. A DAO left out here makes daoConfigMap.get return null in the
		// DaoSessionSys constructor, which then throws a NullPointerException on clone.
		super(db, SCHEMA_VERSION);
		registerDaoClass(AccountInfoDao.class);
		registerDaoClass(AccountHelpInfoDao.class);
		registerDaoClass(UserInfoDao.class);
		registerDaoClass(ReportEventInfoDao.class);
		registerDaoClass(NoteInfoImageDao.class);
		registerDaoClass(NoteClasslfyInfoDao.class);
		registerDaoClass(NoteInfoDao.class);
		registerDaoClass(NoteInfoHistoryDao.class);
		registerDaoClass(NoteInfoOrClassDao.class);
		registerDaoClass(NoteInfoVoicesDao.class);
		registerDaoClass(NoteInfoTaskDao.class);
		registerDaoClass(NoteInfoAdDao.class);
		registerDaoClass(NoteGuideInfoDao.class);
		registerDaoClass(NoteLetterInfoDao.class);
	}

	@Override
	public DaoSessionSys newSession() {
		// The Session scope caches loaded entities by key for the life of the returned session.
		return new DaoSessionSys(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSessionSys newSession(IdentityScopeType type) {
		return new DaoSessionSys(db, type, daoConfigMap);
	}

	@Override
	public void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
		// Only delegates; declaring it public lets it be called from outside subclasses.
		super.registerDaoClass(daoClass);
	}

	/**
	 * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(SQLiteDatabase)} 
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

        @TargetApi(11)
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// This constructor also opens at SCHEMA_VERSION. It adds a LinkDatabaseErrorHandler,
			// which Android calls when it finds the file corrupt; that overload needs API 11.
			super(context, name, factory, SCHEMA_VERSION, new LinkDatabaseErrorHandler());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.debug("DaoMasterSys: version = "+SCHEMA_VERSION);
			// Tables are created with IF NOT EXISTS, so calling this on a database that already
			// has some of them still succeeds.
			createAllTables(new StandardDatabase(db), true);
		}
	}

	/** Upgrades the schema through {@link DbUpdateHelper}. */
	public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		//数据库升级时调用
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
			// The version step-up is left to DbUpdateHelper, which gets the raw SQLiteDatabase and
			// both version numbers.
			DbUpdateHelper.onUpgradeSystem(db, oldVersion, newVersion);
		}
		//数据库降级时调用
		@Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The SQLiteOpenHelper base implementation throws an SQLiteException, so a database
			// newer than SCHEMA_VERSION is refused rather than opened.
			super.onDowngrade(db, oldVersion, newVersion);
			Logger.info("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
		}
	}
}
