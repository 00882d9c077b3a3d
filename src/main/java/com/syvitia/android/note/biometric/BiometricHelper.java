/*
 * Picks a fingerprint authenticator by API level and device maker, and reports whether the device
 * can authenticate. API 28 and above on non-Samsung devices gets FingerprintApi28; any other
 * device at API 23 or above, Samsung on 28+ included, gets FingerprintApi23; below 23 no
 * authenticator is set. authenticate calls straight into that authenticator, so canAuthenticate is
 * the check that API 23 or above is present before authenticate is used.
 */
package com.syvitia.android.note.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

/**
 * 生物识别
 */
public final class BiometricHelper {

    private Activity mActivity;
    private BiometricAuthenticator authenticator;

    public static BiometricHelper create(@NonNull Activity activity) {
        return new BiometricHelper(activity);
    }

    private BiometricHelper(@NonNull Activity activity) {
        mActivity = activity;

        // The maker check is case-insensitive, so any Samsung device at API 28 or above takes the
        // API 23 path.
        if (isApi28OrAbove() && !Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            authenticator = new FingerprintApi28(mActivity);
        } else if (isApi23OrAbove()) {
            authenticator = new FingerprintApi23(mActivity);
        }
    }

    public void authenticate(@NonNull AuthCallback callback) {
        // A fresh CancellationSignal is made per call and not returned, so a caller cannot cancel
        // through this class.
        authenticator.authenticate(new CancellationSignal(), callback);
    }

    /**
     * The && chain stops at the SDK check below API 23, so the hardware and enrollment checks,
     * which cast authenticator, never run there.
     */
    public boolean canAuthenticate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && isHardwareDetected()
                && hasEnrolledFingerprints()
                && isKeyguardSecure();
    }

    private boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    private boolean hasEnrolledFingerprints() {
        boolean hasEnrolled = false;
        if (isApi28OrAbove()) {
            FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
            hasEnrolled = (manager != null && manager.hasEnrolledFingerprints());
        } else if (isApi23OrAbove()) {
            // On API 23 to 27 the constructor always made a FingerprintApi23, so the cast holds;
            // its fingerprintManager may be null, which counts as not enrolled.
            FingerprintApi23 fingerprintApi23 = (FingerprintApi23) authenticator;
            if (fingerprintApi23.fingerprintManager != null) {
                hasEnrolled = fingerprintApi23.fingerprintManager.hasEnrolledFingerprints();
            }
        }
        return hasEnrolled;
    }

    private boolean isHardwareDetected() {
        boolean isHardwareDetected = false;
        if (isApi28OrAbove()) {
            FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
            isHardwareDetected = (manager != null && manager.isHardwareDetected());
        } else if (isApi23OrAbove()) {
            // Same cast and null handling as hasEnrolledFingerprints; a null manager counts as no
            // hardware.
            FingerprintApi23 fingerprintApi23 = (FingerprintApi23) authenticator;
            if (fingerprintApi23.fingerprintManager != null) {
                isHardwareDetected = fingerprintApi23.fingerprintManager.isHardwareDetected();
            }
        }
        return isHardwareDetected;
    }

    private static boolean isApi28OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private static boolean isApi23OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Results of an authenticate call arrive through these methods.
     */
    public interface AuthCallback {
        void onSucceeded();

        void onFailed();

        void onError(int errorCode, String errorMessage);

        void onCancel();
    }
}
