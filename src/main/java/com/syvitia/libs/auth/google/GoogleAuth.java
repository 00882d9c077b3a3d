package com.syvitia.libs.auth.google;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.syvitia.libs.auth.AuthListener;

/**
 * Google sign-in of one screen. The screen builds {@link #apiClient} (auto-managed by the
 * activity), starts the sign-in intent and hands the result to {@link #listener}.
 */
public class GoogleAuth {
    public AuthListener listener;
    public GoogleApiClient apiClient;
    public String clientId;
    public Activity activity;

    public GoogleAuth(Activity activity, String clientId) {
        this.activity = activity;
        this.clientId = clientId;
    }

    /**
     * Releases the client of the last sign-in, so the next one can be auto-managed again.
     */
    public void free() {
        if (apiClient != null) {
            if (activity instanceof FragmentActivity) {
                apiClient.stopAutoManage((FragmentActivity) activity);
            }
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
