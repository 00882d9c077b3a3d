// Part of the stand-in for Google Mobile Ads: no ad network is reachable from this build, so
// every load ends, on the main thread, with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
