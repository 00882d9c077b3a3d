/*
 * Holds the views of one image-text row in the floating note list, including an extra view that
 * the binding code sets, and turns a tap into an item click. ImageLoadListener is given to the
 * Glide load of the row's picture and shows the broken-image status icon when that load fails,
 * hiding it when the load succeeds.
 */
package com.syvitia.android.note.desk_float.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;

/**
 * Row of an image-text note in the floating list: colour icon (or the first picture), title and
 * a status icon.
 */
public class TextImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Read at tap time rather than at construction, so the binding code must set it for every
     * bind; it starts at 0.
     */
    public int position;
    public View backgroundView;
    public ImageView iconView;
    public TextView titleView;
    public ImageView statusIcon;
    public View extraView;

    public TextImageViewHolder(@NonNull View itemView, final BaseRecyclerAdapter.OnItemClickListener itemListener) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.floatItemBg);
        iconView = itemView.findViewById(R.id.floatItemIcon);
        titleView = itemView.findViewById(R.id.floatItemTitle);
        statusIcon = itemView.findViewById(R.id.floatItemStatus);
        extraView = itemView.findViewById(R.id.floatItemExtra);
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

    /**
     * When the first picture cannot be loaded the row shows the broken-image status icon.
     */
    public static class ImageLoadListener implements RequestListener<Drawable> {
        private final TextImageViewHolder holder;

        public ImageLoadListener(TextImageViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Returning false keeps Glide's normal failure handling, so the target still receives any
         * error drawable.
         */
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.ic_note_more_image_failure);
            return false;
        }

        /**
         * Hiding the icon clears a broken-image icon that a reused row kept from an earlier failed
         * load; returning false lets the image reach the target.
         */
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            holder.statusIcon.setVisibility(View.GONE);
            return false;
        }
    }
}
