/*
 * Contract for running a biometric check that the given cancellation signal can stop, reporting
 * results to the callback.
 */
package com.syvitia.android.note.biometric;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;

interface BiometricAuthenticator {
    void authenticate(@NonNull final CancellationSignal cancellationSignal, @NonNull final BiometricHelper.AuthCallback BiometricAuthenticationCallback);
}
