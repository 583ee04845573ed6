package com.norrirel.brivovia.modules.main.index.demo.fragment

import android.view.LayoutInflater
import android.view.View
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.fragment.BizBaseFragment

/**
 * The test home page that the developer settings open (PageRouterMapping.TEST_HOME).
 */
class TestHomeFragment : BizBaseFragment() {

    override fun getPageName(): String? = "test_home"

    override fun getModuleName(): String? = null

    override fun getResLayoutId(): Int {
        return R.layout.mg_test_home
    }

    override fun inflateView(inflater: LayoutInflater, rootView: View?) {
    }
}
