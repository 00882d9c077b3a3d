/*
 * Gives callers typed access to the fourteen note and account DAOs that share one database and one
 * set of entity caches. It is built by DaoMasterSys.newSession from that master's daoConfigMap.
 * The constructor works in three passes: it clones each config and gives it an identity scope,
 * builds each DAO on its config, then registers each DAO under its entity class. The entity
 * classes are registered with the inherited generic entity operations, and clear empties every
 * cache at once.
 */
package com.syvitia.note.core.dao;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.note.core.dao.model.AccountHelpInfo;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteGuideInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoAd;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.dao.model.NoteInfoImage;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.dao.model.NoteInfoTask;
import com.syvitia.note.core.dao.model.NoteInfoVoices;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.dao.model.UserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSessionSys extends AbstractDaoSession {

	/**
	 * Per-session copies of the master's configs. Each copy owns this session's identity scope, so
	 * two sessions never share cached entities.
	 */
	private final DaoConfig accountInfoDaoConfig;
	private final DaoConfig accountHelpInfoDaoConfig;
	private final DaoConfig userInfoDaoConfig;
	private final DaoConfig reportEventInfoDaoConfig;
	private final DaoConfig noteInfoImageDaoConfig;
	private final DaoConfig noteClasslfyInfoDaoConfig;
	private final DaoConfig noteInfoDaoConfig;
	private final DaoConfig noteInfoHistoryDaoConfig;
	private final DaoConfig noteInfoOrClassDaoConfig;
	private final DaoConfig noteInfoVoicesDaoConfig;
	private final DaoConfig noteInfoTaskDaoConfig;
	private final DaoConfig noteInfoAdDaoConfig;
	private final DaoConfig noteGuideInfoDaoConfig;
	private final DaoConfig noteLetterInfoDaoConfig;

	/**
	 * Built once in the constructor and returned by the getters below; each DAO takes this session
	 * in its constructor.
	 */
	private final AccountInfoDao accountInfoDao;
	private final AccountHelpInfoDao accountHelpInfoDao;
	private final UserInfoDao userInfoDao;
	private final ReportEventInfoDao reportEventInfoDao;
	private final NoteInfoImageDao noteInfoImageDao;
	private final NoteClasslfyInfoDao noteClasslfyInfoDao;
	private final NoteInfoDao noteInfoDao;
	private final NoteInfoHistoryDao noteInfoHistoryDao;
	private final NoteInfoOrClassDao noteInfoOrClassDao;
	private final NoteInfoVoicesDao noteInfoVoicesDao;
	private final NoteInfoTaskDao noteInfoTaskDao;
	private final NoteInfoAdDao noteInfoAdDao;
	private final NoteGuideInfoDao noteGuideInfoDao;
	private final NoteLetterInfoDao noteLetterInfoDao;

	public DaoSessionSys(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		// The base class keeps db, which the DAOs and getSQLiteDatabase use.
		super(db);
		// Clone before initIdentityScope: the map's config is shared by every session of the
		// master, and setting the scope on it directly would let one session's cache leak into the
		// next. With IdentityScopeType.None no cache is created.
		accountInfoDaoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
		accountInfoDaoConfig.initIdentityScope(type);

		accountHelpInfoDaoConfig = daoConfigMap.get(AccountHelpInfoDao.class).clone();
		accountHelpInfoDaoConfig.initIdentityScope(type);

		userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
		userInfoDaoConfig.initIdentityScope(type);

		reportEventInfoDaoConfig = daoConfigMap.get(ReportEventInfoDao.class).clone();
		reportEventInfoDaoConfig.initIdentityScope(type);

		noteInfoImageDaoConfig = daoConfigMap.get(NoteInfoImageDao.class).clone();
		noteInfoImageDaoConfig.initIdentityScope(type);

		noteClasslfyInfoDaoConfig = daoConfigMap.get(NoteClasslfyInfoDao.class).clone();
		noteClasslfyInfoDaoConfig.initIdentityScope(type);

		noteInfoDaoConfig = daoConfigMap.get(NoteInfoDao.class).clone();
		noteInfoDaoConfig.initIdentityScope(type);

		noteInfoHistoryDaoConfig = daoConfigMap.get(NoteInfoHistoryDao.class).clone();
		noteInfoHistoryDaoConfig.initIdentityScope(type);

		noteInfoOrClassDaoConfig = daoConfigMap.get(NoteInfoOrClassDao.class).clone();
		noteInfoOrClassDaoConfig.initIdentityScope(type);

		noteInfoVoicesDaoConfig = daoConfigMap.get(NoteInfoVoicesDao.class).clone();
		noteInfoVoicesDaoConfig.initIdentityScope(type);

		noteInfoTaskDaoConfig = daoConfigMap.get(NoteInfoTaskDao.class).clone();
		noteInfoTaskDaoConfig.initIdentityScope(type);

		noteInfoAdDaoConfig = daoConfigMap.get(NoteInfoAdDao.class).clone();
		noteInfoAdDaoConfig.initIdentityScope(type);

		noteGuideInfoDaoConfig = daoConfigMap.get(NoteGuideInfoDao.class).clone();
		noteGuideInfoDaoConfig.initIdentityScope(type);

		noteLetterInfoDaoConfig = daoConfigMap.get(NoteLetterInfoDao.class).clone();
		noteLetterInfoDaoConfig.initIdentityScope(type);

		// DAOs are built only after all configs have scopes, since each DAO takes its cache from
		// the config passed in.
		accountInfoDao = new AccountInfoDao(accountInfoDaoConfig, this);
		accountHelpInfoDao = new AccountHelpInfoDao(accountHelpInfoDaoConfig, this);
		userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
		reportEventInfoDao = new ReportEventInfoDao(reportEventInfoDaoConfig, this);
		noteInfoImageDao = new NoteInfoImageDao(noteInfoImageDaoConfig, this);
		noteClasslfyInfoDao = new NoteClasslfyInfoDao(noteClasslfyInfoDaoConfig, this);
		noteInfoDao = new NoteInfoDao(noteInfoDaoConfig, this);
		noteInfoHistoryDao = new NoteInfoHistoryDao(noteInfoHistoryDaoConfig, this);
		noteInfoOrClassDao = new NoteInfoOrClassDao(noteInfoOrClassDaoConfig, this);
		noteInfoVoicesDao = new NoteInfoVoicesDao(noteInfoVoicesDaoConfig, this);
		noteInfoTaskDao = new NoteInfoTaskDao(noteInfoTaskDaoConfig, this);
		noteInfoAdDao = new NoteInfoAdDao(noteInfoAdDaoConfig, this);
		noteGuideInfoDao = new NoteGuideInfoDao(noteGuideInfoDaoConfig, this);
		noteLetterInfoDao = new NoteLetterInfoDao(noteLetterInfoDaoConfig, this);

		// Maps each entity class to its DAO so the base session's generic insert, load, update and
		// delete calls, given an entity object, pick the right DAO. An entity class missing here
		// cannot go through those calls.
		registerDao(AccountInfo.class, accountInfoDao);
		registerDao(AccountHelpInfo.class, accountHelpInfoDao);
		registerDao(UserInfo.class, userInfoDao);
		registerDao(ReportEventInfo.class, reportEventInfoDao);
		registerDao(NoteInfoImage.class, noteInfoImageDao);
		registerDao(NoteClasslfyInfo.class, noteClasslfyInfoDao);
		registerDao(NoteInfo.class, noteInfoDao);
		registerDao(NoteInfoHistory.class, noteInfoHistoryDao);
		registerDao(NoteInfoOrClass.class, noteInfoOrClassDao);
		registerDao(NoteInfoVoices.class, noteInfoVoicesDao);
		registerDao(NoteInfoTask.class, noteInfoTaskDao);
		registerDao(NoteInfoAd.class, noteInfoAdDao);
		registerDao(NoteGuideInfo.class, noteGuideInfoDao);
		registerDao(NoteLetterInfo.class, noteLetterInfoDao);
	}

	public void clear() {
		// Drops every cached entity, so later loads read fresh rows from the database. This
		// matters after SQL run outside the DAOs has changed rows the caches still hold.
		accountInfoDaoConfig.clearIdentityScope();
		accountHelpInfoDaoConfig.clearIdentityScope();
		userInfoDaoConfig.clearIdentityScope();
		reportEventInfoDaoConfig.clearIdentityScope();
		noteInfoImageDaoConfig.clearIdentityScope();
		noteClasslfyInfoDaoConfig.clearIdentityScope();
		noteInfoDaoConfig.clearIdentityScope();
		noteInfoHistoryDaoConfig.clearIdentityScope();
		noteInfoOrClassDaoConfig.clearIdentityScope();
		noteInfoVoicesDaoConfig.clearIdentityScope();
		noteInfoTaskDaoConfig.clearIdentityScope();
		noteInfoAdDaoConfig.clearIdentityScope();
		noteGuideInfoDaoConfig.clearIdentityScope();
		noteLetterInfoDaoConfig.clearIdentityScope();
	}

	@Override
	public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
		// Only delegates; declaring it public lets it be called from outside subclasses.
		super.registerDao(entityClass, dao);
	}

	/**
	 * Each getter returns the one DAO built for this session, so repeated calls give the same
	 * instance and the same cache.
	 */
	public AccountInfoDao getAccountInfoDao() {
		return accountInfoDao;
	}

	public AccountHelpInfoDao getAccountHelpInfoDao() {
		return accountHelpInfoDao;
	}

	public UserInfoDao getUserInfoDao() {
		return userInfoDao;
	}

	public ReportEventInfoDao getReportEventInfoDao() {
		return reportEventInfoDao;
	}

	public NoteInfoImageDao getNoteInfoImageDao() {
		return noteInfoImageDao;
	}

	public NoteClasslfyInfoDao getNoteClasslfyInfoDao() {
		return noteClasslfyInfoDao;
	}

	public NoteInfoDao getNoteInfoDao() {
		return noteInfoDao;
	}

	public NoteInfoHistoryDao getNoteInfoHistoryDao() {
		return noteInfoHistoryDao;
	}

	public NoteInfoOrClassDao getNoteInfoOrClassDao() {
		return noteInfoOrClassDao;
	}

	public NoteInfoVoicesDao getNoteInfoVoicesDao() {
		return noteInfoVoicesDao;
	}

	public NoteInfoTaskDao getNoteInfoTaskDao() {
		return noteInfoTaskDao;
	}

	public NoteInfoAdDao getNoteInfoAdDao() {
		return noteInfoAdDao;
	}

	/**
	 * Same single instance as the other getters.
	 */
	public NoteGuideInfoDao getNoteGuideInfoDao() 
	{
		return noteGuideInfoDao;
	}

	/**
	 * Same single instance as the other getters.
	 */
	public NoteLetterInfoDao getNoteLetterInfoDao() 
	{
		return noteLetterInfoDao;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		// The cast holds when this session was built over a StandardDatabase, as DaoMasterSys
		// does. It gives raw Android SQLite access to the same connection the DAOs use.
		return (SQLiteDatabase) this.getDatabase().getRawDatabase();
	}
}
