/*
 * Defines navigation page types, each pairing a key, a title and a fragment class name, some with
 * preset arguments, and rewrites deep links to the current prefix. WEB_PAGE and WEB_PAGE_BROWSER
 * open the same fragment under different keys.
 */
package com.r2.diablo.arch.mpass.base.navi

import androidx.core.os.bundleOf
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.base.links.DiablobaseLinks

object PageRouterMapping {

    private const val DEFAULT_SCHEME = "yzb"
    private const val DEFAULT_HOST = "web.app.example"
    private const val DEFAULT_PREFIX = "$DEFAULT_SCHEME://$DEFAULT_HOST"

    val KEY_HOST_ACTIVITY =
        Class.forName("com.r2.diablo.arch.mpass.launcher.activity.MainActivity")

    var NAVIGATION_PREFIX = DEFAULT_PREFIX

    val HOME = Navigation.PageType(
        "home",
        "首页",
        "com.norrirel.brivovia.modules.main.index.fragment.HomeFragment",
        bundleOf("extra_ba_mode" to 4)
    )

    val TEST_HOME = Navigation.PageType(
        "test_home",
        "首页",
        "com.norrirel.brivovia.modules.main.index.demo.fragment.TestHomeFragment",
        bundleOf("extra_ba_mode" to 4)
    )

    val WEB_PAGE = Navigation.PageType(
        "web",
        "H5页面",
        "com.r2.diablo.arch.mpass.browser.fragment.WebFragment",
    )

    val WEB_PAGE_BROWSER = Navigation.PageType(
        "browser",
        "H5页面",
        "com.r2.diablo.arch.mpass.browser.fragment.WebFragment",
    )

    fun init() {
        DiablobaseLinks.getInstance().registerRouter()
    }

    fun replaceNavigationPrefix(url: String?): String? {
        return url?.replace(DEFAULT_PREFIX, NAVIGATION_PREFIX)
    }

}
