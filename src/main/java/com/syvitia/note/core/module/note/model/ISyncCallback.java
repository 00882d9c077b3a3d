/*
 * Reports a sync outcome: a result object on success, or an int code on failure.
 */
package com.syvitia.note.core.module.note.model;

public interface ISyncCallback {
    void onSyncSuccess(Object object);
    void onSyncFail(int retCode);
}
