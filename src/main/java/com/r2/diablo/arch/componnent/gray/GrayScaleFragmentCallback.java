/*
 * Grays a fragment's root view each time it resumes, but only in page mode and only when the
 * fragment's simple class name is in the configured page list; fragments without a view are
 * skipped.
 */
package com.r2.diablo.arch.componnent.gray;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class GrayScaleFragmentCallback extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        if (!MourningDayConfig.isPageWork()) {
            //未开启PageWork 不处理
            return;
        }
        View rootView = f.getView();
        if (rootView == null) {
            return;
        }
        //命中配置的页面
        boolean shouldSetGray = MourningDayConfig.isPageWork(f.getClass().getSimpleName());
        if (shouldSetGray) {
            GrayUtils.setViewGray(rootView);
        }
    }


}
