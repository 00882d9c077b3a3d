/*
 * Holds the views of one voice row in the floating note list and turns a tap on the row into an
 * item click at the row's current position.
 */
package com.syvitia.android.note.desk_float.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;

/**
 * Row of a voice note in the floating list: colour icon, title and a status icon.
 */
public class VoiceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Read when the row is tapped, so it must be set at each bind; it starts at 0.
     */
    public int position;
    public View backgroundView;
    public ImageView iconView;
    public TextView titleView;
    public ImageView statusIcon;

    public VoiceViewHolder(@NonNull View itemView, final BaseRecyclerAdapter.OnItemClickListener itemListener) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.floatItemBg);
        iconView = itemView.findViewById(R.id.floatItemIcon);
        titleView = itemView.findViewById(R.id.floatItemTitle);
        statusIcon = itemView.findViewById(R.id.floatItemStatus);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps on the row are ignored.
                if (itemListener != null) {
                    itemListener.onItemClick(v, position);
                }
            }
        });
    }
}
