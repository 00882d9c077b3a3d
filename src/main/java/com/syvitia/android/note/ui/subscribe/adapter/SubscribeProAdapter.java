/*
 * Lists PayItem plans from BaseRecyclerAdapter's dataList, each shown as a name and a price made
 * of currency plus after_price. setData copies the items in and redraws. A tap reports the row's
 * current adapter position to onItemClickListener, which maps it back to a plan itself. No
 * selection state is tracked here.
 */
package com.syvitia.android.note.ui.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.module.note.model.PayItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List of plans; a tap on a plan reports its position to onItemClickListener.
 */
public class SubscribeProAdapter extends BaseRecyclerAdapter<PayItem, SubscribeProAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be set after binding, because the click handler reads it at tap time; a tap while it is
     * null is ignored.
     */
    public OnItemClickListener onItemClickListener;

    public SubscribeProAdapter(Context context) {
        super(context);
    }

    public void setData(ArrayList<PayItem> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_pro, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        PayItem item = dataList.get(position);
        holder.nameView.setText(item.name);
        // The price text is the currency, a space, and then after_price as String.valueOf renders
        // it.
        holder.priceView.setText(String.format(Locale.US, "%s %s", item.currency, String.valueOf(item.after_price)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at tap time because the bound position can go stale
                // after inserts or removals; NO_POSITION is skipped.
                int clicked = holder.getAdapterPosition();
                if (clicked != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(clicked);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
        }
    }
}
