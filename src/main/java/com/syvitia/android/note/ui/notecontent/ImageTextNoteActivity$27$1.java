package com.syvitia.android.note.ui.notecontent;

final class ImageTextNoteActivity$27$1 implements Runnable {
    final ImageTextNoteActivity$27 this$1;

    ImageTextNoteActivity$27$1(ImageTextNoteActivity$27 imageTextNoteActivity$27) {
        this.this$1 = imageTextNoteActivity$27;
    }

    /**
     * Stamps and reports the edit time, then sets htmlPending so the next onHtmlChanged runs its
     * keyboard follow-up.
     */
    @Override
    public final void run() {
        this.this$1.this$0.editTime = System.currentTimeMillis();
        this.this$1.this$0.richEditor.reportEdit(this.this$1.this$0.noteId, "", String.valueOf(this.this$1.this$0.editTime));
        this.this$1.this$0.htmlPending = true;
    }
}
