/*
 * Backs an AdapterView with a list of LocaleBean rows. Each row shows the bean's name, and the
 * select icon is visible only when isSelect is true. setData swaps in the caller's list, or an
 * empty one for null, and asks the list to redraw. getView reuses a recycled row when it is given
 * one and inflates item_locale otherwise.
 */
package com.syvitia.android.note.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.LocaleBean;

import java.util.ArrayList;

/**
 * 语言列表: the language name, with a mark on the selected one.
 */
public class LocaleAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<LocaleBean> mDataList = new ArrayList<>();

    public LocaleAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<LocaleBean> list) {
        // The caller's list is kept by reference and is not copied, so later edits to it appear at
        // the next redraw.
        mDataList = list == null ? new ArrayList<LocaleBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public LocaleBean getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so the same bean can get a different id after
        // setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_locale, parent, false);
        }
        LocaleBean bean = getItem(position);
        TextView nameText = convertView.findViewById(R.id.tv_locale_name);
        ImageView selectIcon = convertView.findViewById(R.id.iv_locale_select);
        nameText.setText(bean.name);
        // INVISIBLE rather than GONE keeps the icon's space in the row, so the layout does not
        // shift when the selection moves.
        selectIcon.setVisibility(bean.isSelect ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
