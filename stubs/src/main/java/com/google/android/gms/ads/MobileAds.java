// A stand-in for Google Mobile Ads (play-services-ads 19.x) MobileAds: there is no ad network
// here, so initialising only records that it happened.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = context != null;
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
