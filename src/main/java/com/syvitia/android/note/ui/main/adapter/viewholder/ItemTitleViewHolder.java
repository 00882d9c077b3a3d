/*
 * Holds the single TextView of a list row that carries only a title; the holder itself never sets
 * its text.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;

/**
 * Item Title ViewHolder
 */
public class ItemTitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public ItemTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
    }
}
