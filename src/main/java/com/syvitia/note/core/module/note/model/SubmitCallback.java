/*
 * Carries a submit result: public fields for the result code, the submitted NoteInfo and a set of
 * returned records, alongside the two ISyncCallback methods.
 */
package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.HashSet;

/**
 * <p>Description: 同步结果回调</p>
 */
public class SubmitCallback implements ISyncCallback {
    public int iRet; // 提交结果
    public NoteInfo submitItem; // 提交的lite
    /**
     * Created with the object, so callers can add to it without a null check; the HashSet drops
     * duplicate entries.
     */
    public HashSet<Object> missions = new HashSet<Object>(); // 提交情报记录返回结果

    @Override
    public void onSyncSuccess(Object object) {

    }

    @Override
    public void onSyncFail(int retCode) {

    }
}
