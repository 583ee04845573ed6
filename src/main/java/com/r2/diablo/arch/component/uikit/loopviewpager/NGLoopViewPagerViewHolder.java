package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 用于{@link NGLoopViewPager}中对应条目的 ViewHolder，
 * 该 ViewHolder 由外部填充 view， 关联到 ViewPager view
 * 中
 *
 * @param <V> 继承于{@link IViewHolder} 外部自定义的 ViewHolder， 该接口和
 *            {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} 类似
 * @param <D> 外部 View 中对应的数据类型
 */
public interface NGLoopViewPagerViewHolder<V extends IViewHolder, D> {

    /**
     * Called once per page to build its wrapper; the adapter then tags the wrapper with this
     * holder.
     */
    V createViewHolder(Context context, ViewGroup parent);

    void onDestroyView();

    /**
     * Called with the page's data item each time a page is built; skipped when the data list is
     * empty.
     */
    void updateUI(Context context, V convertView, D data);

}
