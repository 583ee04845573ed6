/*
 * PagerAdapter that builds each page through a holder from NGLoopViewHolderCreator. The holder
 * creates an IViewHolder, is stored as its tag, and fills it with the data item at that position.
 * Created IViewHolders are tracked in mViewList while their views are in the container and are
 * dropped in destroyItem. The page object given to ViewPager is the view itself, which
 * isViewFromObject compares by identity.
 */
package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NGLoopPagerAdapter<V extends IViewHolder, D> extends PagerAdapter {

    public List<D> mData;
    private NGLoopViewHolderCreator<V, D> mHolderCreator;
    private List<V> mViewList = new ArrayList<>();

    public NGLoopPagerAdapter(NGLoopViewHolderCreator<V, D> holderCreator, List<D> data) {
        mHolderCreator = holderCreator;
        mData = data;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        // onDestroyView runs only when the view's own tag holds the holder; getViewHolder sets the
        // tag through IViewHolder.setTag, so this depends on how the holder stores it.
        if (view.getTag() instanceof NGLoopViewPagerViewHolder) {
            NGLoopViewPagerViewHolder holder = (NGLoopViewPagerViewHolder) view.getTag();
            holder.onDestroyView();
        }

        container.removeView(view);
        // Removes only the first tracked entry whose view is this one.
        for (int i = 0; i < mViewList.size(); i++) {
            if (mViewList.get(i).getView() == view) {
                mViewList.remove(i);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // Reads mData directly, so the list must be non-null here.
        return mData.size();
    }

    public V getViewHolder(int position, V convertView, ViewGroup container) {
        NGLoopViewPagerViewHolder holder;
        V viewHolder;

        // instantiateItem always passes null, so every page gets a fresh holder; the other branch
        // recovers the holder from the tag.
        if (convertView == null) {
            holder = mHolderCreator.createHolder();
            viewHolder = (V) holder.createViewHolder(container.getContext(), container);
            viewHolder.setTag(holder);
        } else {
            viewHolder = convertView;
            holder = (NGLoopViewPagerViewHolder) viewHolder.getTag();
        }

        // With empty or null data the view is returned unfilled.
        if (null != mData && !mData.isEmpty()) {
            holder.updateUI(container.getContext(), viewHolder, mData.get(position));
        }

        return viewHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setData(List<D> bannerVoList) {
        setData(bannerVoList, false);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        V holder = getViewHolder(position, null, container);
        container.addView(holder.getView());
        mViewList.add(holder);
        return holder.getView();
    }

    /**
     * Mutates in place the list given to the constructor. It appends, clearing first when
     * isCleared, and sends no change notification.
     */
    public void setData(List<D> bannerVoList, boolean isCleared) {
        if (isCleared) {
            mData.clear();
        }

        mData.addAll(bannerVoList);
    }
}
