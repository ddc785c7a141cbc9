// Stand-in for youth banner 1.x (com.youth.banner:banner, not served here): the banner page click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
