/*
 * Adapter data observer for the home note list that logs a fixed message on each full data change
 * and hides the goTop view, skipping the hide when goTopLayout is null. Only onChanged is
 * overridden, so item-range notifications such as notifyItemMoved leave the button as it is.
 */
package com.syvitia.android.note.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.util.Logger;

final class MainHomeActivity$48 extends RecyclerView.AdapterDataObserver {
    final MainHomeActivity activity;

    MainHomeActivity$48(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    public final void onChanged() {
        super.onChanged();
        Logger.log("\u9996\u9875\u6570\u636e\u53d1\u751f\u53d8\u5316\u4e86");
        if (this.activity.goTopLayout != null) {
            // Any full data change hides the go-to-top button.
            this.activity.goTopLayout.findViewById(R.id.goTop).setVisibility(View.GONE);
        }
    }
}
