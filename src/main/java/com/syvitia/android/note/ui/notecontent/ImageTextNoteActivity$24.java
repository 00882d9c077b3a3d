/*
 * Runnable that, when run, passes its stored image path to the activity's setSavePath; the path
 * and activity are fixed when it is built.
 */
package com.syvitia.android.note.ui.notecontent;

final class ImageTextNoteActivity$24 implements Runnable {
    final ImageTextNoteActivity activity;
    final String imagePath;

    ImageTextNoteActivity$24(ImageTextNoteActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        ImageTextNoteActivity.setSavePath(this.activity, this.imagePath);
    }
}
