/*
 * ViewPager that wraps any PagerAdapter in LoopPagerAdapterWrapper so pages appear to cycle, and
 * converts between the wrapper's inner positions and the real item indices. getCurrentItem,
 * setCurrentItem, setAdapter and selection callbacks use real indices, while the superclass works
 * on inner ones. A private listener, registered on the superclass at construction, forwards
 * callbacks to the stored outer listeners. When motion stops on the first or last inner page, it
 * re-selects the matching real item without animation. The page transformer is cached so it can be
 * removed during that jump and restored afterwards.
 */
package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

@SuppressWarnings("deprecation") public class LoopViewPager extends ViewPager {

    private static final boolean DEFAULT_BOUNDARY_CASHING = false;
    /**
     * Set by setOnPageChangeListener instead of being registered on the superclass; the internal
     * listener forwards converted callbacks to it.
     */
    public ViewPager.OnPageChangeListener mOuterPageChangeListener;
    public OnLoopPageChangeListener mOnLoopPageChangeListener;

    private LoopPagerAdapterWrapper mAdapter;
    private ViewPager.PageTransformer mTransformer;
    /**
     * Remembered so that an adapter set later gets the same setting.
     */
    private boolean mBoundaryCaching = DEFAULT_BOUNDARY_CASHING;
    private boolean mReverseDrawingOrder;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must go through super, because the overridden setOnPageChangeListener only stores the
        // outer listener.
        super.setOnPageChangeListener(onPageChangeListener);
    }

    // inner to real, e.g. with 3 items: 0, 1, 2, 3, 4 => 2, 0, 1, 2, 0
    public static int toRealPosition(int position, int realCount) {
        // Inner position 0 maps to the last real item. realCount must be positive, since positions
        // of 1 or more are taken modulo it.
        position = position - 1;
        if (position < 0) {
            position += realCount;
        } else {
            position = position % realCount;
        }
        return position;
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        // Each added listener is wrapped so that onPageSelected receives a real index; scroll and
        // state callbacks pass through unchanged, so their positions stay inner.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(mAdapter.toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public PagerAdapter getAdapter() {
        // Hands back the caller's adapter, not the wrapper, or null before any adapter is set.
        return mAdapter != null ? mAdapter.getRealAdapter() : mAdapter;
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    /**
     * These helpers let the internal listener reach the superclass methods directly, bypassing
     * this class's overrides.
     */
    private void superSetPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    private int superGetCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        forceLayout();
        requestLayout();
    }

    public void setAdapter(PagerAdapter adapter, int position) {
        mAdapter = new LoopPagerAdapterWrapper(adapter);
        mAdapter.setBoundaryCaching(mBoundaryCaching);
        super.setAdapter(mAdapter);
        // position is a real index; setCurrentItem converts it and jumps without animation.
        setCurrentItem(position, false);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Skips the animated scroll when that real item is already current.
        if (getCurrentItem() == item) {
            return;
        }
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Ignored before an adapter is set.
        if (mAdapter != null) {
            super.setCurrentItem(mAdapter.toInnerPosition(item), smoothScroll);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
        // Cached so that onPageScrollStateChanged can detach and reattach the transformer around
        // its edge jump.
        mReverseDrawingOrder = reverseDrawingOrder;
        mTransformer = transformer;
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        // Both start at -1 so the first callbacks never match a previous value.
        private float mPreviousOffset = -1;
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = mAdapter.toRealPosition(position);
            // The loop listener gets both indices, but only for inner positions up to the real
            // count; with 3 items, inner 4 is not reported.
            if (position <= mAdapter.getRealCount()) {
                if (mOnLoopPageChangeListener != null) {
                    mOnLoopPageChangeListener.onPageChange(position, realPosition);
                }
            }
            // Repeated selections of the same real item, for example an edge page followed by its
            // twin after the jump, reach the outer listener only once.
            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = position;
            if (mAdapter != null) {
                realPosition = mAdapter.toRealPosition(position);

                // At rest (zero offset on two consecutive callbacks) on the first or last inner
                // page, the pager calls setCurrentItem with the real item, without animation.
                if (positionOffset == 0
                        && mPreviousOffset == 0
                        && (position == 0 || position == mAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }

            mPreviousOffset = positionOffset;
            if (mOuterPageChangeListener != null) {
                // A scroll away from the last real item is flattened to zero offset. With 3 items,
                // real 2 at offset 0.7 reports (0, 0, 0) and at offset 0.3 reports (2, 0, 0).
                if (realPosition != mAdapter.getRealCount() - 1) {
                    mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        mOuterPageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mAdapter != null) {
                int position = superGetCurrentItem();
                int realPosition = mAdapter.toRealPosition(position);
                // Runs only when scrolling goes idle on an edge inner page. The transformer is
                // detached so the instant jump is not transformed, then reattached.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == mAdapter.getCount() - 1)) {
                    if (mTransformer != null) {
                        superSetPageTransformer(mReverseDrawingOrder, null);
                    }
                    setCurrentItem(realPosition, false);

                    if (mTransformer != null) {
                        superSetPageTransformer(mReverseDrawingOrder, mTransformer);
                    }
                }
            }

            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

}
