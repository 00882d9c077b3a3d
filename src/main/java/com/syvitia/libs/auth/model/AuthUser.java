package com.syvitia.libs.auth.model;

/**
 * The account a third-party sign-in returned: its token and user id go to the app's server.
 */
public class AuthUser {
    public String token;
    public String userId;
    public String email;
    public String displayName;
    public String avatarUrl;
}
