/*
 * Shows SettingChooseInfo rows in a RecyclerView. The title is always shown, and the second line
 * only when desc is non-empty; both use the public gravity field combined with vertical centering.
 * setData copies the given items into the adapter's own list and redraws. A tap on a row reports
 * the view and its current adapter position to onItemClickListener when one is set.
 */
package com.syvitia.android.note.ui.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置选择列表: one row per choice, its text and, when present, its second line.
 */
public class SettingSelectAdapter extends RecyclerView.Adapter<SettingSelectAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The adapter owns this copy: setData clears and refills it, so a caller's later edits to its
     * own list do not reach the adapter.
     */
    private List<SettingChooseInfo> mDataList = new ArrayList<>();
    /**
     * Gravity of the row texts.
     */
    public int gravity = Gravity.CENTER;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SettingSelectAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<SettingChooseInfo> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SettingChooseInfo info = mDataList.get(position);
        holder.titleText.setText(info.text);
        // gravity is read at bind time, so a change applies to rows bound afterwards; for example,
        // Gravity.START gives START | CENTER_VERTICAL.
        holder.titleText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        if (TextUtils.isEmpty(info.desc)) {
            // A recycled holder may still show a previous row's desc, so both branches set the
            // visibility.
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(info.desc);
            holder.descText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound position, because
                // inserts or removals after binding can move the row. NO_POSITION means the row is
                // being removed.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Finds the two text views once, when the holder is created, so binding does not look them up
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }
}
