/*
 * Opens the system SQLite database through a greenDAO DevOpenHelper when the module is created,
 * then builds a DaoMasterSys and session over it. initSysDb tries the app's data-dir path first
 * and retries each open in a loop. If no database results, it repeats the attempt at a path under
 * Environment.getDataDirectory. initState and the static errLog record progress and failure text,
 * and isDbAvalible reports whether any open succeeded. Static helpers build the databases
 * directory and a per-user subfolder path.
 */
package com.syvitia.note.core.module.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.util.SystemUtil;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.dao.DaoMasterSys;
import com.syvitia.note.core.dao.DaoSessionSys;
import com.syvitia.note.core.module.BaseModule;

import java.io.File;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbModule extends BaseModule {

    private static final String TAG = "DbModule";

    public static final String DB_SYS_NAME = "link_sys.db";

    public DaoMasterSys daoMasterSys;
    private DaoSessionSys daoSessionSys;

    public SQLiteDatabase dbSys;

    /**
     * 0:init,1.init,2.success,3.fail
     */
    public int initState = 0;
    /**
     * Static, so every instance shares it; initSysDb replaces it with a fresh builder before each
     * open sequence.
     */
    public static StringBuilder errLog = new StringBuilder();
    /**
     * One budget shared by both open paths and never reset. With 10, the first path gets up to 11
     * attempts, leaving the counter at -1, so the fallback path then gets a single attempt.
     */
    public int openSysDatabaseTryTimes = 10;

    @Override
    public void onCreate(IInterCore core) {
        super.onCreate(core);
        // Marks initialization as in progress before opening; openSysDatabase then moves it to 2
        // or 3.
        initState = 1;
        initSysDb();
        // SQL and bound-value logging are turned on only in non-release builds.
        QueryBuilder.LOG_SQL = !AppConfig.isRelease;
        QueryBuilder.LOG_VALUES = !AppConfig.isRelease;
        Logger.d("PlanPad, DbModule init");
    }

    private void initSysDb() {
        DaoMasterSys.DevOpenHelper helper;
        String dbPath = mContext.getApplicationInfo().dataDir + "/databases/" + DB_SYS_NAME;
        if(SystemUtil.isDebug()){
            helper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null,11);
        }else {
            helper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null);
        }

        // Cleared so errLog holds only the failures from this initialization.
        errLog = new StringBuilder();
        openSysDatabase(helper);

        // 首选路径打开失败时改用 /data/data/[包名]/databases/ 重试
        if (dbSys == null) {
            String root = getDbFilePath(mContext);
            dbPath=root+DB_SYS_NAME;
            if(SystemUtil.isDebug()){
                helper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null, 11);
            }else {
                helper = new DaoMasterSys.DevOpenHelper(mContext, dbPath, null);
            }
            openSysDatabase(helper);
        }

        // Runs whether or not either open succeeded, so dbSys may be null here; isDbAvalible is
        // the check for that case.
        daoMasterSys = new DaoMasterSys(dbSys);
        daoSessionSys = daoMasterSys.newSession();
    }

    public DaoSessionSys getDaoSessionSys() {
        return daoSessionSys;
    }

    /**
     * Loops until getWritableDatabase returns, which sets initState to 2, or until the shared
     * counter runs out. Each failure sets initState to 3 and appends the message to errLog.
     */
    private void openSysDatabase(DaoMasterSys.DevOpenHelper helper) {
        while (true) {
            try {
                dbSys = helper.getWritableDatabase();
                initState = 2;
                break;
            } catch (Throwable throwable) {
                initState = 3;
                Logger.e(TAG, "openSysDatabase DaoMasterSys Throwable : " + throwable.getMessage());
                errLog.append("openSysDatabaseError:");
                errLog.append(throwable.getMessage());
                errLog.append(" root:");
                // Records the fallback directory from getDbFilePath, not the path this helper was
                // given.
                errLog.append(getDbFilePath(mContext));
                errLog.append("\n");
                // Compares before decrementing, so a counter of n allows n + 1 attempts and leaves
                // it at -1 once exhausted.
                if (openSysDatabaseTryTimes-- <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * Joins Environment.getDataDirectory(), usually /data, with the package name, giving
     * /data/data/[package]/databases/ with a trailing separator.
     */
    public static String getDbFilePath(Context context) {
        String dbPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases/";
        return dbPath;
    }

    /*
    *   获取用户对应db的存储目录: /data/data/[包名]/databases/[long_user_id]/
    * */
    public static String getAccountRoot(Context context, long userId) {
        // For user id 42 this gives the databases directory followed by "42/".
        String root = getDbFilePath(context) + String.valueOf(userId) + File.separator;
        return root;
    }

    /**
     * True once either open path has succeeded, and false when both have failed.
     */
    public boolean isDbAvalible() {
        return dbSys != null;
    }
}
