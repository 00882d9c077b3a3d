package com.syvitia.android.note.ui.main.presenter;

import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ShareNoteRs;
import com.syvitia.note.core.utils.TypeUtil;

/**
 * Creates and cancels a note's share link on the server and keeps the note's share id in step.
 * Creating a link first checks how many notes are shared already against the free or pro share
 * limit of the current config.
 */
public class SharePresenter extends BasePresenter {

    /** Result code given when the share limit is reached. */
    public static final int ERR_SHARE_LIMIT = -2000;

    /**
     * The editors read the results in two forms; each callback overrides the one it uses.
     */
    public interface ShareCallback {
        /** shareId is the link id, null on failure. */
        default void onShareResult(int code, long noteId, String shareId) {
        }

        /** info is the note with its new share id, null on failure. */
        default void onShareCreated(int code, NoteInfo info) {
        }

        default void onCancelShareResult(int code, long noteId) {
        }

        default void onShareCancelled(int code) {
        }

        /** No more notes may be shared; by default reported as a failed share. */
        default void onShareLimitReached(long noteId) {
            onShareResult(ERR_SHARE_LIMIT, noteId, null);
            onShareCreated(ERR_SHARE_LIMIT, null);
        }
    }

    private final ShareCallback callback;

    public SharePresenter(ShareCallback callback) {
        this.callback = callback;
    }

    private static boolean isShareLimitReached() {
        ConfigInfo config = NoteCore.getInstance().getAdModule().getCurrProConfig();
        if (config == null) {
            return false;
        }
        String limit = NoteModule.isProUser() ? config.getPro_share_limit() : config.getFree_share_limit();
        if (limit == null || limit.length() == 0) {
            return false;
        }
        return NoteCore.getInstance().getNoteModule().getShareCount() >= TypeUtil.parseLong(limit);
    }

    public void shareNote(final long noteId) {
        if (isShareLimitReached()) {
            callback.onShareLimitReached(noteId);
            return;
        }
        NoteCore.getInstance().getNoteModule().shareNote(noteId, new HttpApiCallBack<ShareNoteRs>(getRequestLifecycle()) {
            @Override
            public void onResult(int errCode, String detailerrmsg, ShareNoteRs data) {
                String shareId = null;
                NoteInfo info = null;
                if (errCode == 0 && data != null) {
                    shareId = data.getShare_id();
                    NoteCore.getInstance().getNoteModule().setShareIdToNoteInfo(noteId, shareId, 1);
                    info = NoteCore.getInstance().getNoteModule().getNoteInfoByNoteId(noteId);
                }
                int code = errCode == 0 && data == null ? -1 : errCode;
                callback.onShareResult(code, noteId, shareId);
                callback.onShareCreated(code, info);
            }
        });
    }

    public void createShare(long noteId) {
        shareNote(noteId);
    }

    public void cancelShare(final long noteId) {
        NoteCore.getInstance().getNoteModule().shareNoteCancel(noteId, new HttpApiCallBack<ShareNoteRs>(getRequestLifecycle()) {
            @Override
            public void onResult(int errCode, String detailerrmsg, ShareNoteRs data) {
                if (errCode == 0) {
                    NoteCore.getInstance().getNoteModule().setShareIdToNoteInfo(noteId, null, 0);
                }
                callback.onCancelShareResult(errCode, noteId);
                callback.onShareCancelled(errCode);
            }
        });
    }
}
