/*
 * Stores one unsaved draft per user, note and edit type in the "auto_save" preferences. The key is
 * built as draft#userId#noteId#editType; for example, user 7, note 42 and edit type 1 give
 * "draft#7#42#1". Save and clear commit at once, and a load with no draft returns null.
 */
package com.syvitia.note.core.module.note;

import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.utils.AppUtils;

/**
 * 笔记自动保存
 */
public class NoteAutoSaveModule extends BaseBuss {
    private PrefsStore mConfigUtil;

    private static final String TAG = "NoteAutoSaveModule";

    public static final String PREFERENCE_NAME = "auto_save";
    public static final String KEY_DRAFT = "draft";
    public static final String seperator = "#";

    @Override
    public void onCreate(IInterCore imcore) {
        super.onCreate(imcore);
        // Created in onCreate, so no draft method may be called before the module is created.
        mConfigUtil = new PrefsStore(getAppContext(),PREFERENCE_NAME);
    }

    /**
     * 自动保存草稿
     */
    public void autoSaveDraft(long noteId, int editType, String content) {
        long userId = AppUtils.getUserId();
        mConfigUtil.saveStringKey(KEY_DRAFT + seperator + userId + seperator + noteId + seperator + editType, content);
        mConfigUtil.commitSync();
    }

    /**
     * 获取自动保存的草稿
     */
    public String getAutoSaveDraft(long noteId, int editType) {
        long userId = AppUtils.getUserId();
        // Uses the same key layout as autoSaveDraft; the user id is read again on every call, so
        // drafts of another user are not seen.
        return mConfigUtil.loadStringKey(KEY_DRAFT + seperator + userId + seperator + noteId + seperator + editType, null);
    }

    /**
     * 清除自动保存的草稿
     */
    public void clearAutoSaveDraft(long noteId, int editType) {
        long userId = AppUtils.getUserId();
        mConfigUtil.removeKey(KEY_DRAFT + seperator + userId + seperator + noteId + seperator + editType);
        // Committed synchronously, so the removal is written before the method returns.
        mConfigUtil.commitSync();
    }
}
