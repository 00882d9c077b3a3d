package com.syvitia.note.core.listener;

/**
 * Told when a red-dot counter has changed.
 */
public interface RedCntJNIListener extends BussJNIListener {

    void OnRedotUpdateOK(String key);
}
