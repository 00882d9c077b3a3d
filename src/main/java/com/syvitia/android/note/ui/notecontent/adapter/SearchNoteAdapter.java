/*
 * Shows note search results in a RecyclerView, with one holder class per note type chosen from
 * NoteInfo.getType(). Every bind gives the holder the passwordProtected flag, the search keyword
 * and one shared OnNoteItemListener. That listener turns selection, deletion and count callbacks
 * into no-ops. It caches a background item per txnId and sends note clicks to an optional
 * OnNoteClickListener. Secret notes go through a password dialog first when protection is on and
 * no password has been verified yet.
 */
package com.syvitia.android.note.ui.notecontent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.listener.OnNoteItemListener;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemOcrImgViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTaskViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTextImgViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTextViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemVoicesViewHolder;
import com.syvitia.android.note.ui.main.dialog.DialogInputPasswordNote;
import com.syvitia.android.note.ui.main.model.NoteLetterBgItem;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchNoteAdapter extends BaseRecyclerAdapter {

    /**
     * Passed to the password dialog built when a secret note is clicked.
     */
    public AccountInfo accountInfo;
    private Context mContext;

    /**
     * Returned by isEditMode; it starts false and nothing in this class changes it.
     */
    private boolean initialized = false;

    public List<NoteInfo> noteList;
    /**
     * Forwarded to every holder's bind and also one of the conditions for showing the password
     * dialog on click.
     */
    public boolean passwordProtected;

    public OnNoteClickListener listener;
    /**
     * Filled lazily by getLetterBgItem, so each txnId gets the same item object across rebinds for
     * as long as this adapter lives.
     */
    public HashMap<Long, NoteLetterBgItem> letterBgMap = new HashMap<>();

    /**
     * Passed unchanged to every holder's bind call.
     */
    public String keyword;

    /**
     * One instance serves all holders. isNoteSelected always answers false and the long-click,
     * delete, select and count callbacks do nothing, so search rows offer only plain clicks.
     */
    private OnNoteItemListener itemClickListener = new OnNoteItemListener() {

        @Override
        public boolean isEditMode() {
            return initialized;
        }

        @Override
        public boolean isNoteSelected(NoteInfo noteInfo) {
            return false;
        }

        @Override
        public void onNoteLongClick(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteDelete(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteSelect(NoteInfo noteInfo) {

        }

        @Override
        public NoteLetterBgItem getLetterBgItem(long txnId) {
            // The first call for a txnId, say 42, creates an empty item and stores it; later calls
            // for 42 return that same object.
            NoteLetterBgItem data = letterBgMap.get(txnId);
            if (data == null) {
                data = new NoteLetterBgItem();
                letterBgMap.put(txnId, data);
            }
            return data;
        }

        @Override
        public void onNoteClick(final NoteInfo noteInfo) {
            // With no listener set, a click does nothing at all, not even the password prompt.
            if (listener != null) {
                // Secret notes ask for the password unless it was already verified
                if (noteInfo.getIsSecret() == 1 && passwordProtected && !BaseActivity.isPasswordVerified) {
                    // On success the clicked note is forwarded; cancel and failure do nothing, so
                    // the listener never hears of that click.
                    DialogInputPasswordNote passwordNote = new DialogInputPasswordNote(mContext, new DialogInputPasswordNote.OnPasswordListener() {
                        @Override
                        public void onSuccess() {
                            listener.onNoteClick(noteInfo);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    }, accountInfo);
                    passwordNote.show();
                } else {
                    listener.onNoteClick(noteInfo);
                }
            }
        }

        @Override
        public void onCountChanged(int pin) {

        }
    };

    public SearchNoteAdapter(Context context) {
        super(context);
        mContext = context;
        this.noteList = new ArrayList<>();
        // Called on the class rather than an instance, so it sets state held by BaseHomeViewHolder
        // itself, not by this adapter.
        BaseHomeViewHolder.setEditMode(false);
    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The note type drives both holder creation and binding, so it must be one of the case
        // labels below: 1, 2, 3, 4 or 99.
        return noteList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_img, parent, false);
                return new ItemTextImgViewHolder(view, mContext);
            }
            case 99:{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_txt, parent, false);
                return new ItemTextViewHolder(view, mContext);
            }
            case 4:{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_task, parent, false);
                return new ItemTaskViewHolder(view, mContext);
            }
            case 2:{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_voices, parent, false);
                return new ItemVoicesViewHolder(view, mContext);
            }
            case 3:{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_ocrimg, parent, false);
                return new ItemOcrImgViewHolder(view, mContext);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the same type as onCreateViewHolder, so each cast matches the holder made
        // for that type. The type 99 text holder uses bindData, which takes no edit flag; the
        // other holders get false for it.
        switch (getItemViewType(position)) {
            case 1:{
                ((ItemTextImgViewHolder) holder).bindContent(noteList.get(position), position, passwordProtected, false, keyword, itemClickListener);
                break;
            }
            case 99:{
                ((ItemTextViewHolder) holder).bindData(noteList.get(position), position, passwordProtected, keyword, itemClickListener);
                break;
            }
            case 4:{
                ((ItemTaskViewHolder) holder).bindContent(noteList.get(position), position, passwordProtected, false, keyword, itemClickListener);
                break;
            }
            case 2:{
                ((ItemVoicesViewHolder) holder).bindContent(noteList.get(position), position, passwordProtected, false, keyword, itemClickListener);
                break;
            }
            case 3:{
                ((ItemOcrImgViewHolder) holder).bindContent(noteList.get(position), position, passwordProtected, false, keyword, itemClickListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives a note click only after any required password check has passed.
     */
    public interface OnNoteClickListener {
        void onNoteClick(NoteInfo noteInfo);
    }
}
