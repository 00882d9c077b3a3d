package com.syvitia.android.note.ui.voice.presenter;

import com.syvitia.android.note.ui.notecontent.contract.NoteContentView;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;

import java.util.List;

/**
 * Contract of the voice note page. The note operations shared with the other editors come from
 * NoteContentView; these are the voice page's own.
 */
public interface VoiceEditPresenter extends NoteContentView {
    interface VoiceEditView extends NoteContentListener {
        /**
         * Answer of loadNote, null when no note has that id.
         */
        void onNoteLoaded(NoteInfo noteInfo);

        /**
         * A voice file of exportVoices is missing or failed to download; called from any thread.
         */
        void onSaveVoicesFailed();
    }

    /**
     * Whether the network is up (speech to text needs it).
     */
    boolean isConnected();

    void loadNote(long clientId);

    /**
     * Stores the changed note and tells the lists.
     */
    void updateNote(NoteInfo noteInfo);

    /**
     * The recordings held in the note's content.
     */
    List<VoicesNote> getVoices(NoteInfo noteInfo);

    void setTitle(String title);

    void setVoices(List<VoicesNote> voices);

    /**
     * Puts the title and recordings given by setTitle/setVoices into the note.
     */
    void applyContent(NoteInfo noteInfo);

    /**
     * Hands the note to the lists and the upload (NoteContentEvent type 2).
     */
    void saveNewNote();

    /**
     * Copies the note's voice files into the phone's storage and returns the folder.
     */
    String exportVoices(NoteInfo noteInfo);
}
