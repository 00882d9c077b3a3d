/*
 * Runnable holding one directory path; running it passes that path to the activity's setSaveDir.
 */
package com.syvitia.android.note.ui.voice;

final class SaveDirRunnable implements Runnable {
    final VoiceEditActivity activity;
    final String saveDir;

    SaveDirRunnable(VoiceEditActivity activity, String saveDir) {
        this.activity = activity;
        this.saveDir = saveDir;
    }

    @Override
    public void run() {
        activity.setSaveDir(saveDir);
    }
}
