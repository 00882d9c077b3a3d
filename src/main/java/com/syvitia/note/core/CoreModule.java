/*
 * Acts as the core's module registry: each getter builds one instance per module class on first
 * use, calls its onCreate with this core, caches it and then tells listeners registered for
 * exactly that class. Creation failures go to ACRA and reach callers as null with nothing cached,
 * so a later call tries again. The database module is kept in its own field, outside the map that
 * reset() destroys and clears.
 */
package com.syvitia.note.core;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.syvitia.util.AppConfig;
import com.syvitia.util.ContextUtil;
import com.syvitia.util.Logger;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.listener.IImageCacheProxy;
import com.syvitia.note.core.listener.IModuleLife;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.FeedbackModule;
import com.syvitia.note.core.module.account.LoginModule;
import com.syvitia.note.core.module.account.RegisterModule;
import com.syvitia.note.core.module.account.UserModule;
import com.syvitia.note.core.module.note.AdModule;
import com.syvitia.note.core.module.note.ClasslfyModule;
import com.syvitia.note.core.module.note.NoteArchiveModule;
import com.syvitia.note.core.module.note.NoteAutoSaveModule;
import com.syvitia.note.core.module.note.NoteLetterModule;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.NoteNotificationModule;
import com.syvitia.note.core.module.note.NoteSubmitModule;
import com.syvitia.note.core.module.note.NoteWallpaperModule;
import com.syvitia.note.core.module.system.CountryModule;
import com.syvitia.note.core.module.system.DbModule;
import com.syvitia.note.core.module.system.RedCntModule;
import com.syvitia.note.core.module.system.ReportEventModule;
import com.syvitia.note.core.module.system.UpdateModule;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.acra.ACRA;

/**
 * 调用核心层中所有方法的入口。储存核心层所有单例。
 */
class CoreModule implements IInterCore{
    /**
     * Wraps whatever a module's construction or onCreate threw, so the ACRA report carries it as
     * the cause.
     */
    class InitModuleException extends Exception {
        public InitModuleException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Static, so every instance shares it; it holds the application context and stays null until
     * init receives a non-null context.
     */
    private static Context mContext;
    
    /**
     * Reads skip the lock, while creation and reset lock on this map so two threads do not both
     * build the same class.
     */
    private ConcurrentHashMap<Class<? extends BaseModule>, BaseModule> mdlMap = new ConcurrentHashMap<Class<? extends BaseModule>, BaseModule>();
    /**
     * ArrayMap is not thread-safe, so every access here locks on it.
     */
    private ArrayMap<Class<? extends BaseModule>, ArrayList<IModuleLife>> mModuleListener = new ArrayMap<Class<? extends BaseModule>, ArrayList<IModuleLife>>();
    /**
     * Not kept in mdlMap, so reset() neither destroys nor replaces it; volatile for the
     * double-checked read in getDbModule.
     */
    private volatile DbModule mDbModule;
    private IImageCacheProxy mImageCacheProxy;

    CoreModule() {
        Logger.info("CoreModule create");
    }

    public void init(Context context) {
        if (context != null) {
            mContext = ContextUtil.getApplicationContext(context);
        }
    }

    public void start(Context context) {
        this.init(context);
        this.start();
    }

    @Override
    public void start() {
    }

    @Override
    public Context getAppContext() {
        return mContext;
    }

    /**
     * Destroys every cached module and empties the map, so each getter builds a fresh instance on
     * its next call; listeners stay registered.
     */
    @Override
    public void reset() {
        synchronized (mdlMap) {
            for (BaseModule base : mdlMap.values()) {
                base.onDestroy();
            }
            mdlMap.clear();
        }
        System.gc();
    }

    /**
     * Destroys only the module cached under this class; nothing happens if none is cached.
     */
    @Override
    public void reset(Class<? extends BaseModule> modelClz){
        synchronized (mdlMap) {
            BaseModule base = mdlMap.remove(modelClz);
            if(base != null){
                base.onDestroy();
            }
        }
    }

    /**
     * A null listener, or one whose module class cannot be resolved, is dropped silently; an equal
     * listener is kept once per class.
     */
    public void registerModuleListener(IModuleLife l) {
        if (l == null)
            return;

        Class clz = null;
        // Only the first interface declared by the listener's own class is read: a class declared
        // as implementing, say, IModuleLife<NoteModule> first is keyed by NoteModule.class.
        // Interfaces inherited from a superclass, a non-class type argument, or no interfaces at
        // all (an index error, swallowed below) leave clz null.
        try {
            // 获取带泛型的接口类型
            Type genericInterface = l.getClass().getGenericInterfaces()[0];
            // 判断是否为泛型类型
            if (genericInterface instanceof ParameterizedType) {
                // 获取泛型列表
                Type[] types = ((ParameterizedType) genericInterface)
                        .getActualTypeArguments();
                Type type = types[0];
                if (type instanceof Class<?>)
                    clz = (Class) type;
            }
        } catch (Exception e) {
        }

        if (clz != null) {
            synchronized (mModuleListener) {
                ArrayList<IModuleLife> list = mModuleListener.get(clz);
                if (list != null) {
                    if (!list.contains(l))
                        list.add(l);
                } else {
                    list = new ArrayList<IModuleLife>();
                    list.add(l);
                    mModuleListener.put(clz, list);
                }
            }
        }
    }

