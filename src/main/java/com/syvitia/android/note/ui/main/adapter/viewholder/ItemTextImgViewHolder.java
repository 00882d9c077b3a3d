/*
 * Binds one home-list row for a note whose displayObject is an ImageTextNote, using its trimmed
 * description as the body, the NoteConfig title as the heading and the first image as a thumbnail.
 * bindData forwards to bindContent with isHideMemo false. bindContent runs the base bindData, then
 * lays out the title and body according to which of them are present. It then either masks them
 * (secret note in input mode, or isHideMemo) or fills them, with optional keyword highlighting and
 * the thumbnail. Debug builds make the row visible again at the very end of a full bind.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.app.framework.wl.ui.widget.AvatarImageView;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteConfig;

import java.util.List;

/**
 * Item TextImg ViewHolder
 */
public class ItemTextImgViewHolder extends BaseHomeViewHolder {

    private TextView contentText;
    private AvatarImageView imageView;
    public View imageLayout;
    public final int thumbSize;
    public LinearLayout contentLayout;

    public ItemTextImgViewHolder(View itemView, Context context) {
        super(itemView, context);
        contentLayout = itemView.findViewById(R.id.ll_content);
        contentText = itemView.findViewById(R.id.tv_content);
        imageView = itemView.findViewById(R.id.pi_img);
        imageLayout = itemView.findViewById(R.id.rl_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // 60dp converted to pixels for the device's screen density.
        thumbSize = DensityUtil.dp2px(60.0f);
    }

    @Override
    public final void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        bindContent(noteInfo, position, isInput, false, keyword, homeCallback);
    }
    public final void bindContent(NoteInfo noteInfo, int position, boolean isInput, boolean isHideMemo, String keyword, HomeCallback homeCallback) {
        super.bindData(noteInfo, position, isInput, keyword, homeCallback);

        // This path returns before the debug-only visibility reset at the end of the method, so in
        // debug builds the row stays hidden.
        if (noteInfo.displayObject == null) {
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.GONE);
            }
            Logger.log("no displayObject??");
            titleText.setVisibility(View.GONE);
            contentText.setText("");
            return ;
        }

        final ImageTextNote textNote = (ImageTextNote) noteInfo.displayObject;
        String displayText = "";
        // isEmpty also covers a null description. The trimmed text decides below whether the body
        // line is shown.
        if (!TextUtils.isEmpty(textNote.getDescription())) {
            displayText = textNote.getDescription().trim();
        }

        NoteConfig noteConfig = noteInfo.mNoteConfig;
        String displayTitle = "";
        if(noteConfig != null){
            displayTitle = noteInfo.mNoteConfig.getTitle();
        }

        // The layout depends on what exists: no title gives a two-line body in t1; a title with a
        // body gives a two-line title over a three-line body in t2; a title alone hides the body.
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

            // The keyword is highlighted in the title here and in the body further down.
            if (!TextUtils.isEmpty(keyword)) {
                    titleText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayTitle, keyword));
                }else{
                titleText.setText(displayTitle);
            }
        }

        if ((isInput && noteInfo.getIsSecret() == 1) || isHideMemo) {
            // Fallback order for the masked body: the text itself, then the picture label when
            // images exist, then "****". Masking therefore never produces an empty body text.
            if (displayText.equals("") && textNote.getImages() != null && textNote.getImages().size() > 0) {
                displayText = mContext.getString(R.string.index_txt_picture);
            }
            if (displayText.equals("")) {
                displayText = "****";
            }
            
            contentText.setText(displayText.replaceAll(".", "\\*"));

            // With a memo, it becomes the unmasked title and the body keeps the visibility set
            // above. With only a title, the masked title is shown and the body is hidden. With
            // neither, only the masked body shows.
            if(!TextUtils.isEmpty(noteInfo.getMemo())){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(noteInfo.getMemo());
            }else if(!TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(displayTitle.replaceAll(".", "\\*"));
                contentText.setVisibility(View.GONE);
            }else{
                contentText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            }

            imageLayout.setVisibility(View.GONE);
            
        } else {
            if (!TextUtils.isEmpty(keyword)) {
                // The match is case-insensitive. For example, "Trip Notes Paris" with keyword
                // "notes" gives i 5 and "...Notes Paris".
                int i = displayText.toLowerCase().indexOf(keyword.toLowerCase());
                if (i > 0) {
                    displayText = "..." + displayText.substring(i);
                }
                contentText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayText, keyword));
            
            } else {
                contentText.setText(displayText);
            }

            if (textNote.getImages() != null) {
                List<String> mList = textNote.getImages();
                if (mList.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.loadImage(mList.get(0), R.drawable.ic_note_more_image_failure);
                    // When the note has an image but no text, the body gets the picture label.
                    if (TextUtils.isEmpty(displayText)) {
                        contentText.setText(R.string.index_txt_picture);
                    }
                    imageLayout.setVisibility(View.VISIBLE);
                } else {
                    imageLayout.setVisibility(View.GONE);
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }

        // Restores visibility in debug builds for a recycled row that an earlier bind without
        // displayObject hid.
        if (AppConfig.DEBUG) {
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
