/*
 * Declares the public face of the core: lifecycle calls, one getter per module, the current
 * account, listener registration and the image cache proxy setter. In CoreModule, each module
 * getter returns one cached instance per class, or null when that module could not be created.
 */
package com.syvitia.note.core;

import android.content.Context;

import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.listener.IImageCacheProxy;
import com.syvitia.note.core.listener.IModuleLife;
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
import com.syvitia.note.core.module.system.RedCntModule;
import com.syvitia.note.core.module.system.ReportEventModule;
import com.syvitia.note.core.module.system.UpdateModule;

public interface ICore {
    /**
     * 初始化核心层
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 启动核心层
     *
     * @param context 上下文
     */
    void start(Context context);

    /**
     * In CoreModule this has an empty body, so start(Context) has the same effect as init.
     */
    void start();

    /**
     * 获取核心层应用上下文
     *
     * @return Context 上下文
     */
    Context getAppContext();

    /**
     * 重置核心层中所有的模块实例
     */
    void reset();

    /**
     * The listener's module class comes from the type argument of its first declared interface; if
     * that cannot be read, the listener is dropped.
     */
    void registerModuleListener(IModuleLife listener);

    /**
     * Like the other module getters, this may return null when the module failed to build.
     */
    HttpRequestModule getHttpRequestModule();
    
    /** 用户模块 */
    UserModule getUserModule();

    /**
     * Reads through the user module; null if that module is unavailable.
     */
    AccountInfo getCurrAccountInfo();

    /** 国家模块 */
    CountryModule getCountryModule();

    /** 登录模块 */
    LoginModule getLoginModule();

    /** 注册模块 */
    RegisterModule getRegisterModule();

    /** 反馈模块 */
    FeedbackModule getFeedbackModule();

    /** 事件上报模块 */
    ReportEventModule getReportEventModule();

    /** 红点模块 */
    RedCntModule getRedCntModule();

    /** 笔记模块 */
    NoteModule getNoteModule();

    /** 笔记自动保存模块 */
    NoteAutoSaveModule getAutoSaveModule();

    /** 笔记存档模块 */
    NoteArchiveModule getNoteArchiveModule();

    /** 笔记提交模块 */
    NoteSubmitModule getNoteSubmitModule();

    /** 笔记纸张模块 */
    NoteWallpaperModule getNoteWallpaperModule();

    NoteLetterModule getNoteLetterModule();

    /** 分类模块 */
    ClasslfyModule getClasslfyModule();

    /** 更新信息模块 */
    UpdateModule getUpdateModule();

    /** 广告模块 */
    AdModule getAdModule();

    NoteNotificationModule getNoteNotificationModule();

    /**
     * Only a setter here; reading the proxy back needs IInterCore.
     */
    void setImageCacheProxy(IImageCacheProxy proxy);
}
