/*
 * Stand-in for the banner library's OnBannerListener (com.youth.banner is not served here).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
