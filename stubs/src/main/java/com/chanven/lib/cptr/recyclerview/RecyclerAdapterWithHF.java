// A stand-in for CommonPullToRefresh's RecyclerAdapterWithHF (com.chanven.lib.cptr), which no Maven registry serves.
package com.chanven.lib.cptr.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views before and footer views after its rows.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 7898;
    private static final int TYPE_FOOTER = 7899;

    private final RecyclerView.Adapter mAdapter;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadSize(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + getHeadSize() + i, toPosition + getHeadSize() + i);
                }
            }
        });
    }

    public int getHeadSize() {
        return mHeaders.size();
    }

    public int getFootSize() {
        return mFooters.size();
    }

    public void addHeader(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        mFooters.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getHeadSize() + mAdapter.getItemCount() + getFootSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadSize()) {
            return TYPE_HEADER;
        }
        int inner = position - getHeadSize();
        if (inner < mAdapter.getItemCount()) {
            return mAdapter.getItemViewType(inner);
        }
        return TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        int inner = position - getHeadSize();
        if (inner >= 0 && inner < mAdapter.getItemCount()) {
            return mAdapter.getItemId(inner);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HFViewHolder(frame);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            View view = type == TYPE_HEADER ? mHeaders.get(position)
                    : mFooters.get(position - getHeadSize() - mAdapter.getItemCount());
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.removeAllViews();
                frame.addView(view);
            }
            return;
        }
        mAdapter.onBindViewHolder(holder, position - getHeadSize());
    }

    static final class HFViewHolder extends RecyclerView.ViewHolder {
        HFViewHolder(View itemView) {
            super(itemView);
        }
    }
}