    /**
     * Matches the module's exact runtime class, so a listener keyed by a superclass is not called.
     */
    private <T extends BaseModule> void notifyModuleCreate(T module) {
        if (module != null) {
            ArrayList<IModuleLife> flats = null;
            // Copies under the lock and calls listeners outside it, so a listener that registers
            // another does not alter the list being iterated.
            synchronized (mModuleListener) {
                ArrayList<IModuleLife> list = mModuleListener.get(module.getClass());
                if (list != null)
                    flats = new ArrayList<IModuleLife>(list);
            }

            if (flats != null) {
                for (IModuleLife life : flats) {
                    life.onModuleCreate(module);
                }
            }
        }
    }

    private <T extends BaseModule> T getModuleInstance(Class<T> clz) {
        // Lock-free first read; on a miss, the second lookup under the lock picks up a module
        // another thread finished while this one waited.
        BaseModule module = mdlMap.get(clz);
        if (module == null) {
            synchronized (mdlMap) {
                module = mdlMap.get(clz);
                if (module == null) {
                    try {
                        module = clz.newInstance();
                        module.onCreate(this);
                        // Stored only after onCreate returns, so a lock-free reader never gets a
                        // module that is not yet set up.
                        mdlMap.put(clz, module);
                        // Runs after the put while the mdlMap lock is still held, so a listener
                        // that calls the same getter gets this cached instance rather than a
                        // second one.
                        notifyModuleCreate(module);
                    } catch (Throwable e) {
                        ACRA.getErrorReporter().handleException(new InitModuleException(e), AppConfig.ERROR_REPORT_TYPE);
                        return null;
                    }
                }
            }
        }
        return (T) module;
    }
    
    /**
     * Builds a new, uncached instance on every call; a failure while reporting to ACRA is caught
     * too, so the method still returns null.
     */
    private <T extends BaseModule> T getModuleInstanceNoClear(Class<T> clz) {
        BaseModule module = null;
        try {
            module = clz.newInstance();
            module.onCreate(this);

            notifyModuleCreate(module);
        } catch (Throwable e) {
            try {
                ACRA.getErrorReporter().handleException(new InitModuleException(e), AppConfig.ERROR_REPORT_TYPE);
            } catch(Throwable nouse) {
                nouse.printStackTrace();
            }
            return null;
        }
        return (T) module;
    }

    /**
     * Locks on DbModule.class rather than mdlMap; a failed creation leaves the field null, so a
     * later call tries again.
     */
    @Override
    public DbModule getDbModule() {
        if (mDbModule == null) {
            synchronized (DbModule.class) {
                if (mDbModule == null) {
                    mDbModule = getModuleInstanceNoClear(DbModule.class);
                }
            }
        }
        return mDbModule;
    }
    
    public HttpRequestModule getHttpRequestModule() {
        return getModuleInstance(HttpRequestModule.class);
    }

    /**
     * 用户登录信息
     */
    @Override
    public UserModule getUserModule() {
        return getModuleInstance(UserModule.class);
    }

    /**
     * Returns null rather than throwing when the user module could not be created.
     */
    @Override
    public AccountInfo getCurrAccountInfo() {
        UserModule userModule = getUserModule();
        return userModule != null ? userModule.getCurrAccountInfo() : null;
    }

    @Override
    public CountryModule getCountryModule() {
        return getModuleInstance(CountryModule.class);
    }

    @Override
    public LoginModule getLoginModule() {
        return getModuleInstance(LoginModule.class);
    }

    @Override
    public RegisterModule getRegisterModule() {
        return getModuleInstance(RegisterModule.class);
    }
    
    @Override
    public FeedbackModule getFeedbackModule() {
        return getModuleInstance(FeedbackModule.class);
    }

    @Override
    public ReportEventModule getReportEventModule() {
        return getModuleInstance(ReportEventModule.class);
    }

    @Override
    public RedCntModule getRedCntModule() {
        return getModuleInstance(RedCntModule.class);
    }

    @Override
    public NoteAutoSaveModule getAutoSaveModule() {
        return getModuleInstance(NoteAutoSaveModule.class);
    }

    @Override
    public NoteArchiveModule getNoteArchiveModule() {
        return getModuleInstance(NoteArchiveModule.class);
    }

    @Override
    public ClasslfyModule getClasslfyModule() {
        return getModuleInstance(ClasslfyModule.class);
    }

    @Override
    public NoteModule getNoteModule() {
        return getModuleInstance(NoteModule.class);
    }

    @Override
    public NoteSubmitModule getNoteSubmitModule() {
        return getModuleInstance(NoteSubmitModule.class);
    }

    @Override
    public NoteWallpaperModule getNoteWallpaperModule() {
        return getModuleInstance(NoteWallpaperModule.class);
    }

    @Override
    public NoteLetterModule getNoteLetterModule() {
        return getModuleInstance(NoteLetterModule.class);
    }

    @Override
    public UpdateModule getUpdateModule() {
        return getModuleInstance(UpdateModule.class);
    }

    @Override
    public AdModule getAdModule() {
        return getModuleInstance(AdModule.class);
    }

    @Override
    public NoteNotificationModule getNoteNotificationModule() {
        return getModuleInstance(NoteNotificationModule.class);
    }

    @Override
    public IImageCacheProxy getImageCacheProxy() {
        return mImageCacheProxy;
    }

    @Override
    public void setImageCacheProxy(IImageCacheProxy proxy) {
        this.mImageCacheProxy = proxy;
    }
}
