// A stand-in for Google Mobile Ads (play-services-ads 19.x) RewardItem.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
