/*
 * Presents the wrapped PagerAdapter to a ViewPager with realCount + 2 inner positions and converts
 * each position-bearing call to a real position before delegating. When boundary caching is on,
 * destroyItem parks items at four positions near either end in a SparseArray instead of destroying
 * them, and instantiateItem hands a parked item back once. A data change in the wrapped adapter
 * drops every parked item and re-notifies the pager, keeping the counts in step.
 */
package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps a pager adapter with one extra page at each end: inner 0 is the last real page and inner
 * realCount + 1 the first, so the pager can scroll on past either end. With boundary caching the
 * pages at the ends are kept rather than destroyed, and reused when shown again.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter mAdapter;
    /**
     * Parked items keyed by inner position; each is handed out at most once, since instantiateItem
     * removes it.
     */
    private final SparseArray<Object> mBoundaryItems = new SparseArray<>();
    /**
     * Turning it off leaves already parked items in place; instantiateItem ignores them while it
     * is off, and only a data change clears them.
     */
    private boolean mBoundaryCaching;

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Cleared before notifying, so items built from the old data are never handed back
                // after the change.
                mBoundaryItems.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
    }

    public PagerAdapter getRealAdapter() {
        return mAdapter;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    public int toRealPosition(int position) {
        int realCount = getRealCount();
        // Zero real pages short-circuits to 0, so LoopViewPager.toRealPosition is never called
        // with a count of 0.
        return realCount == 0 ? 0 : LoopViewPager.toRealPosition(position, realCount);
    }

    public int toInnerPosition(int realPosition) {
        // Produces only real-page slots: real 0 maps to inner 1 and real realCount - 1 to inner
        // realCount, never to the two extra ends.
        return realPosition + 1;
    }

    private boolean isBoundary(int position) {
        // Covers both extra ends plus the first and last real pages: with 3 real pages inner 0, 1,
        // 3 and 4 are boundary and only 2 is not; with 1 real page all of 0, 1 and 2 are.
        return position == 0 || position == 1 || position == getRealCount() || position == getRealCount() + 1;
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // An empty adapter shows no pages instead of two extra ones; 3 real pages give 5.
        return realCount == 0 ? 0 : realCount + 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Reuse is by inner position only: an item parked at inner 4 is not offered at inner 1,
        // even when both map to the same real page, and the wrapped adapter is not asked to build
        // one.
        if (mBoundaryCaching && mBoundaryItems.get(position) != null) {
            Object item = mBoundaryItems.get(position);
            mBoundaryItems.remove(position);
            return item;
        }
        return mAdapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Boundary items skip the wrapped destroyItem, so their views stay alive until
        // instantiateItem takes them back at that position or a data change drops them.
        if (mBoundaryCaching && isBoundary(position)) {
            mBoundaryItems.put(position, object);
            return;
        }
        mAdapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
        // Delegated unchanged because every item, parked or not, came from the wrapped adapter's
        // instantiateItem.
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The wrapped adapter gets the real position, so a primary item at an extra end is
        // reported as the real page it maps to.
        mAdapter.setPrimaryItem(container, toRealPosition(position), object);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }
}
