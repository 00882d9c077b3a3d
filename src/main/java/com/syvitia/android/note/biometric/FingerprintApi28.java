/*
 * Runs one biometric check through the platform BiometricPrompt, which draws its own sheet, so no
 * app dialog is involved. The prompt's title, description and Cancel button text come from string
 * resources. Both the Cancel button and the authentication callback run on the activity's main
 * executor, so every result reaches the caller's AuthCallback on the main thread.
 */
package com.syvitia.android.note.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.appsinnova.android.note.R;

import java.util.concurrent.Executor;

/**
 * 指纹识别 (API 28+): the platform BiometricPrompt.
 */
@RequiresApi(Build.VERSION_CODES.P)
class FingerprintApi28 implements BiometricAuthenticator {

    private Activity mActivity;

    FingerprintApi28(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void authenticate(@NonNull final CancellationSignal cancellationSignal, @NonNull final BiometricHelper.AuthCallback callback) {
        Executor executor = mActivity.getMainExecutor();
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.settings_txt_fingerprint_title))
                .setDescription(mActivity.getString(R.string.settings_txt_fingerprint_desc))
                .setNegativeButton(mActivity.getString(R.string.index_txt_cancel), executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .build();
        prompt.authenticate(cancellationSignal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel by the user or by the system, including one made through the
                // CancellationSignal, reaches the caller as onCancel rather than onError; any
                // other code goes on with its text, and a null text stays null.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                    callback.onCancel();
                    return;
                }
                callback.onError(errorCode, errString == null ? null : errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }

            // A biometric that was read but not matched; the prompt stays up, so this can repeat
            // before a success or an error.
            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }
        });
    }
}
