package com.syvitia.libs.auth.google;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connection failures of the auto-managed Google sign-in client; the sign-in result itself
 * reports the failure to the caller.
 */
public final class GoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    public static final GoogleConnectionFailedListener INSTANCE = new GoogleConnectionFailedListener();

    private GoogleConnectionFailedListener() {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("GoogleAuth", "onConnectionFailed: " + connectionResult.getErrorCode()
                + " " + connectionResult.getErrorMessage());
    }
}
