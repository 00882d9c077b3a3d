package com.syvitia.note.core.listener;

/**
 * Told when all queued note files have been uploaded.
 */
public interface SubmitFileJNIListener extends BussJNIListener {

    void onSubmitSuccess();
}
