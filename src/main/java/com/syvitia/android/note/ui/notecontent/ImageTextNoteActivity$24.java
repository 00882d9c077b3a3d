package com.syvitia.android.note.ui.notecontent;

/**
 * Deferred task that records imagePath as the activity's save path when it runs.
 */
final class ImageTextNoteActivity$24 implements Runnable {
    final ImageTextNoteActivity this$0;
    final String val$imagePath;

    ImageTextNoteActivity$24(ImageTextNoteActivity imageTextNoteActivity, String str) {
        this.this$0 = imageTextNoteActivity;
        this.val$imagePath = str;
    }

    @Override
    public final void run() {
        ImageTextNoteActivity.setSavePath(this.this$0, this.val$imagePath);
    }
}
