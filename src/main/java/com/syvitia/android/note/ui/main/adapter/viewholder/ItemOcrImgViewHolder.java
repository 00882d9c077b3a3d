/*
 * Binds one home-list row for a note whose displayObject is an ImageTextNote. The body is the
 * note's text passed through NoteColorUtil.toDisplayText, the title comes from its NoteConfig, and
 * the thumbnail is its first image. bindData forwards to bindContent with isHideMemo false.
 * bindContent runs the base bindData first, then sets the views found here and the inherited
 * titleText. When the note is secret and isInput is set, or isHideMemo is true, the body and title
 * are masked character by character and the image area is hidden; otherwise a keyword trims the
 * body to the match and highlights it.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.ui.widget.AvatarImageView;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteConfig;

import java.util.List;

/**
 * Item OcrImg ViewHolder
 */
public class ItemOcrImgViewHolder extends BaseHomeViewHolder {

    private TextView contentText;
    private AvatarImageView imageView;
    private TextView ocrText;
    private View imageLayout;

    public ItemOcrImgViewHolder(View itemView, Context context) {
        super(itemView, context);
        contentText = itemView.findViewById(R.id.tv_content);
        imageView = itemView.findViewById(R.id.pi_img);
        ocrText = itemView.findViewById(R.id.tv_ocr);
        imageLayout = itemView.findViewById(R.id.rl_img);
        // CENTER draws the image at its own size in the middle of the view, without scaling it to
        // fit.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public final void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        bindContent(noteInfo, position, isInput, false, keyword, homeCallback);
    }

    @SuppressLint("NewApi")
    public final void bindContent(NoteInfo noteInfo, int position, boolean isInput, boolean isHideMemo, String keyword, HomeCallback homeCallback) {
        super.bindData(noteInfo, position, isInput, keyword, homeCallback);
        // Set on every bind because a recycled holder keeps the color it was given for its
        // previous row.
        contentText.setTextColor(Color.parseColor(themeStyle.mColors.t2));
        if (noteInfo.displayObject == null) {
            // Only debug builds hide a row without display data; release builds clear its title and
            // text.
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.GONE);
            }
            Logger.log("no displayObject??");
            titleText.setVisibility(View.GONE);
            contentText.setText("");
            return;
        
        } else {
            // A recycled holder may have been hidden by an earlier bind that had no displayObject,
            // so debug builds make it visible again here.
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.VISIBLE);
            }
        }

        // The cast assumes this row type always carries an ImageTextNote; any other type throws
        // ClassCastException.
        final ImageTextNote textNote = (ImageTextNote) noteInfo.displayObject;
        String displayText = "";

        NoteConfig noteConfig = noteInfo.mNoteConfig;
        String displayTitle = "";
        if(noteConfig != null){
            displayTitle = noteInfo.mNoteConfig.getTitle();
        }

        if (textNote != null) {
            displayText = NoteColorUtil.toDisplayText(textNote.getText());
        }

        if ((isInput && noteInfo.getIsSecret() == 1) || isHideMemo) {
            // A note with images but no text still gets a masked body: the picture label from
            // resources is masked instead, so the row shows a run of asterisks as long as that
            // label rather than nothing.
            if (displayText.equals("") && (textNote != null && textNote.getImages() != null && textNote.getImages().size() > 0)) {
                displayText = mContext.getString(R.string.index_txt_picture);
            }
            // The regex "." matches each character except line terminators, and "\\*" is a literal
            // asterisk in the replacement, so "milk 2" becomes "******" while line breaks stay.
            contentText.setText(displayText.replaceAll(".", "\\*"));
            // The memo replaces the title and is shown unmasked. Without a memo the title is
            // masked like the body, and with neither the title is hidden.
            if(!TextUtils.isEmpty(noteInfo.getMemo())){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(noteInfo.getMemo());
            }else if(!TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(displayTitle.replaceAll(".", "\\*"));
            }else{
                titleText.setVisibility(View.GONE);
            }

            imageLayout.setVisibility(View.GONE);
            
        } else {
            if (!TextUtils.isEmpty(keyword)) {
                int i = displayText.indexOf(keyword);
                // The match is case-sensitive. With body "shopping list milk" and keyword "list",
                // i is 9 and the body becomes "...list milk"; a match at 0 or no match (-1) leaves
                // the body whole.
                if (i > 0) {
                    displayText = "..." + displayText.substring(i);
                }
                contentText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayText, keyword));
            
            } else {
                contentText.setText(displayText);
            }

            // Only the first image path is handed to loadImage, together with
            // ic_note_more_image_failure. A null or empty list hides the image area so a recycled
            // row drops its old thumbnail.
            if (textNote != null && textNote.getImages() != null) {
                List<String> mList = textNote.getImages();
                if (mList.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.loadImage(mList.get(0), R.drawable.ic_note_more_image_failure);
                    imageLayout.setVisibility(View.VISIBLE);
                } else {
                    imageLayout.setVisibility(View.GONE);
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }
}
