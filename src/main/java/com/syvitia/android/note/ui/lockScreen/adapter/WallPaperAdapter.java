/*
 * Feeds a RecyclerView of wallpaper tiles and picks one of three row layouts from each item's id.
 * An id of -1 becomes a load-more footer, -2 an add tile that can show a local image, and any
 * other id a wallpaper thumbnail. Binding a footer whose item is not yet processing marks it
 * processing and asks OnWallPaperListener for the next page. Thumbnail taps go to the base
 * adapter's item listener with the holder's last bound position, and add-tile taps go to
 * onAddClick.
 */
package com.syvitia.android.note.ui.lockScreen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.util.DensityUtil;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.module.note.model.WallPaperItem;

public class WallPaperAdapter extends BaseRecyclerAdapter<WallPaperItem, RecyclerView.ViewHolder> {

    /**
     * Receives load-more and add-tile callbacks; it may be null, and every use checks it first.
     */
    public OnWallPaperListener listener;

    /**
     * One third of the screen width, truncated by integer division (a width of 1080 gives 360);
     * only wallpaper tiles get this height.
     */
    private int height;

    public WallPaperAdapter(Context context) {
        super(context);
        height = DensityUtil.getScreenWidth() / 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The ids -1 and -2 are marker items rather than wallpapers, and they map to view types 1
        // and 2.
        if (dataList.get(position).id == -1) {
            return 1;
        } else if (dataList.get(position).id == -2) {
            return 2;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 2, and any other value besides 0 and 1, falls through to the add-tile layout.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper, parent, false);
            return new WallPaperHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_loadmore, parent, false);
            return new LoadMoreHolder(view);
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper_add, parent, false);
        return new AddHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WallPaperHolder) {
            WallPaperHolder wallPaperHolder = (WallPaperHolder) holder;
            // The click listener built in the holder constructor reads this field, so it must be
            // refreshed on every bind.
            wallPaperHolder.position = position;

            WallPaperItem item = dataList.get(position);

            // The thumbnail loads through ImageShow, while the add tile uses displayImageLocal for
            // its image.
            ImageShow.getInstance().displayImage(mContext, item.thumbnail, wallPaperHolder.thumbnailView);

            // pro wallpaper
            if (item.is_pro == 1) {
                wallPaperHolder.proIcon.setVisibility(View.VISIBLE);
            } else {
                wallPaperHolder.proIcon.setVisibility(View.GONE);
            }

            // still processing
            if (item.processing) {
                // While processing, only the spinner shows and the return skips the download and
                // selected states.
                wallPaperHolder.downloadIcon.setVisibility(View.GONE);
                wallPaperHolder.selectedIcon.setVisibility(View.GONE);
                wallPaperHolder.progressBar.setVisibility(View.VISIBLE);
                return;
            }

            // Holders are recycled, so the spinner must be hidden explicitly or a view that last
            // showed a processing item would keep it.
            wallPaperHolder.progressBar.setVisibility(View.GONE);
            // is downloaded
            if (item.downloaded) {
                wallPaperHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                wallPaperHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
            // check for selected
            if (item.selected) {
                wallPaperHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                wallPaperHolder.selectedIcon.setVisibility(View.GONE);
            }

        } else if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            loadMoreHolder.position = position;

            // Setting processing before calling the listener means rebinding the same footer does
            // not request the same page again; this method never clears the flag.
            WallPaperItem item = dataList.get(position);
            if (!item.processing) {
                item.processing = true;
                if (listener != null) {
                    listener.onLoadMore(loadMoreHolder);
                }
            }
        } else if (holder instanceof AddHolder) {
            AddHolder addHolder = (AddHolder) holder;
            addHolder.position = position;

            WallPaperItem item = dataList.get(position);
            // With an image set, the tile shows that image and the change-text label in place of
            // the add icon and background.
            if (!TextUtils.isEmpty(item.image)) {
                ImageShow.getInstance().displayImageLocal(mContext, item.image, addHolder.thumbnailView);
                addHolder.addIcon.setVisibility(View.GONE);
                addHolder.addBackground.setVisibility(View.GONE);
                addHolder.localChangeText.setVisibility(View.VISIBLE);
            } else {
                // The drawable is cleared so a recycled view does not keep the image of a previous
                // item.
                addHolder.thumbnailView.setImageDrawable(null);
                addHolder.addIcon.setVisibility(View.VISIBLE);
                addHolder.addBackground.setVisibility(View.VISIBLE);
                addHolder.localChangeText.setVisibility(View.GONE);
            }
            // is selected
            if (item.selected) {
                addHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                addHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of one wallpaper tile, fixes its height and forwards taps with the stored
     * position.
     */
    final class WallPaperHolder extends RecyclerView.ViewHolder {

        int position;
        AppCompatImageView thumbnailView;
        AppCompatImageView downloadIcon;
        AppCompatImageView selectedIcon;
        ProgressBar progressBar;
        AppCompatImageView proIcon;

        public WallPaperHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_small);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            selectedIcon = itemView.findViewById(R.id.iv_ok);
            progressBar = itemView.findViewById(R.id.pb_wait);
            proIcon = itemView.findViewById(R.id.iv_pro);

            // The params come from inflating with the parent and attachToRoot false, so they exist
            // here and only the height changes.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.height = height;
            itemView.setLayoutParams(lp);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItemListener comes from BaseRecyclerAdapter and receives the view and the
                    // position last bound to this holder.
                    if (WallPaperAdapter.this.mItemListener != null) {
                        WallPaperAdapter.this.mItemListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * onLoadMore gets the footer holder that triggered it, and onAddClick carries no position.
     */
    public interface OnWallPaperListener {
        void onLoadMore(LoadMoreHolder loadMoreHolder);

        void onAddClick();
    }

    /**
     * Footer holder; binding it is what triggers paging, and its position is stored but not read
     * by any code in this adapter.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {

        int position;
        TextView loadMoreText;

        public LoadMoreHolder(@NonNull View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.space);
        }
    }

    /**
     * Add-tile holder; it keeps its layout height, and a tap anywhere on it calls onAddClick.
     */
    public class AddHolder extends RecyclerView.ViewHolder {

        int position;
        AppCompatImageView thumbnailView;
        AppCompatImageView selectedIcon;
        AppCompatImageView addIcon;
        View addBackground;
        TextView localChangeText;

        public AddHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_small);
            selectedIcon = itemView.findViewById(R.id.iv_ok);
            addIcon = itemView.findViewById(R.id.iv_add);
            addBackground = itemView.findViewById(R.id.addBg);
            localChangeText = itemView.findViewById(R.id.tv_local_change);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }
}
