/*
 * Sets up Facebook login for one activity and turns its outcome into AuthListener calls. The
 * constructor initialises the SDK if needed, creates a callback manager and builds a LoginButton
 * that requests public_profile and email, with its callback registered on that manager. The
 * activity must pass its activity results to callbackManager, or the callback never fires. On
 * success an AuthUser with only the token and user id is sent on; cancel and error pass straight
 * through.
 */
package com.syvitia.libs.auth.fb;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syvitia.libs.auth.AuthListener;
import com.syvitia.libs.auth.model.AuthUser;

import java.util.Arrays;

/**
 * Facebook sign-in of one screen: a hidden LoginButton the screen clicks, its callbacks going
 * through {@link #callbackManager} (fed from onActivityResult) to {@link #listener}.
 */
public class FacebookAuth {
    public AccessTokenTracker tokenTracker;
    public AuthListener listener;
    public LoginButton loginButton;
    public CallbackManager callbackManager;

    public FacebookAuth(Activity activity, AuthListener listener) {
        this.listener = listener;
        // The SDK is initialised once per process; later instances reuse its state.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        loginButton = new LoginButton(activity);
        loginButton.setPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // Only token and userId are filled in; email, displayName and avatarUrl stay null.
                AuthUser user = new AuthUser();
                user.token = accessToken.getToken();
                user.userId = accessToken.getUserId();
                // The listener field is read when the callback fires, so it can be replaced or set
                // to null to drop results.
                if (FacebookAuth.this.listener != null) {
                    FacebookAuth.this.listener.onProfileLoaded(user);
                }
            }

            @Override
            public void onCancel() {
                if (FacebookAuth.this.listener != null) {
                    FacebookAuth.this.listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (FacebookAuth.this.listener != null) {
                    FacebookAuth.this.listener.onError(error);
                }
            }
        });
    }
}
