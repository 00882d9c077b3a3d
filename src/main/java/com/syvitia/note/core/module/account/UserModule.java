/*
 * Keeps the logged-in account's state and its server calls. The current AccountInfo is cached and
 * reloaded through the AccountHelpInfo row whose IsLastLogin is 1, and wealth info is kept as JSON
 * in preferences under a key per user id. registerSuccess clears every login flag, then writes the
 * helper, account and user rows, while loginOut clears the flags and drops the cache so the next
 * lookup finds no account. onCreate must run first, because the preference store the wealth
 * methods use is created there.
 */
package com.syvitia.note.core.module.account;

import android.content.ContentValues;
import android.text.TextUtils;

import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.AccountHelpInfoDao;
import com.syvitia.note.core.dao.AccountInfoDao;
import com.syvitia.note.core.dao.DaoSessionSys;
import com.syvitia.note.core.dao.UserInfoDao;
import com.syvitia.note.core.dao.model.AccountHelpInfo;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.UserInfo;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.account.model.UserWealthInfo;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.TreeMap;

import org.acra.ACRA;
import org.greenrobot.greendao.query.WhereCondition;

public class UserModule extends BaseModule {

    private static final String TAG = "UserModule";

    /**
     * Cached current account; null until the first lookup, after setAccountNeedRefresh, or when no
     * helper row is flagged.
     */
    private AccountInfo mCurrAInfo;
    /**
     * Forces refreshAccountData to query again even when an account is cached; it is reset once a
     * refresh gets through without an exception.
     */
    private boolean mNeedReload = false;

    public static final String PREFERENCE_NAME = "userInfo";

    private PrefsStore mConfigUtil;

    private static final String KEY_CHECK_MUTIPLE_GUEST      = "key_check _multiple_guest";

    // 用户财富信息
    private static final String KEY_WEALTH_INFO             = "key_wealth_info";
    /**
     * User id that mCurrWealthInfo was saved for; getCurrWealthInfo compares it with the live id
     * to notice an account switch.
     */
    private long mCurrUserId;
    private UserWealthInfo mCurrWealthInfo;

    @Override
    public void onCreate(IInterCore imCore){
        super.onCreate(imCore);
        // The wealth methods read mConfigUtil, so they need this line to have run.
        mConfigUtil = new PrefsStore(getAppContext(), PREFERENCE_NAME);
    }

    /**
     * Caches info for the current user and stores it as JSON under KEY_WEALTH_INFO plus the id,
     * e.g. "key_wealth_info42" for user 42. A null info only empties the cache and the stored JSON
     * remains, so the next getCurrWealthInfo reads it back.
     */
    public void saveWealthInfo(UserWealthInfo info) {
        this.mCurrWealthInfo = info;
        mCurrUserId = AppUtils.getUserId();

        if (info == null) {
            return;
        }

        mConfigUtil.saveStringKey(KEY_WEALTH_INFO + String.valueOf(mCurrUserId), GsonUtil.getInstance().toJson(info));
        mConfigUtil.commitSync();
    }

    /**
     * Returns the cached object while it is present and the user id is unchanged; otherwise it
     * reads the JSON stored for the current id, and gives null when none was saved.
     */
    public UserWealthInfo getCurrWealthInfo() {
        long userId = AppUtils.getUserId();
        if (mCurrWealthInfo == null || userId != mCurrUserId) {
            String data = mConfigUtil.loadStringKey(KEY_WEALTH_INFO + String.valueOf(userId), null);
            if (data != null) {
                mCurrWealthInfo = GsonUtil.getInstance().fromJson(data, UserWealthInfo.class);
            } else {
                mCurrWealthInfo = null;
            }
        }
        return mCurrWealthInfo;
    }

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    private AccountInfoDao getAccountInfoDao() {
        AccountInfoDao accountInfoDao = mImCore.getDbModule().getDaoSessionSys().getAccountInfoDao();
        return accountInfoDao;
    }

    /**
     * Gives null when the system DAO session is missing, after reporting the case to ACRA, so
     * callers must check for null.
     */
    private AccountHelpInfoDao getAccountHelpInfoDao() {
        DaoSessionSys daoSessionSys = mImCore.getDbModule().getDaoSessionSys();
        if (daoSessionSys == null) {
            ACRA.getErrorReporter().handleException(new Exception("AccountHelpInfoDao daoSessionSys = null"), AppConfig.endApplication);
            return null;
        }
        AccountHelpInfoDao accountHelpInfoDao = daoSessionSys.getAccountHelpInfoDao();
        return accountHelpInfoDao;
    }

