package com.norrirel.brivovia.modules.main.index.demo.fragment

import android.view.LayoutInflater
import android.view.View
import com.r2.diablo.appbundle.upgrade.afu.TestAfuFragment
import com.r2.diablo.appbundle.upgrade.view.UpgradeInfoFragment
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.fragment.BizBaseFragment

/**
 * The test home page that the developer settings open (PageRouterMapping.TEST_HOME): it lists the
 * upgrade info page and the AFU test page, each opened through gundamx on tap.
 */
class TestHomeFragment : BizBaseFragment() {

    override fun getPageName(): String? = "test_home"

    override fun getModuleName(): String? = null

    override fun getResLayoutId(): Int {
        return R.layout.mg_test_home
    }

    override fun inflateView(inflater: LayoutInflater, rootView: View?) {
        open(R.id.btn_test_upgrade_info, UpgradeInfoFragment::class.java.name)
        open(R.id.btn_test_afu, TestAfuFragment::class.java.name)
    }

    private fun open(buttonId: Int, page: String) {
        `$`<View>(buttonId)?.setOnClickListener {
            FrameworkFacade.getInstance().environment.startFragment(page)
        }
    }
}
