/*
 * Shows a note's history in a RecyclerView as one header row and a run of entry rows, all kept in
 * the same noteList. Each entry's itemType picks the row layout. The public mode field switches
 * the whole list between two views: current edits (mode 1) or sync records (any other value). It
 * changes the header text, the device label and which timestamp each row shows. Entry rows also
 * show a character count worked out from the entry's content. Clicks on the header, on a row or on
 * its use button go to an optional OnHistoryActionListener, which is looked up at click time.
 */
package com.syvitia.android.note.ui.notecontent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.model.NoteTaskDisplayModel;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryNoteAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Read on every bind, so changing it only affects rows bound afterwards. A value of 1 selects
     * the current-edits header, this device's model and saveHistoryTime; any other value selects
     * the sync-records header, each entry's own deviceModel and createTime.
     */
    public int mode;
    /**
     * Header and entries share this list, so a RecyclerView position indexes it directly and
     * itemType tells the two kinds apart.
     */
    public List<NoteInfoHistory> noteList;
    /**
     * May stay null; every click handler checks it, so it can be set or replaced after rows are
     * bound.
     */
    public OnHistoryActionListener listener;
    /**
     * Read once when the adapter is built; mode-1 rows show this value instead of the entry's
     * stored deviceModel.
     */
    private String deviceModel;

    public HistoryNoteAdapter(Context mContext) {
        this.mContext = mContext;
        this.noteList = new ArrayList<>();
        deviceModel = Build.MODEL;
    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return noteList.get(position).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View types 1 and 2 are history entries, 3 is the header
        switch (viewType) {
            case 1:
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_note_history, parent, false);
                return new HistoryViewHolder(view,mContext);
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_note_history_head, parent, false);
                return new HistoryHeadViewHolder(view,mContext);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BaseViewHolder holder = (BaseViewHolder) viewHolder;
        // Switches on the same itemType as onCreateViewHolder, so the holder casts below match the
        // layouts inflated there.
        switch (getItemViewType(position)) {
            case 1:
            case 2:
                ((HistoryViewHolder) holder).bind(noteList.get(position));
                break;
            case 3: {
                HistoryHeadViewHolder historyHeadViewHolder = (HistoryHeadViewHolder) holder;
                NoteInfoHistory headModel = noteList.get(position);
                // The count is wrapped in strong tags before being formatted into the string, and
                // Html.fromHtml turns them into bold text; for example, an itemCount of 5 puts a
                // bold 5 into the current-edits text.
                if(mode ==1) {
                    historyHeadViewHolder.titleView.setText(Html.fromHtml(mContext.getResources().getString(R.string.index_txt_current_edits, "<strong>" + String.valueOf(headModel.itemCount) + "</strong>")));
                }else{
                    historyHeadViewHolder.titleView.setText(Html.fromHtml(mContext.getResources().getString(R.string.index_txt_sync_records, "<strong>" + String.valueOf(headModel.itemCount) + "</strong>")));
                }
                // A new listener is set on each bind and replaces the old one on a recycled header
                // view.
                historyHeadViewHolder.clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onClearClick();
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds one history entry: device label, formatted time, a character count that depends on the
     * entry type, and click handlers for the row and its use button.
     */
    final class HistoryViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView countView;
        private TextView useView;
        private Context mContext;

        public HistoryViewHolder(View itemView,Context mContext) {
            super(itemView);
            this.mContext = mContext;
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            countView = itemView.findViewById(R.id.tv_count);
            useView = itemView.findViewById(R.id.tv_use);
        }

        @SuppressLint("NewApi")
        public void bind(final NoteInfoHistory noteInfoHistory){
            if(mode==1) {
                titleView.setText(deviceModel);
                timeView.setText(TimeUtil.formatTime(mContext, noteInfoHistory.getSaveHistoryTime()));
            }else{
                titleView.setText(noteInfoHistory.deviceModel);
                // createTime is multiplied by 1000 before formatting, so it is treated as seconds,
                // while saveHistoryTime above is passed through unscaled.
                timeView.setText(TimeUtil.formatTime(mContext, noteInfoHistory.getCreateTime() * 1000l));
            }
            // The count is the sum of string lengths in UTF-16 chars, title included. A null
            // displayObject or a type with no case leaves countView empty.
            countView.setText("");
            switch (noteInfoHistory.getType()){
                case 1:{
                    if(noteInfoHistory.displayObject!=null){
                        int wordCount = 0;
                        // Type 1 expects displayObject to be an ImageTextNote; for example, text
                        // "Hello" (5) and title "Hi" (2) give 7.
                        ImageTextNote imageTextNote = (ImageTextNote)(noteInfoHistory.displayObject);
                        if(!TextUtils.isEmpty(imageTextNote.getText())){
                            wordCount += imageTextNote.getText().length();
                        }
                        if(!TextUtils.isEmpty(noteInfoHistory.getTitle())){
                            wordCount += noteInfoHistory.getTitle().length();
                        }
                        countView.setText(mContext.getResources().getString(R.string.index_txt_character, String.valueOf(wordCount)));
                    }
                    break;
                }
                case 2:{
                    if(noteInfoHistory.displayObject!=null){
                        // Type 2 expects a list of VoicesNote. For each element, both the text
                        // length and the voices string length are added, then the entry title
                        // once.
                        List<VoicesNote> list = (List<VoicesNote>)noteInfoHistory.displayObject;
                        int wordCount = 0;
                        for (VoicesNote voicesNote:list){
                            if(!TextUtils.isEmpty(voicesNote.getText())){
                                wordCount += voicesNote.getText().length();
                            }
                            if(!TextUtils.isEmpty(voicesNote.getVoices())){
                                wordCount += voicesNote.getVoices().length();
                            }
                        }
                        if(!TextUtils.isEmpty(noteInfoHistory.getTitle())){
                            wordCount += noteInfoHistory.getTitle().length();
                        }
                        countView.setText(mContext.getResources().getString(R.string.index_txt_character, String.valueOf(wordCount)));
                    }
                    break;
                }
                case 4:{
                    if(noteInfoHistory.displayObject!=null){
                        int workCount = 0;
                        // Type 4 adds the text length of each displayTaskInfos item, skipping
                        // empty ones, then the entry title.
                        NoteTaskDisplayModel taskDisplayModel = (NoteTaskDisplayModel)noteInfoHistory.displayObject;
                        for(int i = 0;i < taskDisplayModel.displayTaskInfos.size();i++){
                            if(!TextUtils.isEmpty(taskDisplayModel.displayTaskInfos.get(i).getText())){
                                workCount += taskDisplayModel.displayTaskInfos.get(i).getText().length();
                            }
                        }
                        if(!TextUtils.isEmpty(noteInfoHistory.getTitle())){
                            workCount += noteInfoHistory.getTitle().length();
                        }
                        countView.setText(mContext.getResources().getString(R.string.index_txt_character, String.valueOf(workCount)));
                    }
                    break;
                }
                case 99:{
                    // Type 99 ignores displayObject and parses the JSON in content. The title it
                    // counts is the one inside that JSON, not the entry's getTitle().
                    if(!TextUtils.isEmpty(noteInfoHistory.getContent())) {
                        ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(noteInfoHistory.getContent(), new TypeToken<ImageTextNote>() {
                        }.getType());
                        int wordCount = (TextUtils.isEmpty(imageTextNote.getText()) ? 0 : imageTextNote.getText().length()) + (TextUtils.isEmpty(imageTextNote.getTitle()) ? 0 : imageTextNote.getTitle().length());
                        countView.setText(mContext.getResources().getString(R.string.index_txt_character, String.valueOf(wordCount)));
                    }
                    break;
                }
            }
            // Listeners are rebuilt on every bind and capture this entry, so a recycled row
            // reports the entry it currently shows.
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onUseClick(noteInfoHistory);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(noteInfoHistory);
                    }
                }
            });
        }
    }

    /**
     * Fields are package-visible so that onBindViewHolder fills the title and clear views
     * directly.
     */
    final class HistoryHeadViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView clearView;
        Context mContext;
        public HistoryHeadViewHolder(View headView, Context mContext) {
            super(headView);
            this.mContext = mContext;
            titleView = headView.findViewById(R.id.tv_title);
            clearView = headView.findViewById(R.id.tv_clear);
        }

    }

    /**
     * onUseClick and onItemClick come from an entry row's use button and whole row; onClearClick
     * comes from the header's clear view.
     */
    public interface OnHistoryActionListener {
        void onUseClick(NoteInfoHistory noteInfo);
        void onClearClick();
        void onItemClick(NoteInfoHistory noteInfo);
    }
}
