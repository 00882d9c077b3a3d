package com.syvitia.libs.auth;

import com.syvitia.libs.auth.model.AuthUser;

/**
 * Result of a third-party sign-in (Google, Facebook).
 */
public interface AuthListener {
    void onProfileLoaded(AuthUser user);

    void onCancel();

    void onError(Exception e);
}
