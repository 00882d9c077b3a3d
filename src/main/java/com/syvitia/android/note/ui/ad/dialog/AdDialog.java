/*
 * The factories capture the title, text, icon, button label and listener into final fields.
 * onCreate binds them to the views when the dialog is first shown. An empty title or text hides
 * its view, a null icon hides the image, and an empty button label keeps the layout's own text.
 * The int-based show turns resource ids into values, with 0 meaning none, and passes them to the
 * String-based show. That version shows the dialog unless its Activity is finishing. A button tap
 * dismisses the dialog and then calls the listener.
 */
package com.syvitia.android.note.ui.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsinnova.android.note.R;

/**
 * A small result dialog around the ads and ad-free offers: an optional icon, a title, a text and
 * one button. The button closes the dialog and tells the listener.
 */
public class AdDialog extends Dialog {

    /**
     * The user tapped the dialog's button.
     */
    public interface AdDialogListener {
        void onConfirm();
    }

    /**
     * Used only in onCreate.
     */
    private final CharSequence mTitle;
    private final CharSequence mContent;
    private final Drawable mIcon;
    private final CharSequence mButton;
    private final AdDialogListener mListener;

    private AdDialog(Context context, CharSequence title, CharSequence content, Drawable icon,
                     CharSequence button, AdDialogListener listener) {
        super(context);
        mTitle = title;
        mContent = content;
        mIcon = icon;
        mButton = button;
        mListener = listener;
    }

    /**
     * Builds the dialog without showing it; the caller calls show.
     */
    public static AdDialog create(Context context, String title, String content, Drawable icon,
                                  String button, AdDialogListener listener) {
        return new AdDialog(context, title, content, icon, button, listener);
    }

    public static AdDialog show(Context context, String title, String content, Drawable icon,
                                int buttonRes, AdDialogListener listener) {
        AdDialog dialog = new AdDialog(context, title, content, icon, context.getString(buttonRes), listener);
        // A context that is not an Activity is always shown; an Activity only while it isn't
        // finishing. The dialog is returned either way.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static AdDialog show(Context context, int titleRes, int contentRes, int iconRes,
                                int buttonRes, AdDialogListener listener) {
        // An id of 0 gives null, so that part is hidden in onCreate. buttonRes has no such case
        // and must be a real string id.
        Drawable icon = iconRes != 0 ? context.getResources().getDrawable(iconRes) : null;
        return show(context, titleRes != 0 ? context.getString(titleRes) : null,
                contentRes != 0 ? context.getString(contentRes) : null, icon, buttonRes, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ad_dialog);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView iconView = findViewById(R.id.ad_dialog_icon);
        TextView titleView = findViewById(R.id.ad_dialog_title);
        TextView contentView = findViewById(R.id.ad_dialog_content);
        Button button = findViewById(R.id.ad_dialog_button);

        if (mIcon != null) {
            iconView.setImageDrawable(mIcon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        bindText(titleView, mTitle);
        bindText(contentView, mContent);
        // An empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(mButton)) {
            button.setText(mButton);
        }
        button.setOnClickListener(v -> {
            // The dialog is dismissed first and the listener runs after it.
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        });
    }

    private static void bindText(TextView view, CharSequence text) {
        // Null or empty text hides the view, so no blank row is left in the layout.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
