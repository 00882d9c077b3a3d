/*
 * Builds a white drop-down menu whose rows are made in code from a list of beans, then shows it
 * under an anchor view with its right edge on the anchor's right edge. The constructor builds all
 * rows at once, and the list is not read again, so adding or removing beans later does not change
 * the rows. Each row has an optional icon, text that takes the spare width, and a check box when
 * the bean asks for one. A row tap closes the window before calling the public listener. A check
 * box change writes the new state into the bean and calls the listener without closing the window.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.model.MenuPopwindowBean;

import java.util.List;

/**
 * Drop-down "more" menu: one row per bean with its icon and text, and a check box for beans that
 * have one.
 */
public class MenuPopWindow extends PopupWindow {

    private Context mContext;
    private List<MenuPopwindowBean> items;
    /**
     * The field is read when an event fires, so it may be set after construction. While it is
     * null, a row tap still dismisses the menu and a check change still updates the bean, but
     * nobody is told.
     */
    public OnMenuItemListener itemListener;

    public interface OnMenuItemListener {
        void onItemClick(MenuPopwindowBean bean);

        void onCheckChanged(MenuPopwindowBean bean);
    }

    public MenuPopWindow(Context context, List<MenuPopwindowBean> items) {
        super(context);
        this.mContext = context;
        this.items = items;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the window dismiss it, and
        // the window takes key focus while it is shown.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        setContentView(buildContent());
    }

    private View buildContent() {
        // Sizes are in dp scaled by density. At density 2.0, pad is 24 px and icons are 40 px. The
        // int cast truncates, so density 2.625 gives 31 and 52.
        float density = mContext.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        int iconSize = (int) (20 * density);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad / 2, 0, pad / 2);
        for (final MenuPopwindowBean bean : items) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // An icon id of 0 means no icon, so the text then starts right at the row padding.
            if (bean.getIcon() != 0) {
                ImageView icon = new ImageView(mContext);
                icon.setImageResource(bean.getIcon());
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconParams.rightMargin = pad;
                row.addView(icon, iconParams);
            }
            TextView text = new TextView(mContext);
            text.setText(bean.getText());
            text.setTextColor(mContext.getResources().getColor(R.color.text_color_t1));
            // Width 0 with weight 1 gives the text all the width left after the icon and check
            // box, which pushes the check box to the row's right end.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (bean.isHasCheck()) {
                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setChecked(bean.isCheck());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The bean is updated before the listener runs, so onCheckChanged already
                        // sees the new value.
                        bean.setCheck(isChecked);
                        if (itemListener != null) {
                            itemListener.onCheckChanged(bean);
                        }
                    }
                });
                row.addView(checkBox);
            }
            // The check box toggles itself; a tap on the row is the item's own action.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes first, so it is gone whatever the listener then does.
                    dismiss();
                    if (itemListener != null) {
                        itemListener.onItemClick(bean);
                    }
                }
            });
            root.addView(row);
        }
        return root;
    }

    /**
     * Shows the menu below the anchor, aligned to its right edge.
     */
    public void show(View anchor) {
        // The content is measured unconstrained to get its natural width. offsetX then lines the
        // menu's right edge up with the anchor's: a 100 px anchor and a 300 px menu give an offset
        // of -200.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int offsetX = anchor.getWidth() - getContentView().getMeasuredWidth();
        showAsDropDown(anchor, offsetX, 0);
    }
}
