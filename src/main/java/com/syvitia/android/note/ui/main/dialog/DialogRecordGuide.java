/*
 * Shows a guide popup with a confirm button that closes the hosting dialog and a privacy entry
 * that opens a security page in the in-app browser. The public dialog field must be set by whoever
 * wraps this view before confirm is tapped, and taps on the background view match no branch, so
 * they leave the popup open.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.browser.BrowserWebActivity;

public class DialogRecordGuide extends RelativeLayout implements View.OnClickListener {

    public Dialog dialog;
    private Context mContext;

    public DialogRecordGuide(Context context) {
        super(context);
        mContext = context;
        View.inflate(getContext(), R.layout.dialog_record_guide, this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.rl_bg).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            dialog.dismiss();

        } else if (id == R.id.ll_privacy) {
            BrowserWebActivity.start(mContext, null, "https://cloud.google.com/security/", false);
        }
    }
}
