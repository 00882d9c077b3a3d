/*
 * Binds one home-list row for a plain text note by parsing noteInfo.getContent() as JSON into an
 * ImageTextNote with GsonUtil on every bind, instead of reading displayObject. The title comes
 * from NoteConfig and is shown unmasked. The body is the note text passed through
 * NoteColorUtil.toDisplayText. Only a secret note in input mode masks the body; otherwise a
 * keyword trims and highlights it. Empty content clears the body and shows only the title, if
 * there is one.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.utils.GsonUtil;

/**
 * Item Text ViewHolder
 */
public class ItemTextViewHolder extends BaseHomeViewHolder {

    private TextView contentText;

    public ItemTextViewHolder(View itemView, Context context) {
        super(itemView, context);
        contentText = itemView.findViewById(R.id.tv_content);
    }

    @SuppressLint("NewApi")
    @Override
    public final void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        super.bindData(noteInfo, position, isInput, keyword, homeCallback);
        contentText.setTextColor(Color.parseColor(themeStyle.mColors.t2));
        if (!TextUtils.isEmpty(noteInfo.getContent())) {
            ImageTextNote textNote = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>(){}.getType());
            String displayText = "";

            NoteConfig noteConfig = noteInfo.mNoteConfig;
            String displayTitle = "";
            if(noteConfig != null){
                displayTitle = noteInfo.mNoteConfig.getTitle();
            }
            if(TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(displayTitle);
            }

            // A null parse result leaves the body as an empty string.
            if (textNote != null) {
                displayText = NoteColorUtil.toDisplayText(textNote.getText());
            }
            if (isInput && (noteInfo.getIsSecret() == 1)) {
                // Each character except line breaks becomes an asterisk; the title set above is
                // not masked.
                contentText.setText(displayText.replaceAll(".", "\\*"));
            
            } else {
                if (!TextUtils.isEmpty(keyword)) {
                    // The match is case-sensitive. "to do today" with keyword "today" gives i 6
                    // and "...today"; a match at 0 or no match keeps the whole text.
                    int i = displayText.indexOf(keyword);
                    if (i > 0) {
                        displayText = "..." + displayText.substring(i);
                    }
                    contentText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayText, keyword));
                
                } else {
                    contentText.setText(displayText);
                }
            }
        } else {
            // Empty content still refreshes the title and clears the body, so a recycled row shows
            // nothing from its previous note.
            String displayTitle = noteInfo.mNoteConfig != null ? noteInfo.mNoteConfig.getTitle() : "";
            titleText.setText(displayTitle);
            titleText.setVisibility(TextUtils.isEmpty(displayTitle) ? View.GONE : View.VISIBLE);
            contentText.setText("");
        }
    }
}
