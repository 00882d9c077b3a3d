/*
 * Fills a comparison table of SubscribeRow items, using the list and context held by
 * BaseRecyclerAdapter. setItems copies the rows into dataList and redraws. Each bound row shows
 * its name. A showSelect row blanks the free column, hides the Pro text and shows the tick image.
 * Any other row shows content1 and content2 as the free and Pro texts, with the tick hidden.
 */
package com.syvitia.android.note.ui.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.subscribe.bean.SubscribeRow;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * The free-vs-Pro table: name, free value, Pro value; a showSelect row ticks the Pro column.
 */
public class SubscribeDiffAdapter extends BaseRecyclerAdapter<SubscribeRow, SubscribeDiffAdapter.ViewHolder> {

    public SubscribeDiffAdapter(Context context) {
        super(context);
    }

    public void setItems(List<SubscribeRow> list) {
        // Copies into the base adapter's list, so the caller's list is not kept.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_diff, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubscribeRow row = dataList.get(position);
        holder.nameView.setText(row.name);
        if (row.showSelect) {
            // Every view is set in both branches because holders are recycled; otherwise a row
            // bound after a showSelect row would keep its blank text and visible tick.
            holder.freeView.setText("");
            holder.proView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.freeView.setText(row.content1);
            holder.proView.setText(row.content2);
            holder.proView.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.GONE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView freeView;
        TextView proView;
        ImageView selectView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            freeView = itemView.findViewById(R.id.tv_content1);
            proView = itemView.findViewById(R.id.tv_content2);
            selectView = itemView.findViewById(R.id.iv_select);
        }
    }
}
