/*
 * Builds a list dialog whose entries depend on the note. actions and labels are filled in step, so
 * a tapped index picks its action code from actions. The note is looked up once by its client id
 * and handed to the link callbacks. Each tap dismisses the dialog before calling the listener.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The share choices of one note: its share link (create, copy, cancel; only with linkEnabled and
 * a signed-in account), copy the text, share the text, share as an image. Each choice is told to
 * the listener under every name the screens use for it.
 */
public class DialogShareNote {

    /**
     * Every method has an empty default, so a screen overrides only the names it handles.
     */
    public interface ShareNoteListener {
        default void onCreateLink(NoteInfo noteInfo) {
        }

        default void onShareLink(NoteInfo noteInfo) {
        }

        default void onCopyLink(NoteInfo noteInfo) {
        }

        default void onCancelLink(NoteInfo noteInfo) {
        }

        default void onCancelShareLink(NoteInfo noteInfo) {
        }

        default void onCopyText() {
        }

        default void onSystemShare() {
        }

        default void onShareText() {
        }

        default void onTextShare() {
        }

        default void onShareImage() {
        }

        default void onImageShare() {
        }

        default void onNoteCopy(NoteInfo note) {
        }

        default void onNoteDelete(NoteInfo note) {
        }

        default void onNoteLock(NoteInfo note) {
        }
    }

    /**
     * Private action codes stored in the actions list. Only their identity matters, not their
     * position in the menu.
     */
    private static final int ACTION_CREATE_LINK = 0;
    private static final int ACTION_COPY_LINK = 1;
    private static final int ACTION_CANCEL_LINK = 2;
    private static final int ACTION_COPY_TEXT = 3;
    private static final int ACTION_SHARE_TEXT = 4;
    private static final int ACTION_SHARE_IMAGE = 5;

    private final AlertDialog dialog;

    public DialogShareNote(Context context, final ShareNoteListener listener, AccountInfo accountInfo,
                           long noteClientId, boolean linkEnabled) {
        // If the lookup gives null, only the text and image entries are offered.
        final NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteClientId);
        final List<Integer> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Signed in means an account with a non-empty user id.
        boolean signedIn = accountInfo != null && !TextUtils.isEmpty(accountInfo.getUserId());
        // Link entries need all three conditions, and a missing note drops them, so the link
        // callbacks never get a null note.
        if (linkEnabled && signedIn && noteInfo != null) {
            // With no share id yet, only creating a link is offered. An existing id offers copying
            // it and cancelling it.
            if (TextUtils.isEmpty(noteInfo.getShareId())) {
                actions.add(ACTION_CREATE_LINK);
                labels.add(context.getString(R.string.notes_share_create_link));
            } else {
                actions.add(ACTION_COPY_LINK);
                labels.add(context.getString(R.string.notes_share_copy_link));
                actions.add(ACTION_CANCEL_LINK);
                labels.add(context.getString(R.string.notes_share_cancel_link));
            }
        }
        // The three text and image entries are always added, so the list is never empty.
        actions.add(ACTION_COPY_TEXT);
        labels.add(context.getString(R.string.notes_share_copy_text));
        actions.add(ACTION_SHARE_TEXT);
        labels.add(context.getString(R.string.notes_share_text));
        actions.add(ACTION_SHARE_IMAGE);
        labels.add(context.getString(R.string.notes_share_image));

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.index_btn_share)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // For a note with a share id the list is copy link, cancel link, copy
                        // text, share text, share image, so which = 1 maps to ACTION_CANCEL_LINK.
                        switch (actions.get(which)) {
                            case ACTION_CREATE_LINK:
                                // Creating a link is reported as both onCreateLink and
                                // onShareLink.
                                listener.onCreateLink(noteInfo);
                                listener.onShareLink(noteInfo);
                                break;
                            case ACTION_COPY_LINK:
                                listener.onCopyLink(noteInfo);
                                break;
                            case ACTION_CANCEL_LINK:
                                listener.onCancelLink(noteInfo);
                                listener.onCancelShareLink(noteInfo);
                                break;
                            case ACTION_COPY_TEXT:
                                // Copying the text is reported as onCopyText and also as
                                // onSystemShare.
                                listener.onCopyText();
                                listener.onSystemShare();
                                break;
                            case ACTION_SHARE_TEXT:
                                listener.onShareText();
                                listener.onTextShare();
                                break;
                            case ACTION_SHARE_IMAGE:
                                listener.onShareImage();
                                listener.onImageShare();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.index_txt_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
