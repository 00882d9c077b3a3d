/*
 * Builds a bottom dialog for choosing a note's labels, with every view made in code. Two lists
 * hold the state: allClassify holds the rows shown and selectedClassify the rows checked.
 * refreshList redraws one check box per entry of allClassify after each change, and toggling a
 * check box edits selectedClassify. A typed name is only handed to the listener; the caller later
 * reports the created, changed or refused label through addClassify, updateClassify,
 * removeClassify or onCreateLimit. OK hands a copy of the checked labels to the listener and
 * dismisses the dialog.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the labels of a note: every label with a check box (the note's labels checked), a field to
 * add a new label, and OK.
 */
public class DialogClasslfy extends RelativeLayout implements DialogInterface.OnDismissListener {

    private Context mContext;
    private Dialog dialog;
    private ClassifyListener listener;
    private AccountInfo accountInfo;
    private List<NoteClasslfyInfo> allClassify = new ArrayList<>();
    private List<NoteClasslfyInfo> selectedClassify = new ArrayList<>();
    private LinearLayout listLayout;
    private EditText nameInput;

    /**
     * A new label typed by the user goes to onAddClassify or onCreateClassify (one thing, the name
     * each caller uses; a caller implements one of the two).
     */
    public interface ClassifyListener {
        void onDismiss();

        void onClassifySelected(List<NoteClasslfyInfo> list);

        default void onAddClassify(String name) {
            onCreateClassify(name);
        }

        default void onCreateClassify(String name) {
            onAddClassify(name);
        }
    }

    public DialogClasslfy(Context context, List<NoteClasslfyInfo> selected, ClassifyListener listener, AccountInfo accountInfo) {
        super(context);
        this.mContext = context;
        this.listener = listener;
        this.accountInfo = accountInfo;
        // The note's own labels are listed at once, so they show as checked even before
        // setClassifyData brings the full list.
        if (selected != null) {
            selectedClassify.addAll(selected);
            allClassify.addAll(selected);
        }
        initView();
    }

    private void initView() {
        // This is 16 dp in pixels; the list area below is a fixed 240 dp high and scrolls.
        int pad = (int) (getResources().getDisplayMetrics().density * 16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(mContext);
        title.setText(R.string.home_txt_label_title);
        title.setTextColor(getResources().getColor(R.color.text_color_t1));
        root.addView(title);

        ScrollView scroll = new ScrollView(mContext);
        listLayout = new LinearLayout(mContext);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 240)));

        LinearLayout addRow = new LinearLayout(mContext);
        nameInput = new EditText(mContext);
        nameInput.setHint(R.string.home_txt_label_new);
        nameInput.setSingleLine(true);
        addRow.addView(nameInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView addButton = new TextView(mContext);
        addButton.setText(R.string.home_btn_label_add);
        addButton.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // Blank or whitespace-only names are ignored. A valid name clears the field, and
                // no row is added here.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                nameInput.setText("");
                listener.onAddClassify(name);
            }
        });
        addRow.addView(addButton);
        root.addView(addRow);

        TextView okButton = new TextView(mContext);
        okButton.setText(R.string.index_txt_ok);
        okButton.setTextColor(getResources().getColor(R.color.general_color_2));
        okButton.setGravity(Gravity.END);
        okButton.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is handed over so later changes in the dialog do not reach the caller's
                // list.
                listener.onClassifySelected(new ArrayList<>(selectedClassify));
                dialog.dismiss();
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshList();
    }

    public final void show() {
        // The Dialog is created once and reused by later calls. show must run before OK is tapped,
        // because OK dismisses this dialog.
        if (dialog == null) {
            dialog = DialogUtil.createDialog(getContext(), this, true);
            dialog.setOnDismissListener(this);
        }
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * All labels to choose from; the note's labels stay checked.
     */
    public final void setClassifyData(List<NoteClasslfyInfo> list) {
        allClassify.clear();
        if (list != null) {
            allClassify.addAll(list);
        }
        // Checked labels missing from the new list are appended at its end, so none of them drops
        // out of view.
        for (NoteClasslfyInfo info : selectedClassify) {
            if (indexOf(allClassify, info) < 0) {
                allClassify.add(info);
            }
        }
        refreshList();
    }

    /**
     * A label was created: it is listed and checked.
     */
    public final void addClassify(NoteClasslfyInfo info) {
        // Matching uses indexOf, so a label equal by client id or by name is not added twice.
        if (indexOf(allClassify, info) < 0) {
            allClassify.add(info);
        }
        if (indexOf(selectedClassify, info) < 0) {
            selectedClassify.add(info);
        }
        refreshList();
    }

    /**
     * A label changed (for example got its server id): the listed copy is replaced.
     */
    public final void updateClassify(NoteClasslfyInfo info) {
        int index = indexOf(allClassify, info);
        if (index >= 0) {
            allClassify.set(index, info);
        } else {
            // An unknown label is appended to the listed ones but is not checked.
            allClassify.add(info);
        }
        index = indexOf(selectedClassify, info);
        if (index >= 0) {
            selectedClassify.set(index, info);
        }
        refreshList();
    }

    public final void removeClassify(NoteClasslfyInfo info) {
        int index = indexOf(allClassify, info);
        if (index >= 0) {
            allClassify.remove(index);
        }
        index = indexOf(selectedClassify, info);
        if (index >= 0) {
            selectedClassify.remove(index);
        }
        refreshList();
    }

    /**
     * The server refused a new label because the free limit is reached.
     */
    public final void onCreateLimit(NoteClasslfyInfo info) {
        // A null info only shows the message; otherwise the refused label is first removed from
        // both lists.
        if (info != null) {
            removeClassify(info);
        }
        ToastUtil.show(R.string.home_txt_label_limit);
    }

    /**
     * Matches by object identity first, then by equal non-null client id, then by name when both
     * client ids are null. For example, a listed label with a null client id and name "Work"
     * matches an info with a null client id and name "Work", but not one whose client id is set. A
     * null info matches nothing.
     */
    private static int indexOf(List<NoteClasslfyInfo> list, NoteClasslfyInfo info) {
        if (info == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            NoteClasslfyInfo item = list.get(i);
            if (item == info) {
                return i;
            }
            if (item.getC_client_id() != null && item.getC_client_id().equals(info.getC_client_id())) {
                return i;
            }
            if (item.getC_client_id() == null && info.getC_client_id() == null && TextUtils.equals(item.getName(), info.getName())) {
                return i;
            }
        }
        return -1;
    }

    private void refreshList() {
        // All rows are rebuilt from allClassify, so row order follows that list.
        listLayout.removeAllViews();
        for (final NoteClasslfyInfo info : allClassify) {
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setText(info.getName());
            // The checked state is set before the listener is attached, so building the row does
            // not change selectedClassify.
            checkBox.setChecked(indexOf(selectedClassify, info) >= 0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The label is looked up by the indexOf rules rather than by position, so
                    // toggles stay correct after rows are rebuilt. Checking a label that is
                    // already selected adds nothing.
                    int index = indexOf(selectedClassify, info);
                    if (isChecked && index < 0) {
                        selectedClassify.add(info);
                    } else if (!isChecked && index >= 0) {
                        selectedClassify.remove(index);
                    }
                }
            });
            listLayout.addView(checkBox);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, including after OK and after the dialog is cancelled.
        listener.onDismiss();
    }
}
