/*
 * Titled web fragment: the parent's onCreateView inflates a layout with a toolbar, the returned
 * root is kept in mainView, and the toolbar found there gets the title, title background, a back
 * action popping the fragment and a close action finishing the activity.
 */
package com.r2.diablo.arch.mpass.browser.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.uikit.MGToolbar

open class BaseTitleWebFragment : BaseWebFragment() {

    var mainView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.mg_fragment_title_webview
    }

    /**
     * Returns null until onCreateView has stored mainView, so the parent's toolbar calls do
     * nothing before then.
     */
    override fun getMGToolbar(): MGToolbar? {
        return mainView?.findViewById(R.id.toolbar)
    }

    private fun initToolbar() {
        getMGToolbar()?.apply {
            setModel(5)
            setTitle(mTitle, mTitleBg)
            setBackAction {
                popFragment()
            }
            setCloseAction {
                activity?.finish()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = super.onCreateView(inflater, container, savedInstanceState)
        initToolbar()
        return mainView
    }
}
