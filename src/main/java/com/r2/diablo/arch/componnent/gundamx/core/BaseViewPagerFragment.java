/*
 * Shows a ViewPager whose pages are BaseFragments supplied by the abstract getCount, getItem and
 * getPageTitle. A FragmentStatePagerAdapter on the child fragment manager manages the pages. The
 * pager is built once and reused when the view is recreated. Each page receives this fragment's
 * environment before it reaches the adapter.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.r2.diablo.arch.componnent.gundamx.core.tools.ViewIdGenerator;

public abstract class BaseViewPagerFragment extends BaseFragment {

    /**
     * Used when pages are not kept: one page on each side of the current one stays alive.
     */
    private static final int DEFAULT_PAGE_LIMIT = 1;

    public ViewPager mViewPager;

    public BaseViewPagerFragment() {
        super();
    }

    private View initViewPager(final LayoutInflater inflater) {
        mViewPager = createViewPager(inflater);
        // The child fragment manager nests the page fragments under this fragment.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return BaseViewPagerFragment.this.getCount();
            }

            @Override
            public BaseFragment getItem(int position) {
                BaseFragment ba = BaseViewPagerFragment.this.getItem(position);
                // Every page created by the adapter gets this fragment's environment, even though
                // the page is not created through loadFragment.
                ba.setEnvironment(getEnvironment());
                return ba;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return BaseViewPagerFragment.this.getPageTitle(position);
            }
        };
        mViewPager.setAdapter(adapter);
        return mViewPager;
    }

    public ViewPager createViewPager(LayoutInflater inflater) {
        ViewPager vp = new ViewPager(inflater.getContext());
        // The adapter adds pages into the container by its id, so the pager needs a unique id.
        vp.setId(ViewIdGenerator.generateViewId());
        return vp;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first view creation builds the pager; later calls reuse the same instance and
        // its adapter.
        if (mViewPager == null) {
            return initViewPager(inflater);
        } else {
            // A view can have only one parent, so the pager is detached from its old one before
            // being returned.
            ViewGroup parent = (ViewGroup) mViewPager.getParent();
            if (parent != null) {
                parent.removeView(mViewPager);
            }
        }

        return mViewPager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setClickable(true);
    }

    /**
     * Needs mViewPager, so it must be called after onCreateView. Example: with getCount of 5 and
     * keep on, the offscreen limit becomes 5 and all pages are retained.
     */
    public void setAlwaysKeepPager(boolean alwaysKeepPager) {
        if (alwaysKeepPager) {
            mViewPager.setOffscreenPageLimit(getCount());
        } else {
            mViewPager.setOffscreenPageLimit(DEFAULT_PAGE_LIMIT);
        }
    }


    public abstract int getCount();

    public abstract BaseFragment getItem(int position);

    public abstract CharSequence getPageTitle(int position);
}
