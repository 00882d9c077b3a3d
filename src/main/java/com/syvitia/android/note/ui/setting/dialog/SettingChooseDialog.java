/*
 * A bottom dialog that lists SettingChooseInfo choices through a SettingSelectAdapter. create()
 * builds and shows it; setData, called afterwards, stores the list and passes it to the adapter,
 * which copies it for display. A row tap maps the adapter position back into the dialog's own
 * mDataList and hands that item to chooseListener without dismissing. The cancel button and a
 * touch outside both dismiss the dialog. The window is stretched to full width, pinned to the
 * bottom and given bottomDialogAnimStyle.
 */
package com.syvitia.android.note.ui.setting.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.setting.adapter.SettingSelectAdapter;
import com.syvitia.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置选择弹窗: a bottom list of choices. create() shows it at once; the rows come with setData,
 * and a tap reports the chosen item to chooseListener. The listener closes the dialog.
 */
public class SettingChooseDialog extends BaseDialog {
    private SettingSelectAdapter selectAdapter;
    /**
     * Kept alongside the adapter's copy so a click position resolves to the caller's own object;
     * it starts empty, so the lookup has a list before setData runs.
     */
    private List<SettingChooseInfo> mDataList = new ArrayList<>();
    public ChooseListener chooseListener;

    public interface ChooseListener {
        void onChoose(SettingChooseInfo chooseInfo);
    }

    public static SettingChooseDialog create(Context context) {
        SettingChooseDialog dialog = new SettingChooseDialog(context);
        dialog.show();
        return dialog;
    }

    private SettingChooseDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_setting_choose);
        setCanceledOnTouchOutside(true);

        RecyclerView recyclerView = findViewById(R.id.rv_choose);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        selectAdapter = new SettingSelectAdapter(context);
        recyclerView.setAdapter(selectAdapter);
        selectAdapter.onItemClickListener = new SettingSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The size check covers a position from the adapter's copy that lies past the end
                // of this list, for example if the caller shortened its list after setData.
                if (chooseListener != null && position < mDataList.size()) {
                    chooseListener.onChoose(mDataList.get(position));
                }
            }
        };
        findViewById(R.id.tv_choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottomDialogAnimStyle);
            // Clears the decor view's padding so the content fills the full width set above.
            window.getDecorView().setPadding(0, 0, 0, 0);
            // The edits to lp take effect only through this call.
            window.setAttributes(lp);
        }
    }

    public void setData(List<SettingChooseInfo> list) {
        mDataList = list == null ? new ArrayList<SettingChooseInfo>() : list;
        selectAdapter.setData(mDataList);
    }
}
