package com.syvitia.app.framework.util.permission;

/**
 * Result of a runtime permission request made through PermissionHelper.
 */
public abstract class PermissionCallback {

    /** Every requested permission is granted. */
    public abstract void onGranted();

    /** A permission was refused; the name of the (first) refused permission is passed. */
    public abstract void onDenied(String permission);
}
