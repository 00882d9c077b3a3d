package com.syvitia.app.framework.wl.ui.widget.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses create and bind the rows; the list, the
 * context and an item click listener live here.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    public List<T> dataList = new ArrayList<>();
    public OnItemClickListener mItemListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /** Appends the items and redraws the list. */
    public void addItems(List<T> items) {
        if (items != null) {
            dataList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Empties the list and redraws it. */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /** Moves a dragged row one step: swaps it with its neighbour in the list and on screen. */
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < dataList.size() && toPosition < dataList.size()) {
            Collections.swap(dataList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }
}
