/*
 * Inflates the call-end layout into this LinearLayout and keeps its note field for getContent. The
 * close button only reports to the listener, so removing the window is left to whoever set it. The
 * native ad is requested once, while the view is built. The owner should call onClose while the
 * view is still attached, because the keyboard is closed for the field's window token.
 */
package com.syvitia.android.note.desk_float.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.utils.AdManager;

/**
 * Window shown when a call ends, holding the call's notes; getContent returns what it holds. It
 * also shows the small native ad that FloatLogoController preloads (slot 4).
 */
public class PhoneEndView extends LinearLayout {

    public interface PhoneEndListener {
        void onDismiss();
    }

    /**
     * May be null; a close tap then does nothing.
     */
    private PhoneEndListener phoneEndListener;
    private EditText endContent;

    public PhoneEndView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_float_phone_end, this, true);
        endContent = findViewById(R.id.endContent);
        findViewById(R.id.endClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEndListener != null) {
                    phoneEndListener.onDismiss();
                }
            }
        });
        // The container is cast to ViewGroup, so the layout's endAdContainer must be one.
        AdManager.getInstance().showAd((ViewGroup) findViewById(R.id.endAdContainer), 4, ShowAdViewNative.TYPE_SMALL);
    }

    public void setPhoneEndListener(PhoneEndListener listener) {
        this.phoneEndListener = listener;
    }

    public String getContent() {
        // Returns an empty string when nothing was typed, never null.
        return endContent.getText().toString();
    }

    /**
     * Called before the window is removed: closes the keyboard.
     */
    public void onClose() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(endContent.getWindowToken(), 0);
        }
    }
}
