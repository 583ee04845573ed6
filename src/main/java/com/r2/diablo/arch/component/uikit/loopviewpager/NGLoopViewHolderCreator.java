package com.r2.diablo.arch.component.uikit.loopviewpager;

/**
 * {@link androidx.viewpager.widget.PagerAdapter} 中条目对应的
 * ViewHolder 创建接口
 */
public interface NGLoopViewHolderCreator<V extends IViewHolder, D> {

    /**
     * Called once for every instantiated page; the holder returned stays with that page.
     */
    NGLoopViewPagerViewHolder<V, D> createHolder();

}
