package com.syvitia.android.note.desk_float.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;

/**
 * Window shown during a phone call where the user can jot down notes. Typing the first character
 * reports onRecordStart; "open" takes the text into a new note in the app and reports
 * onRecordJump.
 */
public class PhoneRecordView extends LinearLayout {

    public interface PhoneRecordListener {
        void onRecordStart();

        void onRecordJump();
    }

    private PhoneRecordListener phoneRecordListener;
    private EditText recordInput;
    private boolean recordStarted;

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!recordStarted && s.length() > 0) {
                recordStarted = true;
                if (phoneRecordListener != null) {
                    phoneRecordListener.onRecordStart();
                }
            }
        }
    };

    public PhoneRecordView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_float_phone_record, this, true);
        recordInput = findViewById(R.id.recordInput);
        recordInput.addTextChangedListener(inputWatcher);
        findViewById(R.id.recordOpen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInApp();
            }
        });
    }

    public void setPhoneRecordListener(PhoneRecordListener listener) {
        this.phoneRecordListener = listener;
    }

    /**
     * Opens a new image-text note holding the typed text (as plain text), then lets the listener
     * remove this window.
     */
    private void openInApp() {
        String text = recordInput.getText().toString();
        Intent intent = new Intent(getContext(), ImageTextNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("oper_type", NoteContentEvent.OPER_ADD);
        if (!TextUtils.isEmpty(text.trim())) {
            // Same extra as ImageTextNoteActivity.startWithClip, which needs an Activity to start.
            intent.putExtra("oper_note_clip", text);
        }
        getContext().startActivity(intent);
        if (phoneRecordListener != null) {
            phoneRecordListener.onRecordJump();
        }
    }

    /**
     * Called before the window is removed: closes the keyboard and stops listening to the input.
     */
    public void onClose() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(recordInput.getWindowToken(), 0);
        }
        recordInput.removeTextChangedListener(inputWatcher);
    }
}
