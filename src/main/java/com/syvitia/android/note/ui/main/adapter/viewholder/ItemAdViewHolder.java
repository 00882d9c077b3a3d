/*
 * Keeps the context and the rl_ad_container view in which a native ad of the list is placed;
 * fullSpan is true from construction.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;

/**
 * Row that holds a native ad of the home list.
 */
public class ItemAdViewHolder extends RecyclerView.ViewHolder {
    public boolean fullSpan = true;
    public ViewGroup adContainer;
    Context mContext;

    public ItemAdViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        adContainer = itemView.findViewById(R.id.rl_ad_container);
    }
}
