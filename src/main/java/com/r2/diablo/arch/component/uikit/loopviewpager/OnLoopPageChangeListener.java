package com.r2.diablo.arch.component.uikit.loopviewpager;

/**
 * 无限循环ViewPager对ViewPager onPageChangeListener的拓展
 */
public interface OnLoopPageChangeListener {

    /**
     * @param innerPosition 无限滚动后的原始position
     * @param realPosition  实际的position
     */
    void onPageChange(int innerPosition, int realPosition);

}
