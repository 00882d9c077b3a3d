/*
 * Runs one fingerprint scan with FingerprintManager and mirrors it in BiometricPromptDialog.
 * authenticate builds a cipher, shows the dialog, then starts the scan with the cipher wrapped in
 * a CryptoObject. Each scan event sets the dialog's state and is passed on to the caller's
 * AuthCallback. The CancellationSignal is shared by both sides: closing the dialog cancels it, and
 * the scan's error callback checks it to drop the error that this cancel produces.
 */
package com.syvitia.android.note.biometric;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import javax.crypto.Cipher;

/**
 * 指纹识别 (API 23-27, and Samsung): FingerprintManager with a keystore cipher, shown in
 * BiometricPromptDialog.
 */
@RequiresApi(Build.VERSION_CODES.M)
class FingerprintApi23 implements BiometricAuthenticator {

    private Activity mActivity;
    FingerprintManager fingerprintManager;

    FingerprintApi23(Activity activity) {
        mActivity = activity;
        // Read once, at construction, and used for every scan this object starts.
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override
    public void authenticate(@NonNull final CancellationSignal cancellationSignal, @NonNull final BiometricHelper.AuthCallback callback) {
        Cipher cipher;
        // A cipher failure ends the call here with error code -1 and the exception's message; no
        // dialog is shown and no scan is started.
        try {
            cipher = new CryptoObjectHelper().createCipher(true);
        } catch (Exception e) {
            callback.onError(-1, e.getMessage());
            return;
        }

        final BiometricPromptDialog dialog = BiometricPromptDialog.create(mActivity);
        dialog.listener = new BiometricPromptDialog.DialogListener() {
            // A cancel in the dialog reaches the caller as a cancel; stopping the scan itself is
            // left to onDismissed.
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onDismissed() {
                // Closing the sheet in any way ends the scan.
                if (!cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
            }
        };
        dialog.show();
        dialog.setState(1);

        // Started only after the dialog is shown, so every scan event finds the dialog open to
        // update; the flags are 0.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // A cancel made by the dialog itself is no error for the caller.
                        if (cancellationSignal.isCanceled()) {
                            return;
                        }
                        dialog.setState(3);
                        callback.onError(errorCode, errString == null ? null : errString.toString());
                    }

                    // A recoverable sensor problem only updates the dialog; the caller is not
                    // told.
                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        dialog.setState(2);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        dialog.setState(4);
                        callback.onSucceeded();
                    }

                    // A finger that was read but not recognised; the scan keeps running, so the
                    // caller can get this several times before a success or an error.
                    @Override
                    public void onAuthenticationFailed() {
                        dialog.setState(2);
                        callback.onFailed();
                    }
                }, null);
    }
}
