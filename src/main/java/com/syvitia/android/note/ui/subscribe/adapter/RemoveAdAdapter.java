/*
 * Shows remove-ads PayItem plans with a single radio-style selection held in selectedPosition.
 * setItems keeps the given list and resets the selection to 0 when it points past the end. Binding
 * checks the radio button and marks the row selected only at selectedPosition. A tap on a
 * different row moves selectedPosition and rebinds just the old and new rows, which is what clears
 * the previous check.
 */
package com.syvitia.android.note.ui.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.module.note.model.PayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid of the remove-ads plans; a tap selects a plan, and selectedPosition is the one bought.
 */
public class RemoveAdAdapter extends RecyclerView.Adapter<RemoveAdAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Public and kept by reference: the list passed to setItems is held, not copied.
     */
    public List<PayItem> items = new ArrayList<>();
    /**
     * The index into items of the chosen plan. It starts at 0, and within this class it changes
     * only on a tap or through the reset in setItems.
     */
    public int selectedPosition;

    public RemoveAdAdapter(Context context) {
        mContext = context;
    }

    public void setItems(ArrayList<PayItem> list) {
        items = list == null ? new ArrayList<PayItem>() : list;
        // For example, selection 3 with a new list of 2 plans becomes 0; an empty list also gives
        // 0, which then matches no row.
        if (selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_remove_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        PayItem item = items.get(position);
        holder.nameView.setText(item.name);
        // Joins currency and after_price with a space; for example, if currency is "USD" and
        // after_price is 2.99, the text is "USD 2.99".
        holder.priceView.setText(String.format(Locale.US, "%s %s", item.currency, String.valueOf(item.after_price)));
        holder.selectView.setChecked(position == selectedPosition);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                // Tapping the row that is already selected does nothing, and NO_POSITION covers a
                // row that is being removed.
                if (clicked == RecyclerView.NO_POSITION || clicked == selectedPosition) {
                    return;
                }
                int old = selectedPosition;
                selectedPosition = clicked;
                // Only these two rows are rebound: the old one loses its check and the new one
                // gains it, without refreshing the whole list.
                notifyItemChanged(old);
                notifyItemChanged(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton selectView;
        TextView nameView;
        TextView priceView;

        ViewHolder(View itemView) {
            super(itemView);
            selectView = itemView.findViewById(R.id.rb_select);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
        }
    }
}
