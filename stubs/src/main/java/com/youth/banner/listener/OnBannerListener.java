// A stand-in for youth banner 1.4 (com.youth.banner) OnBannerListener: a tap on a page.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
