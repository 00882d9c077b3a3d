package com.syvitia.base.lifecycle;

/**
 * The owner of request callbacks (a screen or its presenter). Once it is destroyed, results of
 * its requests are no longer delivered to it. An Activity gets {@link #isDestroyed()} from
 * android.app.Activity.
 */
public interface CallbackOwner {

    /** True once the owner is finished and should receive no more callbacks. */
    boolean isDestroyed();
}
