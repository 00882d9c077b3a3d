/*
 * Bottom-anchored dialog for a biometric prompt, with a state label, a use-password button and a
 * cancel button. The caller sets the package-private listener, which gets onCancel when cancel is
 * tapped and onDismissed on every dismissal, whatever closed the dialog. setState changes the
 * views for a given state number, so it relies on onCreate having bound those views first.
 */
package com.syvitia.android.note.biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.notification.NotificationHelper;
import com.syvitia.widget.dialog.BaseDialog;

public final class BiometricPromptDialog extends BaseDialog {
    private TextView stateTextView;
    private TextView usePasswordButton;
    private TextView cancelButton;

    DialogListener listener;

    private BiometricPromptDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public static BiometricPromptDialog create(@NonNull Context context) {
        return new BiometricPromptDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_biometric_prompt);

        View rootView = findViewById(R.id.root_view);
        // The root view is marked not clickable.
        rootView.setClickable(false);

        stateTextView = findViewById(R.id.state_tv);
        usePasswordButton = findViewById(R.id.use_password_btn);
        cancelButton = findViewById(R.id.cancel_btn);

        usePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use-password only dismisses, so the listener sees onDismissed without onCancel.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel();
                }
                // onCancel runs before dismiss, so the listener receives onCancel and then
                // onDismissed.
                dismiss();
            }
        });

        Window window = getWindow();
        if (window != null) {
            // Full width and content height, pinned to the bottom with decor padding removed; the
            // changed attributes take effect only when setAttributes is called last.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottomDialogAnimStyle);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(lp);
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (null != listener) {
                    listener.onDismissed();
                }
            }
        });
    }

    /**
     * States 1 and 2 only show cancel, 3 also recolors the state text, 4 also cancels notification
     * 1 and closes the dialog; any other value changes nothing.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                stateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_t5));
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                cancelButton.setVisibility(View.VISIBLE);
                NotificationHelper.cancel(getContext(), 1);
                // The isShowing guard skips dismiss when the dialog is not on screen, so
                // onDismissed is not fired from here in that case.
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    public interface DialogListener {
        void onCancel();
        void onDismissed();
    }
}
