/*
 * Forwards every page-change event from a ViewPager to a MagicIndicator, so the indicator follows
 * the pager's scroll offset, selected page and scroll state without each screen repeating the
 * listener code.
 */
package com.zenmeno.share.maintenance.view.pager_indicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    /**
     * 绑定磁性指示器和view pager，防止重复实现代码
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // setOnPageChangeListener keeps a single listener on the pager, so calling bind replaces
        // any listener set this way before, and a later call of this kind replaces the indicator
        // link.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