    /**
     * Drops the cached account so that the next getCurrAccountInfo queries the database again.
     */
    public void setAccountNeedRefresh() {
        mNeedReload = true;
        if (mCurrAInfo != null) {
            mCurrAInfo.resetAccountHelpInfo();
        }
        mCurrAInfo = null;
    }

    /**
     * Reloads only when nothing is cached or a reload is flagged. If the flagged helper row has an
     * empty user name, the old cached value stays. Any Throwable is logged and swallowed, and
     * mNeedReload then keeps its previous value.
     */
    private void refreshAccountData() {
        try {
            if (mCurrAInfo == null || mNeedReload) {
                AccountHelpInfo helpInfo = getCurrAccountHelper();
                if (helpInfo != null) {
                    String userName = helpInfo.getUserName();
                    if (!TextUtils.isEmpty(userName)) {
                        // The account row is loaded by user name as its key, the same name
                        // registerSuccess writes into both rows.
                        mCurrAInfo = getAccountInfoDao().load(userName);
                    }
                } else {
                    mCurrAInfo = null;
                }
            }

            mNeedReload = false;
        } catch (Throwable e) {
            Logger.log(e.getMessage());
        }
    }

    /**
     * greenDAO's unique() throws when more than one row matches, so at most one helper row may
     * carry IsLastLogin = 1; registerSuccess clears all the flags first for this reason.
     */
    private AccountHelpInfo getCurrAccountHelper() {
        WhereCondition c = AccountHelpInfoDao.Properties.IsLastLogin.eq(1);
        AccountHelpInfoDao accountHelpInfoDao = getAccountHelpInfoDao();
        if (accountHelpInfoDao == null) {
            Logger.log("AccountModule getCurrAccountHelper accountHelpInfoDao = null");
            return null;
        }
        if (accountHelpInfoDao.getDatabase() == null) {
            Logger.log("AccountModule AccountHelperDatabase = null");
            return null;
        }
        return accountHelpInfoDao.queryBuilder().where(c).build().unique();
    }

    public AccountInfo getCurrAccountInfo() {
        refreshAccountData();
        return mCurrAInfo;
    }

    /**
     * Loads only when nothing is cached, and returns null when no account is flagged as logged in.
     */
    public String getUserId() {
        if (mCurrAInfo == null) {
            getCurrAccountInfo();
        }

        return mCurrAInfo == null ? null : mCurrAInfo.getUserId();
    }

    public void registerSuccess(LoginInfo info) {
        // Must come before the insert below, so the new helper becomes the only row with
        // IsLastLogin = 1.
        clearLoginFlag();
        long userId = info.user.getId();
        EventManager.getInstance().bindUserIdentifier(String.valueOf(userId));
        LoginModule.modifyDevSubmitParams(getAppContext());
        UserInfo user = info.user;
        // ============================AccountHelpInfo===============================================
        AccountHelpInfo accountHelpInfo = new AccountHelpInfo();
        accountHelpInfo.setUserId(userId);
        // The email stands in for an empty name, because the name keys the helper, account and
        // user rows and refreshAccountData skips empty names.
        if (TextUtils.isEmpty(user.getName())) {
            user.setName(user.getEmail());
        }
        accountHelpInfo.setUserName(user.getName());
        accountHelpInfo.setAccountName(user.getName());
        accountHelpInfo.setUserPwd("");
        accountHelpInfo.setSessionKey(info.token);
        accountHelpInfo.setIsLastLogin(1);
        DaoSessionSys daoSessionSys = mImCore.getDbModule().getDaoSessionSys();
        AccountHelpInfoDao accountHelpInfoDao = daoSessionSys.getAccountHelpInfoDao();
        accountHelpInfoDao.insertOrReplace(accountHelpInfo);
        Logger.d(TAG, "======== login");
        // ============================AccountInfo===============================================
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserName(user.getName());
        accountInfo.setUserId(String.valueOf(userId));
        // Stored in seconds, not milliseconds.
        accountInfo.setLastModifyTime(System.currentTimeMillis() / 1000);
        accountInfo.setUserEmail(user.getEmail());
        accountInfo.setUserAvatar(user.getPhoto());
        AccountInfoDao accountInfoDao = getAccountInfoDao();
        accountInfoDao.insertOrReplace(accountInfo);
        // ============================UserInfo=====================================================
        com.syvitia.note.core.dao.model.UserInfo userInfo = getUpdateUserInfoFromAccountInfo(accountInfo);
        UserInfoDao userInfoDao = mImCore.getDbModule().getDaoSessionSys().getUserInfoDao();
        userInfoDao.insertOrReplace(userInfo);
    }

