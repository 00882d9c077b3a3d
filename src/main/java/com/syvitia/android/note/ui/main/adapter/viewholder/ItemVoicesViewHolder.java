/*
 * Binds one home-list row for a voice note whose displayObject is a list of VoicesNote entries.
 * bindData forwards to bindContent with isHideMemo false. bindContent runs the base bindData and
 * picks one body text: the first keyword match, or the first entry's text, or the audio label. It
 * then lays out the title and body by what is present and whether the list is empty, and finally
 * masks or highlights the result. The play icon is tinted with the theme's t3 color on every bind.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;

import java.util.List;

/**
 * Item Voices ViewHolder
 */
public class ItemVoicesViewHolder extends BaseHomeViewHolder {

    private TextView contentText;
    private AppCompatImageView playButton;
    
    public ItemVoicesViewHolder(View itemView, Context context) {
        super(itemView, context);
        contentText = itemView.findViewById(R.id.tv_content);
        playButton = itemView.findViewById(R.id.pi_play);
    }

    @SuppressLint("NewApi")
    @Override
    public final void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        bindContent(noteInfo, position, isInput, false, keyword, homeCallback);
    }
    public final void bindContent(NoteInfo noteInfo, int position, boolean isInput, boolean isHideMemo, String keyword, HomeCallback homeCallback) {
        super.bindData(noteInfo, position, isInput, keyword, homeCallback);

        if (noteInfo.displayObject == null) {
            Logger.log("no displayObject??");
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.GONE);
            }
            titleText.setVisibility(View.GONE);
            contentText.setText("");
            return ;
        
        } else {
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.VISIBLE);
            }

        }
        
        // Unchecked cast: element types are not checked at runtime, so a wrong element type fails
        // only when an entry is read.
        final List<VoicesNote> listVoicesNote = (List<VoicesNote>) noteInfo.displayObject;
        String displayText = "";
        NoteConfig noteConfig = noteInfo.mNoteConfig;
        String displayTitle = "";
        if(noteConfig != null){
            displayTitle = noteInfo.mNoteConfig.getTitle();
        }

        boolean searchNote = !TextUtils.isEmpty(keyword);// 判断是否有关键字

        // With a keyword, the body is the first entry whose text contains it case-insensitively.
        // If no entry matches, the audio label is used instead, even when the title matched.
        if (searchNote) {
            boolean found = false;
            for (VoicesNote voicesNote : listVoicesNote) {
                if (voicesNote.getText() != null && voicesNote.getText().toLowerCase().contains(keyword.toLowerCase())) {
                    displayText = voicesNote.getText();
                    found = true;
                    break;
                }
            }
            if (!found) {
                displayText = mContext.getString(R.string.index_txt_audio);
            }
        
        } else {
            // Without a keyword, only the first entry's text is used. When it is empty, the audio
            // label is used only for untitled notes, so a titled note keeps an empty body and its
            // body line is hidden below.
            if (listVoicesNote.size() > 0 && !TextUtils.isEmpty(listVoicesNote.get(0).getText())) {
                displayText = listVoicesNote.get(0).getText();
            
            } else {

                if(TextUtils.isEmpty(displayTitle)){
                    displayText = mContext.getString(R.string.index_txt_audio);
                }
            }
        }

        // The same layout rules as the text-and-image row apply: no title gives a two-line body in
        // t1; a title with a body gives a two-line title over a three-line body in t2; a title
        // alone hides the body.
        if (listVoicesNote.size() > 0) {
            if(TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setTextColor(Color.parseColor(themeStyle.mColors.t1));
                contentText.setMaxLines(2);

            }else{
                titleText.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(displayText)){
                    titleText.setMaxLines(2);
                    contentText.setVisibility(View.GONE);
                }else{
                    titleText.setMaxLines(2);
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setTextColor(Color.parseColor(themeStyle.mColors.t2));
                    contentText.setMaxLines(3);
                }

                //关键字搜索
                if(searchNote){
                    titleText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayTitle,keyword));
                }else{
                    titleText.setText(displayTitle);
                }
            }

        }else{

            // An empty list hides the body line whatever displayText holds.
            if(TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.VISIBLE);
                //关键字搜索
                if(searchNote){
                    titleText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4), displayTitle, keyword));
                }else{
                    titleText.setText(displayTitle);
                }
            }

            contentText.setVisibility(View.GONE);
            contentText.setTextColor(Color.parseColor(themeStyle.mColors.t1));
            contentText.setMaxLines(3);
        }

        // An empty body falls back to "****" so the masked line is never blank.
        if ((isInput && noteInfo.getIsSecret() == 1) || isHideMemo) {
            if (TextUtils.isEmpty(displayText)) {
                displayText = "****";
            }

            contentText.setText(displayText.replaceAll(".", "\\*"));

            // With a memo, it is shown unmasked as the title and the body is forced visible. With
            // entries and a title, the masked title replaces the body. Otherwise only the masked
            // body is shown, which for an empty list hides the title even when one exists.
            if(!TextUtils.isEmpty(noteInfo.getMemo())){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(noteInfo.getMemo());
                contentText.setVisibility(View.VISIBLE);

            }else if(listVoicesNote.size() > 0 && !TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(displayTitle.replaceAll(".", "\\*"));
                contentText.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
            }

        } else {

            // For example, entries "Call back" and "Buy Milk" with keyword "milk" pick "Buy Milk";
            // i is 4, so the body reads "...Milk". When the audio label is used and does not
            // contain the keyword, i is -1 and the label is kept whole.
            if (!TextUtils.isEmpty(keyword)) {
                int i = displayText.toLowerCase().indexOf(keyword.toLowerCase());
                if (i > 0) {
                    displayText = "..." + displayText.substring(i);
                }
                contentText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayText, keyword));
            
            } else {
                contentText.setText(displayText);
            }
        }

        //set playButton
        Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_remind_voice_fix);
        // The drawable is wrapped and mutated so the t3 tint stays on this icon and not on other
        // uses of the resource. A null drawable leaves the button's image as it was.
        if(drawable != null){
            Drawable drawable2 = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable2, Color.parseColor(themeStyle.mColors.t3));
            playButton.setImageDrawable(drawable2);
        }
    }
}
