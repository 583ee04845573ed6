/*
 * Base fragment that inflates its content layout once and caches it in mRootView, so repeated
 * onCreateView calls return the same view and onInitView runs only on first inflation. Subclasses
 * supply the layout and the setup, and may override hooks for background colour, transparency,
 * immersion and which view gets status-bar padding.
 */
package com.r2.diablo.framework.windvane.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.framework.windvane.R

abstract class WVBaseWebFragment : BaseFragment() {

    var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(getContentLayout(), container, false)
            if (!isTransparent()) {
                mRootView?.setBackgroundColor(getPageBgColor())
            }
            // Non-immersive pages pad the whole root by the status bar height; immersive pages pad
            // only the custom view, and only when its id is positive, so the default -1 pads
            // nothing.
            if (!isImmerse()) {
                mRootView?.setPadding(0, DeviceUtil.getStatusBarHeight(), 0, 0)
            } else if (getCustomImmerseViewId() > 0) {
                mRootView?.findViewById<View>(getCustomImmerseViewId())?.also {
                    it.setPadding(0, DeviceUtil.getStatusBarHeight(), 0, 0)
                }
            }
            mRootView?.also {
                onInitView(it)
            }
        }
        return mRootView
    }

    /**
     * Returns the cached root rather than the framework's view.
     */
    override fun getView(): View? {
        return mRootView
    }

    open fun getCustomImmerseViewId(): Int {
        return -1
    }

    abstract fun getContentLayout(): Int

    abstract fun onInitView(view: View)

    open fun isImmerse(): Boolean {
        return false
    }

    override fun isTransparent(): Boolean {
        return false
    }

    open fun getPageBgColor(): Int {
        return resources.getColor(R.color.wv_diablo_bg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getHostActivity(): Class<*> {
        return FrameworkFacade.getInstance().config.defaultHostActivity
    }

    fun popFragment() {
        // Does nothing with no attached activity or one already finishing; a BaseActivity pops
        // through its own method, and any other activity pops the back stack immediately.
        activity?.run {
            if (isFinishing) {
                return
            }
            if (this is BaseActivity) {
                popCurrentFragment()
            } else {
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }
}
