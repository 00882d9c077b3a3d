/*
 * Stores and reads whether the last user was a paying user, using a shared preference that
 * defaults to false. It also requests paged wallpaper lists and wallpaper unlocks from the server.
 * Each request sends its parameters in a TreeMap through the shared HTTP runner, and results
 * return through the caller's HttpApiCallBack wrapped in an HttpSubscriber.
 */
package com.syvitia.note.core.module.note;

import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.WallPaperRs;
import com.syvitia.note.core.module.note.model.WallPaperUnlockRs;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import java.util.TreeMap;

public class NoteWallpaperModule extends BaseBuss {

    public static final String KEY_MAX_ID = "key_max_id";
    public static final String KEY_NOTE_HOUR12TYPE = "key_note_hour12type";

    //首页缓存key
    public static final String KEY_NOTE_DEFAULT_WALLPAPER = "key_note_default_wallpaper";
    //首页选择背景记录的key
    public static final String KEY_NOTE_SELECT_WALLPAPER = "key_note_select_wallpaper";
    //背景列表记录
    public static final String KEY_NOTE_WALLPAPER_LIST = "key_note_wallpaper_list";

    //表示上次登录的用户是否是付费用户
    public static final String LAST_WALLPAPER_USER_TYPE = "last_wallpaper_user_type";


    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /***
     * 保存用户登录类型
     */
    public void saveUserType(boolean isPayUser){
        // Overwrites the previous value, so only the most recent login's type is kept.
        SharePreferenceUtils.setEntryPreference(getAppContext(),LAST_WALLPAPER_USER_TYPE,isPayUser);
    }

    /***
     * 获取上次登录用户类型
     */
    public boolean getUserType(){
        // Returns false when no login type has been saved yet.
        return SharePreferenceUtils.getBooleanPreference(getAppContext(),LAST_WALLPAPER_USER_TYPE,false);
    }

    /***
     * 获取背景列表
     */
    public void getWallpapers(int start, int limit, HttpApiCallBack<WallPaperRs> callBack) {
        // start and limit pass through unchecked; how they map to pages is up to the server.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("start", start);
        params.put("limit", limit);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getWallPapers(params, params), new HttpSubscriber(callBack));
    }


    public void unlockWallPaper(int id, HttpApiCallBack<WallPaperUnlockRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        // Only the wallpaper id is sent; the unlock result arrives through the callback.
        params.put("id", id);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().unlockWallPaper(params, params), new HttpSubscriber(callBack));
    }

}