    /**
     * Reuses the stored row with the same user name so its other columns survive. Only email, user
     * id and, when the account has one, nick name are overwritten.
     */
    private com.syvitia.note.core.dao.model.UserInfo getUpdateUserInfoFromAccountInfo(AccountInfo accountInfo) {
        com.syvitia.note.core.dao.model.UserInfo userInfo = mImCore.getUserModule().getUserInfoByName(accountInfo.getUserName());
        if (userInfo == null) {
            userInfo = new com.syvitia.note.core.dao.model.UserInfo();
            userInfo.setUserName(accountInfo.getUserName());
        }
        if (accountInfo.getNickName() != null) {
            userInfo.setNickName(accountInfo.getNickName());
        }
        userInfo.setUserEmail(accountInfo.getUserEmail());
        userInfo.setUserId(accountInfo.getUserId());
        return userInfo;
    }

    public com.syvitia.note.core.dao.model.UserInfo getUserInfoByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        DaoSessionSys daoSessionSys = mImCore.getDbModule().getDaoSessionSys();
        UserInfoDao userInfoDao = daoSessionSys.getUserInfoDao();
        WhereCondition c = UserInfoDao.Properties.UserName.eq(name);
        return userInfoDao.queryBuilder().where(c).build().unique();
    }

    /**
     * A null where clause updates every helper row, so all accounts lose their login flag, and a
     * failure is only logged. The cached account is kept here; loginOut also drops it.
     */
    public void clearLoginFlag() {
        AccountHelpInfoDao accountHelpInfoDao = mImCore.getDbModule().getDaoSessionSys().getAccountHelpInfoDao();
        ContentValues values = new ContentValues();
        values.put(AccountHelpInfoDao.Properties.IsLastLogin.columnName, 0);
        try {
            int rus = accountHelpInfoDao.update(values, null, null);
            Logger.d(TAG, "============================ logout Resule : " + rus);
        } catch (Exception e) {
            Logger.e(TAG, "============================ logout Resule e : " + e.getMessage());
        }
    }

    /**
     * Flags are cleared before the cache is dropped, so the reload that follows finds no helper
     * row and the account becomes null.
     */
    public void loginOut() {
        clearLoginFlag();
        setAccountNeedRefresh();
    }

    public void init(HttpApiCallBack<InitInfo> callBack) {
        TreeMap<String, Object> countRequestMap = new TreeMap<>();
        // Sends an init request with no parameters and passes the result straight to callBack.
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().init(countRequestMap, countRequestMap), new HttpSubscriber<>(callBack));
    }
    public void getUserInfoWeb(HttpApiCallBack<UserInfoRs> callBack) {
        TreeMap<String, Object> countRequestMap = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getUserInfoWeb(countRequestMap, countRequestMap), new HttpSubscriber<UserInfoRs>(callBack) {
            @Override
            public void onResult(int code, String errMsg, UserInfoRs info) {
                // Only on code 0 with a body are the wealth info and the cloud space totals saved;
                // failures go to the caller unchanged.
                if (code == 0 && info != null) {
                    NoteCore.getInstance().getUserModule().saveWealthInfo(info.getUser_wealth());
                    UserInfo userInfo = info.getUser();
                    if (userInfo != null) {
                        ConfigMng configMng = ConfigMng.getInstance();
                        ConfigMng.setCloudTotalSize(userInfo.getTotal_space());
                        ConfigMng.setCloudUsedSize(userInfo.getUse_space());
                        configMng.commitSync();
                    }
                }
                // The caller's callback runs after the local saves, so it can read the updated
                // wealth and space values.
                super.onResult(code, errMsg, info);
            }
        });
    }

    public void sendFcmToken(String token, HttpApiCallBack<BaseInfoRs> callBack) throws Exception{
        TreeMap<String, Object> countRequestMap = new TreeMap<>();
        // The FCM token travels as the "token" parameter.
        countRequestMap.put("token", token);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().sendFcmToken(countRequestMap, countRequestMap), new HttpSubscriber<BaseInfoRs>(callBack));
    }
}
