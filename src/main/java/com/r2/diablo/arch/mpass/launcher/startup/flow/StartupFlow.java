/*
 * Runs the startup chain of splash, pull-up and home steps, stopping at the first step that both
 * wants to show and succeeds in navigating. process resets the position, makes sure a bundle
 * exists and marks whether it carries a parsable pull-up action. onEnter then walks the chain from
 * mCurIndex. If no step handles the start, the home step is tried directly.
 */
package com.r2.diablo.arch.mpass.launcher.startup.flow;

import android.os.Bundle;

import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.library.base.log.L;

public class StartupFlow {

    private boolean mRecordMainForeGround;
    private long mStartInitTime;

    private IStartupFragmentState[] mStartAppChain;

    private IStartupFragmentState splashPage = new SplashPage();
    private IStartupFragmentState pullupPage = new PullupPage();
    private IStartupFragmentState homePage = new HomePage();


    /**
     * 当前显示页的位置
     */
    private int mCurIndex = 0;

    private Bundle mBundle;

    /**
     * 是否由返回前台链走来
     */
    private boolean mFromIntoForegroundChain = false;

    private boolean isPullUp(Bundle bundle) {
        return null != bundle && !bundle.isEmpty() && null != Navigation.Action.parse(BundleKey.getString(bundle, "url"), BundleKey.getBundle(bundle, "params"));
    }

    {
        mStartAppChain = new IStartupFragmentState[]{
                splashPage,
                pullupPage,
                homePage,
        };
    }

    private void onEnter(Bundle bundle) {
        boolean handle = false;
        try {
            // An index past the end wraps back to the first step.
            if (mStartAppChain != null && mCurIndex >= mStartAppChain.length) {
                mCurIndex = 0;
            }
            if (null != mStartAppChain && mCurIndex >= 0) {
                for (int i = mCurIndex; i < mStartAppChain.length; i++) {
                    // mCurIndex grows with i, so each pass tests the step at position i and leaves
                    // the index just past the step that handled it. With a parsable url, splash is
                    // skipped, the pull-up page opens and the index ends at 2.
                    if (mStartAppChain[mCurIndex].needShow(bundle) && mStartAppChain[mCurIndex].jumpTo(bundle)) {
                        handle = true;
                        mCurIndex++;
                        break;
                    } else {
                        mCurIndex++;
                    }
                }
            }
        } catch (Exception e) {
            L.w(e);
        }
        if (!handle) {
            // 默认跳转到首页
            homePage.jumpTo(mBundle);
        }
    }

    public void process(Bundle bundle) {
        mCurIndex = 0;
        mBundle = bundle;
        if (mBundle == null) {
            mBundle = new Bundle();
            mBundle.putBoolean("from_pull_up", false);
        } else {
            boolean fromPullUp = isPullUp(bundle);
            // The flag is written into the caller's own bundle, since mBundle refers to the same
            // object.
            mBundle.putBoolean("from_pull_up", fromPullUp);
        }
        onEnter(mBundle);
    }

}
